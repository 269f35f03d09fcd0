/*
 * Command-line converter from SAO files to SAOXML. main sets up logging and global settings,
 * checks the keyed options and the share directory, then chooses by the plain arguments. A file
 * goes to convertOneFile and a directory to convertDirectory. Both return a ResultInfo holding the
 * error kind, any exception, a message parameter and counts of files and measurements. The process
 * exit code is the Error id, or 1000 to 1002 for bad plain arguments, or 1 when key checks fail.
 * convertOneFile needs the calls in the order readFile, createOutFile, readRecord and
 * addToOutputFile for each record, then finishOutFile.
 */
package VALLENO;

import DCART.DCART_ControlPar;
import DCART.Data.DCARTSpecificForge;
import DCART.SetConst;

import DigisondeLib.BadDigisondeFileException;
import DigisondeLib.SourcesList;

import General.CommandLineParam;
import General.FileRW;
import General.IllegalDataFieldException;
import General.SharedResourcesDir;
import General.Util;

import UniCart.Const;
import UniCart.Data.AppSpecificForge;
import UniCart.constants.UniCartEnv;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class VALLENO_2 {
	private static final String APPLICATION_NAME = "VALLENO";
	private static final String APPLICATION_VERSION = "1.3";
	private static final String LOG_EXT = "log";
	private static final String XML_SUFFIX = "_sao.xml";

	/**
	 * The ids double as process exit codes, because main exits with getId of the final result.
	 */
	private static enum Error {
		ERROR_SUCCESS(0, "success"),
		ERROR_SCAN_SAO(1, "error during scanning SAO file, "),
		ERROR_STARTING_SAOXML(2, "error during starting SAOXML file, "),
		ERROR_READING_RECORD(3, "error during reading record #"),
		ERROR_WRITING_RECORD(4, "error during writing record #"),
		ERROR_FINISHING_SAOXML(5, "error during finishing SAOXML file, "),
		ERROR_UNEXPECTED(6, "error: unexpected exception"),
		ERROR_UNKNOWN(7, "unknown error");

		private final int id;
		private final String msg;

		Error(int id, String msg) {
			this.id = id;
			this.msg = msg;
		}

		public int getId() {
			return id;
		}

		public String getMsg() {
			return msg;
		}

		private static final Map<Integer, Error> mapById = new HashMap<>();

		static {
			for (Error error : Error.values()) {
				if (mapById.put(error.getId(), error) != null) {
					throw new RuntimeException("design error: duplicated id, " + error.getId());
				}
			}
		}
	}

	/**
	 * Each set pairs a long key with its short synonym, and both spellings are accepted.
	 */
	private static final Set<String> KEYS_SHARE_DIR = new HashSet<>(Arrays.asList("share-dir", "sd"));
	private static final Set<String> KEYS_HELP = new HashSet<>(Arrays.asList("help", "h"));

	/**
	 * share-dir must carry a value, while help is a bare flag.
	 */
	private static final Map<Set<String>, CommandLineParam.KeyType> KEY_TYPE_MAP = new HashMap<>();
	static {
		KEY_TYPE_MAP.put(KEYS_SHARE_DIR, CommandLineParam.KeyType.VALUE_ONLY);
		KEY_TYPE_MAP.put(KEYS_HELP, CommandLineParam.KeyType.KEY_ONLY);
	}

	/**
	 * An immutable outcome of a conversion; error must be non-null, while exception and msgParam
	 * may be null.
	 */
	private static class ResultInfo {

		private final Error error;
		private final Exception exception;
		/**
		 * Appended after the error message; it is a file name or a record index, depending on the
		 * stage that failed.
		 */
		private final Object msgParam;
		private final int numberOfFilesConverted;
		private final int numberOfMeasurementsConverted;

		ResultInfo(Error error, Exception exception, Object msgParam, int numberOfFilesConverted, int numberOfMeasurementsConverted) {
			this.error = Objects.requireNonNull(error);
			this.exception = exception;
			this.msgParam = msgParam;
			this.numberOfFilesConverted = numberOfFilesConverted;
			this.numberOfMeasurementsConverted = numberOfMeasurementsConverted;
		}

		public Error getError() {
			return error;
		}

		public Exception getException() {
			return exception;
		}

		public Object getMsgParam() {
			return msgParam;
		}

		public int getNumberOfFilesConverted() {
			return numberOfFilesConverted;
		}

		public int getNumberOfMeasurementsConverted() {
			return numberOfMeasurementsConverted;
		}

		public boolean isSuccess() {
			if (error == Error.ERROR_SUCCESS) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * A message parameter of 5 with ERROR_READING_RECORD prints "error during reading record
		 * #5".
		 */
		public void showErrorMsg() {
			if (!isSuccess()) {
				if (getMsgParam() != null) {
					Util.showError(error.getMsg() + getMsgParam());
				} else {
					Util.showError(error.getMsg());
				}
				if (getException() != null) {
					Util.printThreadStackTrace(getException());
				}
			}
		}
	}

	/**
	 * Converts each file whose name ends in ".sao" in any letter case, and stops at the first
	 * failure. The measurement count includes a failed file's partial count, while the file count
	 * covers only files that succeeded.
	 */
	public static ResultInfo convertDirectory(String inDirName, String outDirName)	{
        File list[]=new File(inDirName).listFiles();
        int numberOfFilesConverted = 0;
        int numberOfMeasurementsConverted = 0;
        ResultInfo resultInfo = null;
        for(File file : list) {
        	String name=file.getName();
        	if(name.toLowerCase().endsWith(".sao")) {
        		int pos=name.lastIndexOf('.');
        		String saoExt=name.substring(pos+1);
        		String saoxmlSuffix;
        		// Only an extension of exactly "SAO" gives "_SAO.XML"; "a.Sao" or "a.sao" gives
        		// "a_sao.xml".
        		if(saoExt.equals("SAO")) {
        			saoxmlSuffix = "_SAO.XML";
        		} else {
        			saoxmlSuffix = XML_SUFFIX;
        		}
        		String outFilename=new File(outDirName,name.substring(0,pos)+saoxmlSuffix).getPath();
        		resultInfo = convertOneFile(file.getPath(),outFilename);
        		numberOfMeasurementsConverted += resultInfo.getNumberOfMeasurementsConverted();
        		if (!resultInfo.isSuccess()) {
        			break;
        		}
        		numberOfFilesConverted++;
        	}
        }
        // The result takes the last file's error state together with the running totals; when no
        // file matched, it reports success with zero counts.
        if (resultInfo != null) {
        	return new ResultInfo(resultInfo.getError(), resultInfo.getException(), resultInfo.getMsgParam(), numberOfFilesConverted, numberOfMeasurementsConverted);
        } else {
        	return new ResultInfo(Error.ERROR_SUCCESS, null, null, 0, 0);
        }
	}

	/**
	 * Each stage maps to its own Error. When record i fails, the measurement count is i, the
	 * number of records handled before it, and the file count is 1 only on full success.
	 */
	public static ResultInfo convertOneFile(String inFile, String outFile)
	{
		SourcesList sl=null;
		try {
			sl=new SourcesList(APPLICATION_NAME);
			try {
				Util.showMsg("reading "+inFile);
				sl.readFile(inFile,null,false);
			} catch(IOException | BadDigisondeFileException ex) {
				return new ResultInfo(Error.ERROR_SCAN_SAO, ex, inFile, 0, 0);
			}
			Util.showMsg("creating "+outFile);
			try {
				sl.createOutFile(outFile,50);
			} catch(IOException ex) {
				return new ResultInfo(Error.ERROR_STARTING_SAOXML, ex, outFile, 0, 0);
			}
			for(int i=0;i<sl.totalRecords();i++) {
				try {
					sl.readRecord(i,0);
				} catch(IOException | SQLException | BadDigisondeFileException ex) {
					return new ResultInfo(Error.ERROR_READING_RECORD, ex, i, 0, i);
				}
				try {
					sl.addToOutputFile(i);
				} catch(IOException | IllegalDataFieldException ex) {
					return new ResultInfo(Error.ERROR_WRITING_RECORD, ex, i, 0, i);
				}
			}
			try {
				sl.finishOutFile();
			} catch (IOException ex) {
				return new ResultInfo(Error.ERROR_FINISHING_SAOXML, ex, outFile, 0, sl.totalRecords());
			}
			return new ResultInfo(Error.ERROR_SUCCESS, null, null, 1, sl.totalRecords());
		} catch(Exception ex) {
			return new ResultInfo(Error.ERROR_UNEXPECTED, ex, null, 0, 0);
		} finally {
			if(sl != null) {
				sl.closeFiles();
				sl.close();
			}
		}
	}

	public static void main(String[] args) {
        Util.prepareLogFile(APPLICATION_NAME);
        Util.redirectToFile(APPLICATION_NAME + "." + LOG_EXT, true, true);

        Util.showMsg(APPLICATION_NAME + " " + APPLICATION_VERSION + " started");

        // Global setup that must run before any SourcesList is made; the DCART_ControlPar object
        // is not kept, so it is built only for what its constructor does.
        SetConst.set();
        AppSpecificForge.setApplicationSpecificForge(new DCARTSpecificForge());
        new DCART_ControlPar(new String[]{}, UniCartEnv.OFF_LINE, Const.getBrowserOnlyRunningModeMask());

		CommandLineParam commandLineParam = new CommandLineParam(args);

		// A null result means every key is known and has the right kind.
		String errMsg = commandLineParam.checkParamsWithSynonyms(KEY_TYPE_MAP, true);
		if (errMsg != null) {
			Util.showError(errMsg);
			Util.showMsg(APPLICATION_NAME + " " + APPLICATION_VERSION + " abnormally terminated");
			System.exit(1);
		}

		if (commandLineParam.isKeyOnlyExists(KEYS_HELP)) {
			showHelp();
			System.exit(0);
		}

		// A NOT_SET result is not treated as an error, which makes the share-directory option
		// optional.
		if ((errMsg = SharedResourcesDir.readAndSet(commandLineParam, KEYS_SHARE_DIR)) != null && errMsg != SharedResourcesDir.NOT_SET) {
			Util.showError(errMsg);
			Util.showMsg(APPLICATION_NAME + " " + APPLICATION_VERSION + " abnormally terminated");
			System.exit(1);
		}

		String[] plainArgs = commandLineParam.getNotKeyParams();
		int terminationCode = 0;
		// Three plain arguments pass this check and take the two-argument branch, which reads only
		// the first two.
		if (plainArgs.length == 0 || plainArgs.length > 3) {
			showHelp();
    		terminationCode = 1000;
		} else {
			ResultInfo resultInfo = null;
			if (plainArgs.length == 1) {
				File input = new File(plainArgs[0]);
				if (input.isFile()) {
					String outName=FileRW.getNameButExt(plainArgs[0]);
					// The case of the first letter picks the suffix: a base name "ABC" gives
					// "ABC_SAO.XML", while "abc" gives "abc_sao.xml".
					boolean lowerCase = !Character.isUpperCase(outName.charAt(0));
					String suffix = lowerCase ? XML_SUFFIX : XML_SUFFIX.toUpperCase();
					resultInfo = convertOneFile(plainArgs[0],outName+suffix);
				} else if (input.isDirectory()) {
					// With only a directory given, the output goes into the same directory.
					resultInfo = convertDirectory(plainArgs[0],plainArgs[0]);
				} else {
					Util.showMsg("File/directory \"" + plainArgs[0] + "\" does not exist");
					terminationCode = 1001;
				}
			} else {
				File inputFirst = new File(plainArgs[0]);
				File inputSecond = new File(plainArgs[1]);
				// The second argument may name an output file that does not exist yet; it only
				// must not be a directory.
				if (inputFirst.isFile() && !inputSecond.isDirectory()) {
					resultInfo = convertOneFile(plainArgs[0], plainArgs[1]);
				} else if (inputFirst.isDirectory() && inputSecond.isDirectory()) {
					resultInfo = convertDirectory(plainArgs[0],plainArgs[1]);
				} else {
					Util.showMsg("Both \"" + plainArgs[0] +"\" and \"" + plainArgs[1] + "\" have to be either files or directories");
					terminationCode = 1002;
				}
			}
			if (resultInfo != null) {
				resultInfo.showErrorMsg();
				Util.showMsg("Number of files converted = " + resultInfo.getNumberOfFilesConverted() + ", number of measurements converted = " + resultInfo.getNumberOfMeasurementsConverted());
				// Success gives id 0, so the process exits with 0 and the success message is
				// printed.
				terminationCode = resultInfo.getError().getId();
			}
		}
		if (terminationCode == 0) {
			Util.showMsg(APPLICATION_NAME + " " + APPLICATION_VERSION + " successfully finished");
		} else {
			Util.showMsg(APPLICATION_NAME + " " + APPLICATION_VERSION + " abnormally terminated");
		}
		System.exit(terminationCode);
	}

	private static void showHelp() {
		Util.showMsg("Command line parameters:\n" +
			"\t[--h c| --help] [{--sd | --share-dir}=<share_resources_directory>] <saofile> [<saoxmlfile>]\n" +
			"or\n" +
			"\t[--h | --help] [{--sd | --share-dir}=<share_resources_directory>] <input_dir> [<output_dir>]\n" +
			"\n" +
			"By default:\n" +
			"\t<share_resources_directory> is current working directory\n" +
			"\t<saoxmlfile> constructed from <saofile> by replacing suffix \".ext\" with \"" + VALLENO_2.XML_SUFFIX + "\"\n" +
			"\t<output_dir> equals to <input_dir>\n" +
			"\n" +
			"Notes:\n" +
			"\t1. <share_resources_directory> contains usual stuff and at least has to contain UDD directory, SAOxx.AFS fiels,\n" +
            "     URSIxx.ASC files, and Sunspt.asc (SUNSPT.ASC) file\n" +
			"\t2. in 2nd example all files with suffix \".sao\" in directory <input_dir> are converted to SAOXML\n" +
			"\t   and resulted files are saved in <output_dir>"
		);
	}
}
