/*
 * Preference command that stores its argument unchanged as a string under a fixed key in the
 * plugin's preference store.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class SetString implements SetPrefCommand {
	
	final private String name;
	
	public SetString(String name) {
		this.name = name;
	}

	public void execute(String value) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(name, value);	
	}

}
