/*
 * Replacement of the General library's exception for a data field that holds no legal value.
 */
package General;

public class IllegalDataFieldException extends Exception {
	public IllegalDataFieldException(String msg) {
		super(msg);
	}
}
