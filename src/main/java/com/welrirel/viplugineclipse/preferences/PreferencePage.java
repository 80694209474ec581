/*
 * Builds the plugin's main preference page as a grid of field editors, each tied to one key in the
 * plugin's preference store. The constructor chooses the layout and the store, and the page then
 * calls createFieldEditors to add the editors. Each editor loads its value from that store and
 * writes it back when the user applies or confirms.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Main preference page: one field for each preference that the vi layer reads.
 */
public class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public PreferencePage() {
		// GRID lines up each editor's label and control in shared columns.
		super(FieldEditorPreferencePage.GRID);
		// Every field editor reads and writes through this store, so it has to be set before the
		// editors are created.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setTitle("Vi emulation");
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	public void createFieldEditors() {
		// Each key must match the name used where the preference is read; renaming one here leaves
		// the saved value under the old key unused.
		addBoolean("vimcursor", "Block cursor in command and visual mode (vimcursor)");
		addBoolean("switchtocommandmodewhensaving", "Switch to command mode when saving");
		addBoolean("ignorecase", "Ignore case in searches (ignorecase)");
		addBoolean("smartcase", "Match case when the pattern has capitals (smartcase)");
		addBoolean("wrapsearch", "Searches wrap around the end of the file (wrapscan)");
		addBoolean("hlsearch", "Highlight search matches (hlsearch)");
		addBoolean("incsearch", "Search while typing (incsearch)");
		addBoolean("copytoclipboard", "Copy yanked text to the clipboard (copytoclipboard)");
		addBoolean("visuallinemodeimproved", "Visual line mode starts with a character selection");
		// IntegerFieldEditor rejects text that is not an integer and keeps the page from saving
		// until it is corrected.
		addField(new IntegerFieldEditor("shiftwidth", "Shift width (shiftwidth)", getFieldEditorParent()));
		addField(new IntegerFieldEditor("undolevels", "Undo levels (undolevels)", getFieldEditorParent()));
		addField(new StringFieldEditor("wordseparators", "Word separators", getFieldEditorParent()));
		addField(new StringFieldEditor("vim", "External vim", getFieldEditorParent()));
		addField(new StringFieldEditor("vimargs", "External vim arguments", getFieldEditorParent()));
		// Colors are stored as RGB values under these keys.
		addField(new ColorFieldEditor("background_highlighting", "Search highlight background", getFieldEditorParent()));
		addField(new ColorFieldEditor("foreground_highlighting", "Search highlight foreground", getFieldEditorParent()));
	}

	private void addBoolean(String key, String label) {
		addField(new BooleanFieldEditor(key, label, getFieldEditorParent()));
	}
}
