package com.welrirel.viplugineclipse.viimplementation.util;

import org.osgi.framework.Version;

public class VersionUtils {

    /**
     * @param neededVersion the version that needs to be at least installed
     * 
     * @return Whether the eclipse version would be greater or equal to neededVersion
     */
    public static boolean isVersionHigherOrEqual(String neededVersion) {
        // If this property is not set, the answer is always false.
        String eclipseVersionString = System.getProperty("osgi.framework.version");
        if (eclipseVersionString != null) {
            Version eclipseVersion = Version.parseVersion(eclipseVersionString);
            Version parsedNeededVersion = Version.parseVersion(neededVersion);

            // Only major and minor are compared, so micro and qualifier are ignored: running 3.7.0
            // with neededVersion "3.7.2" returns true.
            if (eclipseVersion.getMajor() > parsedNeededVersion.getMajor()) {
                return true;
            } else if (eclipseVersion.getMajor() == parsedNeededVersion.getMajor()
                    && eclipseVersion.getMinor() >= parsedNeededVersion.getMinor()) {
                return true;
            }
        }
        return false;
    }
}
