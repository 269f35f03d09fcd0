package PeltaTo;

import DigisondeLib.FullProfile;

/**
 * One record's profile, copied out of the record; null when the record has none.
 */
public class FullProfileData {

	/**
	 * Stays null for a record without a profile, and that record's column is left blank.
	 */
	FullProfile fullProfile = null;
}
