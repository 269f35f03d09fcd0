package PeltaTo;

/**
 * The viewer's options; only the format of record times is used here.
 */
public class OptionFrame {

	// java.time pattern of record times in texts and status lines.
	public static String timeFormat = "yyyy.MM.dd HH:mm:ss";
}
