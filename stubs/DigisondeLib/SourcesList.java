/*
 * Replacement of the SAO library's list of sources: reads the records of SAO files (the fixed-width
 * groups 1..80 after a two-line data-file index), makes one record current in SC, and writes
 * records as SAOXML with the JDK's StAX writer. Ionogram files, databases, several scalers per
 * record, X traces and the SAO format versions' differences are left out; the read mode and the
 * frame owner are taken but not used, as there are no ionograms and no progress window.
 */
package DigisondeLib;

import General.IllegalDataFieldException;
import General.TimeScale;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SourcesList {
	/** Field width and fields per line of each group; 15F8.3 where not listed. Width 0: one line
	 * of count characters; a negative count per line: characters, not numbers. */
	private static final int[][] FORMATS = {{7, 16, 1, 6}, {0, -1, 2, 3}, {2, 60, 5},
		{3, 40, 9, 14, 19, 23, 27, 31, 34, 35, 36, 44, 48}, {1, 120, 10, 15, 20, 24, 28, 32, 41, 45, 49, 56},
		{11, 10, 37, 38, 39, 42}, {20, 6, 40}, {1, -120, 54, 55}};
	private static final int[] WIDTH = new int[81], PER_LINE = new int[81];
	static {
		for (int g = 1; g <= 80; g++) {
			WIDTH[g] = 8;
			PER_LINE[g] = 15;
		}
		for (int[] f : FORMATS) {
			for (int k = 2; k < f.length; k++) {
				WIDTH[f[k]] = f[0];
				PER_LINE[f[k]] = f[1];
			}
		}
	}

	public Scalings SC = new Scalings(new Object[81]);
	public int currentRecord = -1;
	private final String appName;
	/** Per record: slot 0 the reason it is broken (or null), slots 1..80 its groups as read. */
	private final List<Object[]> records = new ArrayList<>();
	private int scalerID;
	private OutputStream out;
	private XMLStreamWriter xw;
	private String version;

	public SourcesList(String appName) {
		this.appName = appName;
	}

	public void readFile(String fileName, Frame owner, boolean append) throws IOException, BadDigisondeFileException {
		List<String> lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.ISO_8859_1);
		List<Object[]> read = new ArrayList<>();
		int p = 0;
		while (true) {
			while (p < lines.size() && lines.get(p).trim().isEmpty()) {
				p++;
			}
			if (p >= lines.size()) {
				break;
			}
			Object[] rec = new Object[81];
			p = readRecord(lines, p, rec);
			read.add(rec);
		}
		if (!append) {
			records.clear();
			currentRecord = -1;
		}
		records.addAll(read);
	}

	/** Reads the record at line p into rec and returns the line after it. */
	private static int readRecord(List<String> lines, int p, Object[] rec) throws BadDigisondeFileException {
		int[] count = new int[81];
		for (int k = 0; k < 80; k++) {
			try {
				String s = field(lines, p + k / 40, k % 40 * 3, 3).trim();
				count[k + 1] = s.isEmpty() ? 0 : Integer.parseInt(s);
				if (count[k + 1] < 0) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException ex) {
				throw new BadDigisondeFileException("line " + (p + k / 40 + 1) + ": the data-file index is not numbers");
			} catch (BadDigisondeFileException ex) {
				rec[0] = ex.getMessage();
				return lines.size();
			}
		}
		p += 2;
		for (int g = 1; g <= 80; g++) {
			int c = count[g], w = WIDTH[g], n = Math.abs(PER_LINE[g]);
			if (w == 0) {
				w = c;
				c = Math.min(c, 1);
			}
			if (rec[0] == null) {
				try {
					rec[g] = readGroup(lines, p, c, w, n, PER_LINE[g] < 0);
				} catch (BadDigisondeFileException ex) {
					rec[0] = "group " + g + ": " + ex.getMessage();
				}
			}
			p += (c + n - 1) / n;
		}
		return Math.min(p, lines.size());
	}

	private static Object readGroup(List<String> lines, int p, int c, int w, int n, boolean text) throws BadDigisondeFileException {
		StringBuilder sb = new StringBuilder();
		double[] v = new double[c];
		for (int e = 0; e < c; e++) {
			String s = field(lines, p + e / n, e % n * w, w);
			if (text) {
				sb.append(s);
			} else {
				try {
					v[e] = s.isBlank() ? 0 : Double.parseDouble(s.trim());
				} catch (NumberFormatException ex) {
					throw new BadDigisondeFileException("\"" + s + "\" is not a number");
				}
			}
		}
		return text ? sb.toString() : v;
	}

	private static String field(List<String> lines, int i, int from, int w) throws BadDigisondeFileException {
		if (i >= lines.size()) {
			throw new BadDigisondeFileException("the file ends inside a record");
		}
		String l = lines.get(i);
		return l.substring(Math.min(from, l.length()), Math.min(from + w, l.length()));
	}

	public int totalRecords() {
		return records.size();
	}

	private Object[] record(int i) throws IOException {
		if (i < 0 || i >= records.size()) {
			throw new IOException("no record #" + i);
		}
		return records.get(i);
	}

	public void readRecord(int i, int mode) throws IOException, SQLException, BadDigisondeFileException {
		readRecord(i, mode, scalerID, false);
	}

	/** Makes record i current in SC; a broken record is made current as far as it was read, then thrown. */
	public void readRecord(int i, int mode, int scalerID, boolean useSelectedScaler) throws IOException, SQLException, BadDigisondeFileException {
		Object[] rec = record(i);
		SC = new Scalings(rec);
		currentRecord = i;
		if (useSelectedScaler) {
			this.scalerID = scalerID;
		}
		if (rec[0] != null) {
			throw new BadDigisondeFileException("record #" + i + ", " + rec[0]);
		}
	}

	public int getCurrentScalerID() {
		return scalerID;
	}

	public void fillTraces() {
		SC.fillTraces();
	}

	/** The record's time, null when it is not a date. */
	public TimeScale getRecordTime(int i) {
		Long ms = Scalings.millis(Scalings.header(records.get(i)[3]));
		return ms == null ? null : new TimeScale(ms);
	}

	/** The record's time as "yyyy.MM.dd HH:mm:ss" from its group 3 as written. */
	public String getTimeString(int i) {
		double[] h = Scalings.header(records.get(i)[3]);
		if (h == null) {
			return "no time";
		}
		return String.format("%04d.%02d.%02d %02d:%02d:%02d", (int) h[0], (int) h[2], (int) h[3], (int) h[4], (int) h[5], (int) h[6]);
	}

	/** The record selector's item: number from 1 and time, so that equal times stay apart. */
	public String getTimeElement(int i) {
		return (i + 1) + ": " + getTimeString(i);
	}

	public void createOutFile(String fileName, int version) throws IOException {
		this.version = version / 10 + "." + version % 10;
		out = new BufferedOutputStream(new FileOutputStream(fileName));
		try {
			xw = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			xw.writeStartDocument("UTF-8", "1.0");
			indent(0);
			xw.writeComment(" written by " + appName + " ");
			start(0, "SAORecordList");
		} catch (XMLStreamException ex) {
			throw new IOException(ex);
		}
	}

	public void addToOutputFile(int i) throws IOException, IllegalDataFieldException {
		Object[] rec = record(i);
		if (rec[0] != null) {
			throw new IOException("record #" + i + " is broken, " + rec[0]);
		}
		Scalings s = new Scalings(rec);
		Long ms = Scalings.millis(s.header);
		if (ms == null) {
			throw new IllegalDataFieldException("record #" + i + ": the time is not a date");
		}
		try {
			start(1, "SAORecord");
			xw.writeAttribute("FormatVersion", version);
			xw.writeAttribute("StartTimeUTC", Instant.ofEpochMilli(ms).toString());
			xw.writeAttribute("URSICode", s.DP.station.getLoc().getUrsi());
			xw.writeAttribute("StationName", s.DP.station.name);
			start(2, "CharacteristicList");
			for (int k = 0; k < s.characteristics.length; k++) {
				if (s.get(k) != 9999) {
					indent(3);
					xw.writeEmptyElement("Characteristic");
					xw.writeAttribute("Num", "" + (k + 1));
					xw.writeAttribute("Val", text(s.get(k)));
				}
			}
			end(2);
			start(2, "TraceList");
			for (int l = 0; l < 3; l++) {
				double[][] t = s.traces[l];
				if (t[4].length == 0) {
					continue;
				}
				double[] doppler = new double[t[3].length];
				for (int j = 0; j < doppler.length; j++) {
					int d = (int) t[3][j];
					if (d < 0 || d >= s.DP.sp.doppler_table.length) {
						throw new IllegalDataFieldException("record #" + i + ": Doppler number " + d + " is not in the Doppler table");
					}
					doppler[j] = s.DP.sp.doppler_table[d];
				}
				start(3, "Trace");
				xw.writeAttribute("Layer", Scalings.LAYERS[l]);
				xw.writeAttribute("Polarization", "O");
				xw.writeAttribute("Num", "" + t[4].length);
				list(4, "FrequencyList", t[4]);
				list(4, "RangeList", t[0]);
				list(4, "AmplitudeList", t[2]);
				list(4, "DopplerList", doppler);
				end(3);
			}
			end(2);
			start(2, "ProfileList");
			profile("vertical", s.th.fullProfile);
			profile("auroral", s.aTh.fullProfile);
			end(2);
			end(1);
		} catch (XMLStreamException ex) {
			throw new IOException(ex);
		}
	}

	private void profile(String type, FullProfile fp) throws XMLStreamException {
		if (!fp.isEmpty()) {
			start(3, "Profile");
			xw.writeAttribute("Type", type);
			start(4, "Tabulated");
			xw.writeAttribute("Num", "" + fp.height.length);
			list(5, "AltitudeList", fp.height);
			start(5, "ProfileValueList");
			xw.writeAttribute("Name", "PlasmaFrequency");
			xw.writeCharacters(join(fp.frequency));
			xw.writeEndElement();
			end(4);
			end(3);
		}
	}

	private void list(int depth, String name, double[] v) throws XMLStreamException {
		if (v.length > 0) {
			start(depth, name);
			xw.writeCharacters(join(v));
			xw.writeEndElement();
		}
	}

	private static String join(double[] v) {
		StringBuilder sb = new StringBuilder();
		for (double x : v) {
			sb.append(sb.length() == 0 ? "" : " ").append(text(x));
		}
		return sb.toString();
	}

	private static String text(double v) {
		return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
	}

	private void indent(int depth) throws XMLStreamException {
		xw.writeCharacters("\n" + "  ".repeat(depth));
	}

	private void start(int depth, String name) throws XMLStreamException {
		indent(depth);
		xw.writeStartElement(name);
	}

	private void end(int depth) throws XMLStreamException {
		indent(depth);
		xw.writeEndElement();
	}

	public void finishOutFile() throws IOException {
		try {
			end(0);
			xw.writeCharacters("\n");
			xw.writeEndDocument();
			xw.close();
		} catch (XMLStreamException ex) {
			throw new IOException(ex);
		}
		out.close();
		out = null;
	}

	/** Closes an output file left unfinished. */
	public void closeFiles() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException ex) {
				// nothing more can be done with it
			}
			out = null;
		}
	}

	public void close() {
		closeFiles();
		records.clear();
		currentRecord = -1;
	}
}
