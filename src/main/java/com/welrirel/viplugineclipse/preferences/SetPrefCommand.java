package com.welrirel.viplugineclipse.preferences;

/**
 * One ":set" option: writes its preference from the value typed after "=" (ignored by booleans).
 */
public interface SetPrefCommand {

	void execute(String value);
}
