package com.welrirel.viimplementation.license;

import java.io.File;

/**
 * Stand-in for the licence check. The key that verifies a licence belongs to the maker and is not
 * in this source, so this class looks for the licence file in the given locations and never
 * accepts one: the plug-in always runs as the demo.
 */
public class CheckLicenseFile {

	static final String LICENSE_FILE_NAME = "vi-emulation.license";

	/**
	 * Never returns true. Always throws; the message minus its first 8 characters ("License ")
	 * ends the welcome dialog's sentence "If you have a license it ...".
	 */
	public static boolean checkLicenseLocations(String[] paths) throws Exception {
		for (String path : paths) {
			File file = new File(path, LICENSE_FILE_NAME);
			if (file.isFile()) {
				throw new Exception("License was found at " + file + ", but this build cannot verify it.");
			}
		}
		throw new Exception("License is looked for as " + LICENSE_FILE_NAME + " in " + String.join(" and ", paths)
				+ ", but this build cannot verify it.");
	}
}
