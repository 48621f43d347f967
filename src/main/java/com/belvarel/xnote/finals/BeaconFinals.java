/*
 * Holds the fixed UUID, major value and lower and upper minor values that describe sign-in
 * beacons.
 */
package com.belvarel.xnote.finals;

public class BeaconFinals {

	public static final String SIGN_BEACON_UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

	public static final int SIGN_BEACON_MAJOR = 10019;

	public static final int SIGN_BEACON_MIN_MINOR = 37436;

	public static final int SIGN_BEACON_MAX_MINOR = 37535;

}
