/*
 * Preference page for the "map" key of the plugin's store, editing mapping commands as a list. The
 * list editor saves the entries as one string, each followed by a two-character separator. Loading
 * passes the stored string through Mappings' unfilterCommand and then splits it at the separator.
 * New entries are typed into a modal input dialog.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.viimplementation.parser.Mappings;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MapPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	class MapListEditor extends ListEditor {
		public MapListEditor(String name, String labelText, Composite fieldEditorParent) {
			super(name,labelText,fieldEditorParent);
		}

		@Override
		protected String createList(String[] items) {
			// Empty input gives an empty string. Otherwise each item is followed by the separator,
			// so the string ends with one.
			String combinedList = "";

			for (String item : items) {
				combinedList = combinedList + item + "\u00a7\u00a7";
			}

			return combinedList;
		}

		@Override
		protected String getNewInputObject() {
			InputDialog inputDialog = new InputDialog(getShell(), "Enter Map Command",
					"Command (e.g. K dd)", "", null);
			inputDialog.setBlockOnOpen(true);
			inputDialog.open();
			// Null on cancel, in which case ListEditor adds nothing to the list.
			return inputDialog.getValue();
		}

		@Override
		protected String[] parseString(String stringList) {
			stringList = Mappings.getInstance().unfilterCommand(stringList);

			// Trailing empty pieces are dropped by split, so the final separator does not create a
			// blank entry.
			return stringList.split("\u00a7\u00a7");
		}
	}

	public MapPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setTitle("viPlugin Map Commands");
	}


	public void init(IWorkbench workbench) {
	}

	@Override
	public void createFieldEditors() {
		addField(new MapListEditor("map", "Map Commands", getFieldEditorParent()));
	}

}
