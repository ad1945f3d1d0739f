/*
 * String keys and numeric factors shared across the app; INDEX_KM and INDEX_MILES select an entry
 * of UNIT_MULTIPLIERS.
 */
package org.drarevio.application;

public class Constants {
	
	public static final String EXTRA_DATA = "extraData";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_USER_ID = "userid";

	public static final int INDEX_KM = 0;
	public static final int INDEX_MILES = 1;


	public static final double[] UNIT_MULTIPLIERS = {0.001, 0.000621371192};

	/**
	 * Evaluates to 3600.
	 */
	public static final int HOUR_MULTIPLIER = 60 * 60;
}
