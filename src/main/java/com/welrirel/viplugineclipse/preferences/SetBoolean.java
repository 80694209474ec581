/*
 * Preference command that writes the boolean fixed at construction into a given preference store
 * or, by default, the plugin's store. The argument passed to execute is ignored.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class SetBoolean implements SetPrefCommand {
	
	final private String name;
	final private boolean value;
	final private IPreferenceStore store;
	
	public SetBoolean(IPreferenceStore store, String name, boolean value) {
		this.store = store;
		this.name = name;
		this.value = value;
	}
	
	public SetBoolean(String name, boolean value) {
		this.store = Activator.getDefault().getPreferenceStore();
		this.name = name;
		this.value = value;
	}

	public void execute(String value) {
		store.setValue(name, this.value);	
	}

}
