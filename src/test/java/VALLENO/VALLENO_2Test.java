/*
 * Runs VALLENO_2's main as a user would, in a child JVM started in a temporary folder. Each case
 * checks the exit code, the console output, and the files left behind. checkXml parses a converted
 * file with DOM and compares record 0's attributes, characteristics, traces and profiles, plus
 * parts of records 1 and 2. readsEachGroupByItsFormat builds an SAO file by hand with index and
 * fields and reads it through SourcesList in this JVM.
 */
package VALLENO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DigisondeLib.BadDigisondeFileException;
import DigisondeLib.Scalings;
import DigisondeLib.SourcesList;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The converter run as a user runs it: main in a child JVM (it calls System.exit) working in a
 * temporary folder, on src/test/resources/test.sao (3 records, see its records in checkXml).
 */
public class VALLENO_2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String out;

	/** Runs main in dir and checks the exit code (as the system gives it: 1000 is seen as 232). */
	private void exits(int code, File dir, String... args) throws Exception {
		// Class path entries are made absolute because the child's working directory is dir, where
		// relative entries would not resolve.
		String cp = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.map(s -> new File(s).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
		List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", cp, "VALLENO.VALLENO_2"));
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one readAllBytes, which returns when the child closes
		// its output, collect every message before waitFor.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		out = new String(p.getInputStream().readAllBytes());
		// Only the low 8 bits are compared, so 1000, 1001 and 1002 arrive as 232, 233 and 234. The
		// output becomes the failure message.
		assertEquals(out, code & 0xFF, p.waitFor() & 0xFF);
	}

	private void shows(String... texts) {
		for (String t : texts) {
			assertTrue(t + " not in:\n" + out, out.contains(t));
		}
	}

	private Path sao(File dir, String name) throws Exception {
		Path f = new File(dir, name).toPath();
		try (InputStream in = getClass().getResourceAsStream("/test.sao")) {
			// Files.copy without options fails if the target exists, so each name is used once per
			// folder.
			Files.copy(in, f);
		}
		return f;
	}

	private static NodeList records(File xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("SAORecord");
	}

	/** The texts (attr null) or attributes of the elements named tag in record r, joined by "|". */
	private static String all(NodeList recs, int r, String tag, String attr) {
		// getElementsByTagName searches every descendant of record r in document order; for
		// example, the Layer attributes of record 0's traces give "F2|E".
		NodeList nl = ((Element) recs.item(r)).getElementsByTagName(tag);
		List<String> v = new ArrayList<>();
		for (int k = 0; k < nl.getLength(); k++) {
			Element e = (Element) nl.item(k);
			v.add(attr == null ? e.getTextContent() : e.getAttribute(attr));
		}
		return String.join("|", v);
	}

	private static void checkXml(File xml) throws Exception {
		NodeList recs = records(xml);
		assertEquals(3, recs.getLength());
		Element r = (Element) recs.item(0);
		assertEquals("5.0 2021-03-15T12:00:00Z TT000 TESTVILLE", r.getAttribute("FormatVersion") + " " + r.getAttribute("StartTimeUTC")
				+ " " + r.getAttribute("URSICode") + " " + r.getAttribute("StationName"));
		assertEquals("1|3|4|6", all(recs, 0, "Characteristic", "Num"));
		assertEquals("6.5|250|3.1|110", all(recs, 0, "Characteristic", "Val"));
		assertEquals("F2|E", all(recs, 0, "Trace", "Layer"));
		assertEquals("5|3", all(recs, 0, "Trace", "Num"));
		assertEquals("4 4.5 5 5.5 6|1.5 2 2.5", all(recs, 0, "FrequencyList", null));
		assertEquals("230 240 255 280 330|105 108 115", all(recs, 0, "RangeList", null));
		assertEquals("40 45 50 48 42|30 32 28", all(recs, 0, "AmplitudeList", null));
		assertEquals("0 -1 1 -1 0|0 0 -1", all(recs, 0, "DopplerList", null));
		assertEquals("vertical|auroral", all(recs, 0, "Profile", "Type"));
		assertEquals("100 150 200 250 300|90 100 110 120", all(recs, 0, "AltitudeList", null));
		assertEquals("1 2.5 4 5.5 6.5|1 2 3 2.5", all(recs, 0, "ProfileValueList", null));
		assertEquals("F2|F1|E", all(recs, 1, "Trace", "Layer"));
		assertEquals("vertical", all(recs, 1, "Profile", "Type"));
		assertEquals("2021-03-15T12:30:00Z", ((Element) recs.item(2)).getAttribute("StartTimeUTC"));
		assertEquals("5.5 12", all(recs, 2, "FrequencyList", null));
	}

	@Test
	public void convertsFileToNameMadeFromIt() throws Exception {
		File dir = tmp.getRoot();
		sao(dir, "a.sao");
		sao(dir, "ABC.SAO");
		// The output name replaces the dot with an underscore and appends xml in the input's case:
		// a.sao gives a_sao.xml, and ABC.SAO gives ABC_SAO.XML.
		exits(0, dir, "a.sao");
		shows("Number of files converted = 1, number of measurements converted = 3", "successfully finished");
		checkXml(new File(dir, "a_sao.xml"));
		assertTrue(Files.readString(new File(dir, "VALLENO.log").toPath()).contains("converted = 3"));
		exits(0, dir, "ABC.SAO");
		// After the second run the folder holds VALLENO.log.bak beside the log, and no files other
		// than the inputs and their outputs.
		assertEquals(Set.of("a.sao", "a_sao.xml", "ABC.SAO", "ABC_SAO.XML", "VALLENO.log", "VALLENO.log.bak"), Set.of(dir.list()));
	}

	@Test
	public void convertsFileToNamedOutput() throws Exception {
		File dir = tmp.getRoot();
		sao(dir, "in.sao");
		// a new output is created, an existing one overwritten
		exits(0, dir, "in.sao", "out.xml");
		checkXml(new File(dir, "out.xml"));
		// Overwriting with "old" and converting again shows the existing output is replaced, since
		// checkXml passes on it.
		Files.writeString(new File(dir, "out.xml").toPath(), "old");
		exits(0, dir, "in.sao", "out.xml");
		shows("Number of files converted = 1, number of measurements converted = 3");
		checkXml(new File(dir, "out.xml"));
	}

	@Test
	public void convertsDirectoryToItselfAndToAnother() throws Exception {
		File in = tmp.newFolder("in"), outDir = tmp.newFolder("out");
		sao(in, "x.sao");
		sao(in, "y.SAO");
		Files.writeString(new File(in, "z.txt").toPath(), "not SAO");
		// A folder argument converts x.sao and y.SAO and skips z.txt: 2 files of 3 records make 6
		// measurements, written beside the inputs.
		exits(0, tmp.getRoot(), "in");
		shows("Number of files converted = 2, number of measurements converted = 6");
		assertEquals(Set.of("x.sao", "y.SAO", "z.txt", "x_sao.xml", "y_SAO.XML"), Set.of(in.list()));
		// A second folder argument sends the outputs there instead.
		exits(0, tmp.getRoot(), "in", "out");
		assertEquals(Set.of("x_sao.xml", "y_SAO.XML"), Set.of(outDir.list()));
		assertEquals(3, records(new File(outDir, "y_SAO.XML")).getLength());
	}

	@Test
	public void helpAndArgumentErrors() throws Exception {
		File dir = tmp.getRoot();
		sao(dir, "a.sao");
		tmp.newFolder("d");
		exits(0, dir, "--help");
		shows("Command line parameters");
		exits(0, dir, "--h");
		shows("Command line parameters");
		exits(1, dir, "--bogus", "a.sao");
		shows("abnormally terminated");
		exits(1, dir, "--share-dir=nowhere", "a.sao");
		shows("nowhere");
		// No arguments and four arguments both end with 1000; a missing file gives 1001, and a
		// file paired with a folder gives 1002.
		exits(1000, dir);
		shows("Command line parameters");
		exits(1000, dir, "a.sao", "a.sao", "a.sao", "a.sao");
		exits(1001, dir, "none.sao");
		shows("\"none.sao\" does not exist");
		exits(1002, dir, "a.sao", "d");
		shows("have to be either files or directories");
		// None of the failed runs left an output file.
		assertEquals(Set.of("a.sao", "d", "VALLENO.log", "VALLENO.log.bak"), Set.of(dir.list()));
	}

	@Test
	public void notSaoAndBrokenRecord() throws Exception {
		File dir = tmp.getRoot();
		Files.writeString(new File(dir, "bad.sao").toPath(), "This is not\nan SAO file\n");
		exits(1, dir, "bad.sao");
		shows("error during scanning SAO file, bad.sao", "index is not numbers",
				"Number of files converted = 0, number of measurements converted = 0");
		// record 0 is whole (lines 1-20), record 1 stops after its index and three groups
		Files.write(new File(dir, "cut.sao").toPath(), Files.readAllLines(sao(dir, "t.sao")).subList(0, 25));
		exits(3, dir, "cut.sao");
		shows("error during reading record #1", "ends inside a record",
				"Number of files converted = 0, number of measurements converted = 1");
	}

	/**
	 * Takes (group, count) pairs and writes the 80-count index, each count in 3 columns and 40 per
	 * line, so two lines. The array has 81 entries so group 80 fits at its own index. For example,
	 * index(1, 17) gives group 1 a count of 17.
	 */
	private static String index(int... groupCounts) {
		int[] c = new int[81];
		for (int k = 0; k < groupCounts.length; k += 2) {
			c[groupCounts[k]] = groupCounts[k + 1];
		}
		StringBuilder sb = new StringBuilder();
		for (int g = 1; g <= 80; g++) {
			sb.append(String.format("%3d", c[g])).append(g % 40 == 0 ? "\n" : "");
		}
		return sb.toString();
	}

	/**
	 * Repeats field count times, with a newline after every perLine-th copy and after the last; 17
	 * copies at 16 a line make two lines.
	 */
	private static String fields(String field, int count, int perLine) {
		StringBuilder sb = new StringBuilder();
		for (int k = 1; k <= count; k++) {
			sb.append(field).append(k % perLine == 0 || k == count ? "\n" : "");
		}
		return sb.toString();
	}

	@Test
	public void readsEachGroupByItsFormat() throws Exception {
		// groups 1 (16 a line), 5 (60 a line) and 40 (6 a line) take two lines each and are read
		// past; groups of count 0 take none; group 7 of the second record holds a bad number
		String head = "XX999 SOMEWHERE\n2020 001 01 01 00 00 00 2.0 3.0 0.5\n";
		String index = index(1, 17, 2, 15, 3, 35, 5, 61, 7, 2, 11, 2, 40, 7);
		String rest = fields("12", 61, 60) + "V 300.000\n   2.000   3.000\n" + fields("  1.000000000000E+00", 7, 6);
		String first = index + fields("  1.000", 17, 16) + head;
		Path f = tmp.newFile("rules.sao").toPath();
		// Three records follow: the first is whole, the second has letters in its group 7 number,
		// and the third has only its index and groups 1 to 3, so its data ends inside a record.
		Files.writeString(f, first + rest.replace("V", " 200.000") + first + rest.replace("V", " 2OO.00O") + first);
		SourcesList sl = new SourcesList("test");
		// readFile finds all three records; each one is parsed only when readRecord asks for it.
		sl.readFile(f.toString(), null, false);
		assertEquals(3, sl.totalRecords());
		sl.readRecord(0, 0);
		Scalings sc = sl.SC;
		assertEquals("XX999", sc.DP.station.getLoc().getUrsi());
		assertEquals(9999, sc.get(0), 0);
		assertEquals(2, sc.DP.freq_to_pixels(3.0));
		assertEquals(200, sc.oH[0]);
		assertEquals(300, sc.oH[2]);
		assertEquals("0 2 -1", sc.start_F2() + " " + sc.end_F2() + " " + sc.start_E());
		for (int i = 1; i < 3; i++) {
			// Records 1 and 2 must each throw, with a message naming the cause, and currentRecord
			// is still set to the record that failed.
			try {
				sl.readRecord(i, 0);
				fail();
			} catch (BadDigisondeFileException ex) {
				assertTrue(ex.getMessage(), ex.getMessage().contains(i == 1 ? "group 7: \" 2OO.00O\"" : "ends inside"));
				assertEquals(i, sl.currentRecord);
			}
		}
		// Record 2's time is still given after its readRecord failed.
		assertEquals("2020.01.01 00:00:00", sl.getTimeString(2));
	}
}
