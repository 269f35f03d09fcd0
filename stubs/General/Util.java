/*
 * Replacement of the General library's console and log helpers: only the members that this
 * project calls. Message boxes and log rotation beyond one backup are left out.
 */
package General;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class Util {

	/** Keeps the previous run's app.log as app.log.bak. */
	public static void prepareLogFile(String app) {
		File log = new File(app + ".log");
		if (log.exists()) {
			File bak = new File(app + ".log.bak");
			bak.delete();
			log.renameTo(bak);
		}
	}

	/** Copies System.out and/or System.err into the file (appending) while still printing them. */
	public static void redirectToFile(String file, boolean out, boolean err) {
		OutputStream log;
		try {
			log = new FileOutputStream(file, true);
		} catch (FileNotFoundException ex) {
			showError("can not open log file " + file);
			return;
		}
		if (out) {
			System.setOut(new PrintStream(new Tee(System.out, log), true));
		}
		if (err) {
			System.setErr(new PrintStream(new Tee(System.err, log), true));
		}
	}

	public static void showMsg(String msg) {
		System.out.println(msg);
	}

	public static void showError(String msg) {
		System.err.println(msg);
	}

	public static void printThreadStackTrace(Throwable ex) {
		ex.printStackTrace();
	}

	private static class Tee extends OutputStream {
		private final OutputStream first, second;

		Tee(OutputStream first, OutputStream second) {
			this.first = first;
			this.second = second;
		}

		public void write(int b) throws java.io.IOException {
			first.write(b);
			second.write(b);
		}

		public void write(byte[] b, int off, int len) throws java.io.IOException {
			first.write(b, off, len);
			second.write(b, off, len);
		}

		public void flush() throws java.io.IOException {
			first.flush();
			second.flush();
		}
	}
}
