/*
 * Registers default values for the plugin's preferences; the store returns these for any key the
 * user has not set. The defaults cover cursor style, case handling, search wrapping and
 * highlighting, shift width, undo levels and word separators. They also set highlighting colours
 * and the external editor command and its arguments. The command name depends on whether the JVM
 * runs on Windows.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Initializes plugin default preferences
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault("vimcursor", true);
		store.setDefault("elvis", false);
		store.setDefault("switchtocommandmodewhensaving", true);
		store.setDefault("ignorecase", true);
		store.setDefault("smartcase", true);
		store.setDefault("wrapsearch", true);
		store.setDefault("shiftwidth", 4);
		store.setDefault("hlsearch", true);
		store.setDefault("incsearch", true);
		store.setDefault("undolevels", 1000);
		// Entries are separated by commas, so the comma itself and several other characters appear
		// as names such as COMMA, TAB and AND.
		store.setDefault("wordseparators",
				".,(,), ,TAB,CR_LF,ENTER,:,;,?,+,=,ANGLE_BRACKET_RIGHT,ANGLE_BRACKET_LEFT,*,{,},\",|,COMMA,-,\\,/,@,[,],},~,!,#,$,%,^,AND,',`,\u00b4");
		store.setDefault("copytoclipboard", false);
		store.setDefault("visuallinemodeimproved", false);
		if(SystemUtils.IS_OS_WINDOWS) {
			store.setDefault("vim", "gvim.exe");
		} else {
			store.setDefault("vim", "vim");
		}
		store.setDefault("vimargs", "--servername FILES --remote-silent");
		// RGB components range from 0 to 255; these values give a grey background and a yellow
		// foreground for highlighting.
		PreferenceConverter.setDefault(store, "background_highlighting", new RGB(128,128,128));
		PreferenceConverter.setDefault(store, "foreground_highlighting", new RGB(255,255,0));
	}

}
