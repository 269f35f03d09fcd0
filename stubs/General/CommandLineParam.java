/*
 * Replacement of the General library's command line parser, on commons-cli: keys are written
 * "--key" or "--key=value", synonyms share one set. Short option clusters of the original are
 * left out.
 */
package General;

import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

public class CommandLineParam {

	public enum KeyType {VALUE_ONLY, KEY_ONLY}

	private final String[] args;
	private CommandLine commandLine;

	public CommandLineParam(String[] args) {
		this.args = args;
	}

	/** Returns null when every parameter is legal, else a one-line error. */
	public String checkParamsWithSynonyms(Map<Set<String>, KeyType> keys, boolean plainParamsAllowed) {
		Options options = new Options();
		for (Map.Entry<Set<String>, KeyType> entry : keys.entrySet()) {
			for (String key : entry.getKey()) {
				options.addOption(Option.builder().longOpt(key).hasArg(entry.getValue() == KeyType.VALUE_ONLY).build());
			}
		}
		try {
			commandLine = DefaultParser.builder().setAllowPartialMatching(false).build().parse(options, args);
		} catch (UnrecognizedOptionException ex) {
			String key = ex.getOption().replaceFirst("^-+", "");
			if (key.contains("=") && options.hasLongOption(key.substring(0, key.indexOf('=')))) {
				return "key --" + key.substring(0, key.indexOf('=')) + " takes no value";
			}
			return "unknown key " + ex.getOption();
		} catch (ParseException ex) {
			return ex.getMessage();
		}
		if (!plainParamsAllowed && commandLine.getArgs().length > 0) {
			return "unexpected parameter " + commandLine.getArgs()[0];
		}
		return null;
	}

	public boolean isKeyOnlyExists(Set<String> synonyms) {
		return getValue(synonyms) != null;
	}

	/** The value of the first synonym given, "" for a key without value, null when none is given. */
	public String getValue(Set<String> synonyms) {
		for (String key : synonyms) {
			if (commandLine.hasOption(key)) {
				String value = commandLine.getOptionValue(key);
				return value == null ? "" : value;
			}
		}
		return null;
	}

	public String[] getNotKeyParams() {
		return commandLine.getArgs();
	}
}
