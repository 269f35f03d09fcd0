/*
 * Builds the auroral profile table behind the auroral dynagram and its text view. getData walks
 * every record in the source list while a progress window is shown. For each record it stores the
 * record time in canvas.times and keeps the record's auroral full profile in fullProfileData. It
 * also writes the profile's heights and frequencies as text lines. When the walk ends it reads
 * back the record that was current before, and the wait window is disposed on every exit path.
 */
package PeltaTo;

import DigisondeLib.BadDigisondeFileException;

import General.FC;
import General.TimeScale;
import General.WaitWindow;

import java.io.IOException;
import java.sql.SQLException;

public class AuroralDynagramFrame extends DynagramFrame {

	public AuroralDynagramFrame(SAOX_Frame frame, String title) {
		super(frame, title);

		setAllGraphParameters(true, "3.E10", "20.E10", "85", "160");
	}

	@Override
	public void getData() {

		// The loop below reads with scalerID and useSelectedScaler, so the scaler current at the
		// start is saved here and used to restore the original record.
		int tmpScalerID = sl.getCurrentScalerID();
		WaitWindow waitWindow = new WaitWindow( mf, "Collecting auroral profile values ...");
		Exception exception = null;
		try {
			waitWindow.setVisible(true);
			// Cleared before the empty check, so with zero records fullProfileData stays null; the
			// early return still runs the finally block and disposes the window.
			fullProfileData = null;

			if (sl.totalRecords() == 0) {
				return;
			}

		  canvas.times = new TimeScale[sl.totalRecords()];

		  fullProfileData = new FullProfileData[sl.totalRecords()];
		  for (int i = 0; i < fullProfileData.length; i++) {
			  fullProfileData[i] = new FullProfileData();
		  }

		  String tmpStr = "";
		  taTextPresentation.setText("");

			int currentRecord = sl.currentRecord;

			for (int i = 0; i < sl.totalRecords(); i++) {
				// The double cast keeps the fraction from becoming integer division; record 5 of
				// 20 gives 0.25.
				waitWindow.setProgressBarValue((((double) i) / sl.totalRecords()));

				boolean badRecord = false;
				try {
					// Read errors are caught per record so one bad record is marked and the loop
					// goes on to the next one.
					sl.readRecord(i, 1, scalerID, useSelectedScaler); //read record from SAO
				} catch (IOException | SQLException | BadDigisondeFileException ex) {
					ex.printStackTrace();
					badRecord = true;
				}
				// The time is stored even for a bad record, so the canvas has one time per record.
				canvas.times[i] = sl.getRecordTime(i);
				taTextPresentation.append(sl.getRecordTime(i).toFormatUT(OptionFrame.timeFormat) + "\n");

				// A record without an auroral profile, or that can't be read, keeps a null entry, so
				// fullProfileData stays index-aligned with canvas.times.
				if (badRecord || (sl.SC.aTh.fullProfile == null) || sl.SC.aTh.fullProfile.isEmpty()) {
					taTextPresentation.append(" NO AURORAL PROFILE DATA \n");
					taTextPresentation.append(" NO AURORAL PROFILE DATA \n");
					fullProfileData[i].fullProfile = null;
					taTextPresentation.append("\n");
					continue;
				}

				// The next readRecord in this loop works on sl.SC again, so the entry holds the
				// result of makeCopy rather than sl.SC's own profile.
				fullProfileData[i].fullProfile = sl.SC.aTh.fullProfile.makeCopy();



				tmpStr = "";
				// Heights go on one line and frequencies on the next, each value 8 characters wide
				// with 3 decimals.
				for (int j = 0; j < sl.SC.aTh.fullProfile.height.length; j++) {
					tmpStr += FC.DoubleToString(fullProfileData[i].fullProfile.height[j], 8, 3);
				}
				taTextPresentation.append(tmpStr + "\n");

				tmpStr = "";
				for (int j = 0; j < sl.SC.aTh.fullProfile.frequency.length; j++) {
					tmpStr += FC.DoubleToString(fullProfileData[i].fullProfile.frequency[j], 8, 3);
				}
				taTextPresentation.append(tmpStr + "\n");

				taTextPresentation.append("\n");
			}

		  	// A record that can't be read is left blank above, so every scan gets here.
		  	sl.readRecord(currentRecord,0,tmpScalerID,false); //restore the previously current record

		} catch (IOException ex) {
			// Each exception is only stored here; the finally block prints it after the window
			// state is settled.
			exception = ex;
		} catch (SQLException ex) {
			exception = ex;
		} catch (BadDigisondeFileException ex) {
			exception = ex;
		} finally {
			if (exception != null) {
				exception.printStackTrace();
			}
			waitWindow.dispose();
		}
	}

}
