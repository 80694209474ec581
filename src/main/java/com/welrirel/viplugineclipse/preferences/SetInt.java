/*
 * Preference command that parses its argument as an integer and stores it under a fixed key in the
 * plugin's store. A non-numeric or null argument makes parseInt throw, and the preference is left
 * unchanged.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class SetInt implements SetPrefCommand {
	
	final private String name;
	
	public SetInt(String name) {
		this.name = name;
	}

	public void execute(String value) {
		try {
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.setValue(name, Integer.parseInt(value));	
		} catch (NumberFormatException e) { }
	}

}
