/*
 * Lazily created singleton that applies set-style option commands and reads or writes preferences.
 * The constructor fills a map from option names, their short forms and their negated forms to
 * SetPrefCommand objects. executeSetCommand looks up a name and passes the value on. Boolean
 * entries fix their value per key, so "ic" and "noic" map to commands writing true and false,
 * while integer entries parse the supplied value. Most entries target the plugin's store, but the
 * expand-tab entries and the line-number and whitespace setters write the shared text-editor store
 * from EditorsUI.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.editors.text.EditorsUI;

public final class PreferenceService {
	
	/**
	 * Null until the first getInstance call.
	 */
	private static PreferenceService _preferenceService = null;
	/**
	 * Keys are option names as typed. A full name and its abbreviation often share one command
	 * object, so they behave the same.
	 */
	final private Map<String, SetPrefCommand> preferencesCommands = new HashMap<String, SetPrefCommand>();
	
	private void initCommandMappings() {
		SetPrefCommand c = null;
		c = new SetBoolean("ignorecase", true);
		preferencesCommands.put("ic", c);
		preferencesCommands.put("ignorecase", c);
		c = new SetBoolean("ignorecase", false);
		preferencesCommands.put("noic", c);
		preferencesCommands.put("noignorecase", c);
		c = new SetBoolean("smartcase", true);
		preferencesCommands.put("scs", c);
		preferencesCommands.put("smartcase", c);
		c = new SetBoolean("smartcase", false);
		preferencesCommands.put("noscs", c);
		preferencesCommands.put("nosmartcase", c);
		c = new SetBoolean("vimcursor", true);
		preferencesCommands.put("vc", c);
		preferencesCommands.put("vimcursor", c);
		c = new SetBoolean("vimcursor", false);
		preferencesCommands.put("novc", c);
		preferencesCommands.put("novimcursor", c);
		// Integer options take their value from the command argument; for example, shiftwidth with
		// value 8 stores 8.
		c = new SetInt("shiftwidth");
		preferencesCommands.put("shiftwidth", c);
		preferencesCommands.put("sw", c);
		// Writes the text editors' shared store rather than the plugin's, so the change reaches
		// every editor that reads spacesForTabs from it.
		c = new SetBoolean(EditorsUI.getPreferenceStore(), "spacesForTabs", true);
		preferencesCommands.put("et", c);
		preferencesCommands.put("expandtab", c);
		c = new SetBoolean(EditorsUI.getPreferenceStore(), "spacesForTabs", false);
		preferencesCommands.put("noet", c);
		preferencesCommands.put("noexpandtab", c);
		c = new SetBoolean("hlsearch", true);
		preferencesCommands.put("hlsearch", c);
		c = new SetBoolean("hlsearch", false);
		preferencesCommands.put("nohlsearch", c);
		c = new SetBoolean("incsearch", true);
		preferencesCommands.put("incsearch", c);
		c = new SetBoolean("incsearch", false);
		preferencesCommands.put("noincsearch", c);
		c = new SetInt("undolevels");
		preferencesCommands.put("undolevels", c);
		c = new SetBoolean("copytoclipboard", true);
		preferencesCommands.put("copytoclipboard", c);
		c = new SetBoolean("copytoclipboard", false);
		preferencesCommands.put("nocopytoclipboard", c);
		c = new SetBoolean("wrapsearch", true);
		preferencesCommands.put("ws", c);
		c = new SetBoolean("wrapsearch", true);
		preferencesCommands.put("wrapscan", c);
		c = new SetBoolean("wrapsearch", false);
		preferencesCommands.put("nows", c);
		c = new SetBoolean("wrapsearch", false);
		preferencesCommands.put("nowrapscan", c);
	}
	
	private PreferenceService() {
		initCommandMappings();
	}
	
	static public PreferenceService getInstance() {
		if(_preferenceService == null) {
			_preferenceService = new PreferenceService();
		}
		return _preferenceService;
	}
	
	/**
	 * Names with no entry are ignored. For boolean entries the value argument has no effect, since
	 * the command already holds the value to store.
	 */
	public void executeSetCommand(String name, String value) {
		SetPrefCommand command = preferencesCommands.get(name);
		if(command != null) {
			command.execute(value);
		}
	}
	
	/**
	 * Builds a fresh dialog on each call with four root pages under ids 1 to 4: the general page,
	 * then the abbreviation, map and imap list pages. The dialog is parented to the active shell
	 * of the current display, so it must run on the UI thread, where Display.getCurrent() is not
	 * null.
	 */
	public void showPreferences() {
		PreferenceManager mgr = new PreferenceManager();
		IPreferenceNode node = new PreferenceNode("1", new PreferencePage());
		mgr.addToRoot(node);
		node = new PreferenceNode("2", new AbbreviationsPreferencePage());
		mgr.addToRoot(node);
		node = new PreferenceNode("3", new MapPreferencePage());
		mgr.addToRoot(node);
		node = new PreferenceNode("4", new IMapPreferencePage());
		mgr.addToRoot(node);
		
		PreferenceDialog dialog = new PreferenceDialog(Display.getCurrent().getActiveShell(), mgr);
		// create() comes before setMessage because the message area exists only once the dialog's
		// controls are built.
		dialog.create();
		dialog.setMessage("viPlugin preferences");
		dialog.open();
	}
	
	public void setString(String name, String value) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(name, value);
	}
	
	public boolean getBoolean(String name) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getBoolean(name);
	}
	
	public String getString(String name) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getString(name);
	}
	
	public int getInt(String name) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getInt(name);
	}
	
	public boolean isSpacesForTabs() {
		return EditorsUI.getPreferenceStore().getBoolean("spacesForTabs");
	}

	/**
	 * Writes the editors' store, so the ruler setting applies to all text editors, not just the
	 * current one.
	 */
	public void setLineNumbers(boolean on) {
		EditorsUI.getPreferenceStore().setValue("lineNumberRuler", on);
	}
	
	public void setShowWhiteSpace(boolean on) {
		EditorsUI.getPreferenceStore().setValue("showWhitespaceCharacters", on);
	}
}
