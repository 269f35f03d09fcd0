/*
 * Builds a frequency-by-time grid of one per-frequency quantity for the contour image, along with
 * a text table. getData reads the frequency range from the text fields and sizes
 * canvas.selectedValues with one row per frequency step and one column per record. It then reads
 * every record and maps each frequency to an ionogram index with freq_to_pixels. getHeightValue
 * supplies the value for that index according to the profile chosen in cbProfile, and 9999 marks a
 * missing value. The previously current record is read back at the end.
 */
package PeltaTo;

import DigisondeLib.Scalings;

import General.FC;
import General.TimeScale;
import General.WaitWindow;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class ContourFrame extends TXToutFrame {

	/**
	 * One entry per record, filled in getData from sl.SC.get(31) after each record is read.
	 */
	double maxValues[];

	public ContourFrame(SAOX_Frame frame, String title) {
		mf = frame;
		sl = mf.SL;
		this.title = title;
		guiInit();
		canvas = new ContourImage(this, sl);
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				canvas_mouseClicked(e);
			}
		});
		canvas.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				canvas_mouseMoved(e);
			}
		});
		pnlForGraphCanvas.add(canvas, BorderLayout.CENTER);

		initFrameSizePosition();

		pnlFreqRange.setVisible(false);
		initForm = false;
		ckbShowCScore.setVisible(false);
		ckbShowQD.setVisible(false);
		ckbShowStatistics.setVisible(false);
		ckbShowHeader.setVisible(false);

		setAllGraphParameters(false, "0.1", "18",
				"50", "400");

		// The fields are filled from the static range, so a new frame shows the range used last in
		// this JVM.
		tfStepStep.setText(""+(float)contourFreqStep);
		tfStepFrom.setText(""+(float)contourFreqFrom);
		tfStepTo.setText(""+(float)contourFreqTo);

	}

  /**
   * These values are static and shared by every ContourFrame; getData overwrites them from the
   * text fields on each run.
   */
  public static double contourFreqStep = 0.5;
  public static double contourFreqFrom = 1.;
  public static double contourFreqTo   = 12.;

	public void getData() {
		btnProfileSelected = cbProfile.getSelectedIndex();
		contourFreqFrom = FC.StringToDouble(tfStepFrom.getText(), 0, contourFreqFrom);
		contourFreqTo = FC.StringToDouble(tfStepTo.getText(), 0, contourFreqTo);
		contourFreqStep = FC.StringToDouble(tfStepStep.getText(), 0, contourFreqStep);
		
		int tmpScalerID = sl.getCurrentScalerID();
		WaitWindow waitWindow = new WaitWindow( mf, "Reading SAO records and Ionograms in progress ...");
		try {
			waitWindow.setVisible(true);

		  taTextPresentation.setText( DATA_TYPE_NAMES[ btnProfileSelected] + "\n");

		  String tmpStr = OptionFrame.timeFormat + " ";

		  canvas.times = new TimeScale[sl.totalRecords()];
		  // The row count is (to - from + step) / step, rounded; with the defaults that is (12 - 1
		  // + 0.5) / 0.5 = 23 rows, for 1.0, 1.5, … 12.0. The rounding absorbs floating-point
		  // error such as 22.9999.
		  canvas.selectedValues = new double[(int)FC.round((contourFreqTo - contourFreqFrom + contourFreqStep)/contourFreqStep,0)][sl.totalRecords()];
		  maxValues = new double[sl.totalRecords()];

		  // The header uses the same start and step as the data loop, so each header frequency
		  // sits over its column.
		  double freq = contourFreqFrom;
		  for (int j = 0; j < canvas.selectedValues.length; j++) {
				tmpStr += FC.DoubleToString(freq,9,1);
				freq += contourFreqStep;
		  }
		  taTextPresentation.append(tmpStr + " \n");
		  taTextPresentation.append("\n");

			int currentRecord = sl.currentRecord;

			for (int i = 0; i < sl.totalRecords(); i++) {
				waitWindow.setProgressBarValue((((double) i) / sl.totalRecords()));
				boolean badRecord = false;
				try {
					// Profiles 2 to 4 take their values from oA, oD and oPGH in getHeightValue;
					// for these the record is read with level 0 and the traces are rebuilt.
					// Profiles 0 and 1 are read with level 1.
					if ((btnProfileSelected == 2) || (btnProfileSelected == 3) || (btnProfileSelected == 4)) {
						sl.readRecord(i, 0, scalerID, useSelectedScaler); //read record from SAO
						sl.SC.resetHowMany();
						sl.fillTraces();
					} else {
						sl.readRecord(i, 1, scalerID, useSelectedScaler); //read record from SAO
					}
				} catch (Exception ex) {
					System.out.println("Bad record: " + mf.SL.SC.DP.station.getLoc().getUrsi() + " " + mf.SL.getTimeString(i));
					System.out.println(" error: " + ex.getMessage());
					badRecord = true;
				}

				canvas.times[i] = sl.getRecordTime(i);
				// This is read even when the record failed, so it takes whatever sl.SC holds at
				// that point.
				maxValues[i] = sl.SC.get(31);

					tmpStr = sl.getRecordTime(i).toFormatUT(OptionFrame.timeFormat);
					double paramValue;
					String s;
					freq = contourFreqFrom;
					// Row j is at frequency from + j·step; with the defaults, j = 3 gives 2.5.
					for (int j = 0; j < canvas.selectedValues.length; j++, freq += contourFreqStep) {
						int index = sl.SC.DP.freq_to_pixels(freq);
						// A frequency outside the ionogram maps to -1 and is stored as the 9999
						// marker, printed as "---", as is every frequency of a record that can't be read.
						if (index == -1 || badRecord) {
								paramValue = 9999.;
						} else {
  						paramValue = getHeightValue(index);
						}
						canvas.selectedValues[j][i] = paramValue;
			      if (paramValue == 9999.) {
				      s = "---";
			      } else {
			      	s = FC.DoubleToString(paramValue,9,3);
			      }
			      tmpStr += FC.padLeft(s,9);
		      }
		      taTextPresentation.append(tmpStr + "\n");
			}

		  	sl.readRecord(currentRecord,0,tmpScalerID,false); //restore the previously current record

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			waitWindow.dispose();
		}
	}

	/**
	 * For profiles 1 to 4, an index outside the E, F1 and F2 index ranges returns 9999. For
	 * profiles 2 to 4 a zero value is also turned into 9999. Profile 0 has no range check, and an
	 * unknown selection returns 9999.
	 */
	protected double getHeightValue(int index) {
		Scalings SC = sl.SC;
		double height = 9999.;
		switch (btnProfileSelected) {
			case 0:
				height = SC.th.simpleProfile[index];
				break;
			case 1:
				if ( (index >= SC.start_E() && index <= SC.end_E()) ||
						(index >= SC.start_F1() && index <= SC.end_F1()) ||
						(index >= SC.start_F2() && index <= SC.end_F2()) ) {
					height = SC.oH[index];
				}
				break;
			case 2:
				if ( (index >= SC.start_E() && index <= SC.end_E()) ||
						(index >= SC.start_F1() && index <= SC.end_F1()) ||
						(index >= SC.start_F2() && index <= SC.end_F2()) ) {
					height = SC.oA[index];
				}
				if (height == 0) {
						height = 9999.;
				}
				break;
			case 3:
				if ( (index >= SC.start_E() && index <= SC.end_E()) ||
						(index >= SC.start_F1() && index <= SC.end_F1()) ||
						(index >= SC.start_F2() && index <= SC.end_F2()) ) {
					// oD holds an index into doppler_table, and the value is looked up there.
					height = SC.DP.sp.doppler_table[SC.oD[index]];
				}
				if (height == 0) {
						height = 9999.;
				}
				break;
			case 4:
				if ( (index >= SC.start_E() && index <= SC.end_E()) ||
						(index >= SC.start_F1() && index <= SC.end_F1()) ||
						(index >= SC.start_F2() && index <= SC.end_F2()) ) {
					height = SC.oPGH[index];
				}
				if (height == 0) {
						height = 9999.;
				}
				break;
			default:
				break;
		}
		return height;
	}
}
