/*
 * Preference page for the "imap" key of the plugin's store, holding insert-mode mapping commands
 * as a list. Its list editor stores the entries as one string with a two-character separator after
 * each. Reading runs the stored string through Mappings' unfilterCommand before splitting it. Each
 * new entry is typed into a blocking input dialog.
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

public class IMapPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	class MapListEditor extends ListEditor {
		public MapListEditor(String name, String labelText, Composite fieldEditorParent) {
			super(name,labelText,fieldEditorParent);
		}

		@Override
		protected String createList(String[] items) {
			// With no items the result is empty. With items, each one, including the last, is
			// followed by the separator.
			String combinedList = "";

			for (String item : items) {
				combinedList = combinedList + item + "\u00a7\u00a7";
			}

			return combinedList;
		}

		@Override
		protected String getNewInputObject() {
			InputDialog inputDialog = new InputDialog(getShell(), "Enter IMap Command",
					"Command (e.g. jk <ESC>)", "", null);
			inputDialog.setBlockOnOpen(true);
			inputDialog.open();
			// Cancelling the dialog gives null, which ListEditor treats as no entry to add.
			return inputDialog.getValue();
		}

		@Override
		protected String[] parseString(String stringList) {
			stringList = Mappings.getInstance().unfilterCommand(stringList);

			// Because split discards trailing empty strings, the final separator produces no extra
			// blank item.
			return stringList.split("\u00a7\u00a7");
		}
	}

	public IMapPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setTitle("viPlugin IMap Commands");
	}


	public void init(IWorkbench workbench) {
	}

	@Override
	public void createFieldEditors() {
		addField(new MapListEditor("imap", "IMap Commands", getFieldEditorParent()));
	}

}
