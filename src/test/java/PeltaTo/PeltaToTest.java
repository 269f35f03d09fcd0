/*
 * Drives the SAO viewer frames on test.sao. SAOX_Frame lists the records of its file arguments.
 * ContourFrame samples a chosen profile over a frequency grid into canvas.selectedValues and its
 * text area. AuroralDynagramFrame shows the auroral profiles and maps mouse positions to records
 * and heights. All Swing work runs on the event thread through onEdt, which brings any error back
 * to the test thread. The value 9999 marks "no value" in selectedValues, and "---" does so in the
 * text.
 */
package PeltaTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DigisondeLib.FullProfile;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The viewer on src/test/resources/test.sao (3 records on the grid 1..12 MHz step 0.1), run on
 * the event thread as the program runs it.
 */
public class PeltaToTest {
	/**
	 * Unlike Runnable, run may throw checked exceptions, so test bodies can call code that throws
	 * them.
	 */
	interface Step {
		void run() throws Exception;
	}

	private String sao;

	@Before
	public void findSao() throws Exception {
		sao = new File(getClass().getResource("/test.sao").toURI()).getPath();
	}

	/**
	 * invokeAndWait blocks until the step is done. A Throwable caught on the event thread is kept
	 * and rethrown here, so a failed assertion fails the test instead of reaching the event
	 * thread's handler.
	 */
	private static void onEdt(Step s) throws Throwable {
		Throwable[] err = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				s.run();
			} catch (Throwable t) {
				err[0] = t;
			}
		});
		if (err[0] != null) {
			throw err[0];
		}
	}

	@After
	public void resetGrid() {
		// The grid fields are static and shared by every ContourFrame; restoring 1..12 step 0.5
		// keeps one test's grid from carrying into the next.
		ContourFrame.contourFreqFrom = 1.;
		ContourFrame.contourFreqTo = 12.;
		ContourFrame.contourFreqStep = 0.5;
	}

	/** Cell j of record i in the frame's text: 19 characters of time, then 9 per frequency. */
	private static String cell(TXToutFrame f, int i, int j) {
		String line = f.taTextPresentation.getText().split("\n")[3 + i];
		return line.substring(19 + 9 * j, 28 + 9 * j).trim();
	}

	/**
	 * Builds the frame and fills From, To, Step and the profile choice in one event-thread task,
	 * so the frame has recomputed by the time the method returns.
	 */
	private ContourFrame contour(String from, String to, String step, int profile) throws Throwable {
		ContourFrame[] cf = new ContourFrame[1];
		onEdt(() -> {
			cf[0] = new ContourFrame(new SAOX_Frame(new String[] {sao}), "Contour");
			cf[0].tfStepFrom.setText(from);
			cf[0].tfStepTo.setText(to);
			cf[0].tfStepStep.setText(step);
			cf[0].cbProfile.setSelectedIndex(profile);
		});
		return cf[0];
	}

	@Test
	public void viewerListsTheRecordsOfItsFilesAndReadsTheChoice() throws Throwable {
		String missing = new File(sao).getParent() + "/none.sao";
		// The frame is built with invokeLater, not onEdt, because it shows a modal error for the
		// missing file and would block. The loop polls up to 100 times at 100 ms for that dialog.
		FutureTask<SAOX_Frame> start = new FutureTask<>(() -> new SAOX_Frame(new String[] {sao, missing, sao}));
		SwingUtilities.invokeLater(start);
		JDialog dialog = null;
		for (int k = 0; k < 100 && dialog == null; k++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		assertTrue(pane.getMessage().toString().startsWith("Can't read " + missing));
		// Disposing the dialog lets the constructor go on; get then waits up to 10 s for the
		// finished frame.
		SwingUtilities.invokeAndWait(dialog::dispose);
		SAOX_Frame mf = start.get(10, TimeUnit.SECONDS);
		onEdt(() -> {
			String[] times = {"12:00:00", "12:15:00", "12:30:00"};
			// Two readable copies give 3 records each, 6 in all, and the missing file adds none;
			// times repeat with i % 3.
			assertEquals(6, mf.cbRecord.getItemCount());
			for (int i = 0; i < 6; i++) {
				assertEquals((i + 1) + ": 2021.03.15 " + times[i % 3], mf.cbRecord.getItemAt(i));
			}
			assertEquals(0, mf.SL.currentRecord);
			mf.cbRecord.setSelectedIndex(4);
			assertEquals(4, mf.SL.currentRecord);
			// Index 4 is the second record of the second copy.
			assertEquals(10, mf.SL.SC.start_E());
		});
	}

	// From/To lie half a megahertz beyond the grid's ends: rows 0.5, 1.0, ..., 12.5.
	@Test
	public void contourGivesVirtualHeightAndDopplerOverTheFieldsGrid() throws Throwable {
		// Steps from 0.5 to 12.5 by 0.5 give (12.5 - 0.5)/0.5 + 1 = 25 rows. Profile 1 is virtual
		// height, as the text header shows. Row 7 is 4.0 MHz, where records 0 and 1 have heights
		// and record 2 has none. Row 23 is 12.0 MHz, which only record 2 reaches. Rows 0 and 24
		// lie off the 1..12 grid.
		ContourFrame cf = contour("0.5", "12.5", "0.5", 1);
		double[][] v = cf.canvas.selectedValues;
		assertEquals(25, v.length);
		assertTrue(cf.taTextPresentation.getText().startsWith("Virtual height\nyyyy.MM.dd HH:mm:ss       0.5      1.0"));
		assertArrayEquals(new double[] {230, 200, 9999}, v[7], 0);
		assertArrayEquals(new double[] {9999, 9999, 320}, v[23], 0);
		for (int i = 0; i < 3; i++) {
			assertEquals(9999, v[0][i], 0);
			assertEquals(9999, v[24][i], 0);
			assertEquals("---", cell(cf, i, 24));
		}
		assertEquals("230.000", cell(cf, 0, 7));
		assertEquals("---", cell(cf, 2, 7));

		// Doppler numbers 0, 1, 2 of record 0 at 4.0, 4.5, 5.0 MHz; table entry 0 is 0: no value.
		onEdt(() -> cf.cbProfile.setSelectedIndex(3));
		assertArrayEquals(new double[] {9999, -1, 1}, new double[] {cf.canvas.selectedValues[7][0],
				cf.canvas.selectedValues[8][0], cf.canvas.selectedValues[9][0]}, 0);
		assertEquals("-1.000", cell(cf, 0, 8));
		// Column 10 is 5.0 MHz, here for record 2.
		assertEquals("3.000", cell(cf, 2, 10));
		assertEquals("---", cell(cf, 0, 7));
	}

	// Record 1's group 52 (line 41) holds a bad number: its traces are read, but none of it is shown.
	@Test
	public void contourLeavesARecordThatCantBeReadBlank() throws Throwable {
		List<String> lines = Files.readAllLines(Paths.get(sao));
		lines.set(40, lines.get(40).replace("4.000", "4.0x0"));
		File broken = File.createTempFile("broken", ".sao");
		broken.deleteOnExit();
		Files.write(broken.toPath(), lines);
		sao = broken.getPath();
		ContourFrame cf = contour("4.0", "4.0", "0.5", 1);
		assertArrayEquals(new double[] {230, 9999, 9999}, cf.canvas.selectedValues[0], 0);
	}

	@Test
	public void auroralDynagramKeepsACopyOfEachProfile() throws Throwable {
		onEdt(() -> {
			SAOX_Frame mf = new SAOX_Frame(new String[] {sao});
			AuroralDynagramFrame df = new AuroralDynagramFrame(mf, "Auroral dynagram");
			df.getData();
			FullProfile p = df.fullProfileData[0].fullProfile;
			assertArrayEquals(new double[] {90, 100, 110, 120}, p.height, 0);
			assertArrayEquals(new double[] {1, 2, 3, 2.5}, p.frequency, 0);
			// Record 1 has no auroral profile, so its entry is null and the text says so under its
			// time.
			assertNull(df.fullProfileData[1].fullProfile);
			assertArrayEquals(new double[] {95, 105}, df.fullProfileData[2].fullProfile.height, 0);
			assertTrue(df.taTextPresentation.getText().contains("2021.03.15 12:15:00\n NO AURORAL PROFILE DATA \n"));
			assertTrue(df.taTextPresentation.getText().contains("  90.000 100.000 110.000 120.000\n"));
			// Writing into the frame's profile and rereading record 0 must leave the source at 90,
			// which shows the frame holds its own copy.
			p.height[0] = -1;
			mf.SL.readRecord(0, 0);
			assertEquals(90, mf.SL.SC.aTh.fullProfile.height[0], 0);

			// 100 pixels per record, 1 pixel per km from 160 km down to 85 km.
			df.canvas.setSize(GraphImage.LEFT + 300 + GraphImage.RIGHT, GraphImage.TOP + 75 + GraphImage.BOTTOM);
			BufferedImage img = new BufferedImage(df.canvas.getWidth(), df.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
			df.canvas.paint(img.getGraphics());
			// With 100 pixels per record and 1 pixel per km from 160 km, x = LEFT + 50 is the
			// middle of record 0 and y = TOP + 50 is 160 - 50 = 110 km. x + 100 falls in record 1,
			// which has no profile and stays white. x + 200 falls in record 2.
			int x = GraphImage.LEFT + 50, y = GraphImage.TOP + 50;
			assertNotEquals(0xffffffff, img.getRGB(x, y));
			assertEquals(0xffffffff, img.getRGB(x + 100, y));
			df.canvas.dispatchEvent(new MouseEvent(df.canvas, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
			assertEquals("2021.03.15 12:00:00   110.0 km: 1.116e+11 m-3", df.lblStatus.getText());
			df.canvas.dispatchEvent(new MouseEvent(df.canvas, MouseEvent.MOUSE_CLICKED, 0, 0, x + 200, y, 1, false));
			assertEquals(2, mf.SL.currentRecord);
		});
	}

	// Rows 0.9, 1.0, ..., 12.1 MHz: the grid (1.0..12.0) and one step beyond each end.
	@Test
	public void trueHeightInterpolatesTheProfileAndGridEndsMapToPixels() throws Throwable {
		// Steps from 0.9 to 12.1 by 0.1 give 113 rows. Row 21 is 3.0 MHz, between the record 0
		// points 2.5 MHz at 150 km and 4 MHz at 200 km, so 150 + (0.5/1.5)*50 = 166.667. Row 46 is
		// 5.5 MHz, a profile point at 250 km.
		ContourFrame cf = contour("0.9", "12.1", "0.1", 0);
		double[][] v = cf.canvas.selectedValues;
		assertEquals(113, v.length);
		assertArrayEquals(new double[] {9999, 9999, 9999}, v[0], 0);
		assertArrayEquals(new double[] {100, 100, 120}, v[1], 0);
		assertArrayEquals(new double[] {166.667, 166.667, 155}, v[21], 0.001);
		assertArrayEquals(new double[] {250, 250, 242.5}, v[46], 0);
		assertArrayEquals(new double[] {9999, 9999, 9999}, v[111], 0);
		onEdt(() -> cf.cbProfile.setSelectedIndex(1));
		// At 12.0 MHz only virtual height (profile 1) has a value, record 2's 320; row 112, at
		// 12.1 MHz, is off the grid.
		assertArrayEquals(new double[] {9999, 9999, 320}, cf.canvas.selectedValues[111], 0);
		assertArrayEquals(new double[] {9999, 9999, 9999}, cf.canvas.selectedValues[112], 0);
	}
}
