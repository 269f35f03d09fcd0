/*
 * Replacement of the SAO library's exception for a file that is not SAO or a record that is broken.
 */
package DigisondeLib;

public class BadDigisondeFileException extends Exception {
	public BadDigisondeFileException(String msg) {
		super(msg);
	}
}
