/*
 * Preference page that edits the abbreviation list stored under the "abbreviations" key of the
 * plugin's preference store. The nested list editor joins all entries into one string, each
 * followed by a two-character separator. It splits that string back apart after passing it through
 * Mappings' unfilterCommand. New entries come from a modal input dialog.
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

public class AbbreviationsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	class MapListEditor extends ListEditor {
		public MapListEditor(String name, String labelText, Composite fieldEditorParent) {
			super(name,labelText,fieldEditorParent);
		}

		@Override
		protected String createList(String[] items) {
			// An empty list yields the empty string. Otherwise every item, the last one included,
			// is followed by the separator, so items a and b give a, separator, b, separator.
			String combinedList = "";

			for (String item : items) {
				combinedList = combinedList + item + "\u00a7\u00a7";
			}

			return combinedList;
		}

		@Override
		protected String getNewInputObject() {
			InputDialog inputDialog = new InputDialog(getShell(), "Enter Abbreviation",
					"Command (e.g. rtfm read the fine manual)", "", null);
			inputDialog.setBlockOnOpen(true);
			inputDialog.open();
			// The value is null when the dialog is cancelled, and ListEditor adds nothing for a
			// null input.
			return inputDialog.getValue();
		}

		@Override
		protected String[] parseString(String stringList) {
			stringList = Mappings.getInstance().unfilterCommand(stringList);

			// String.split drops trailing empty strings, so the separator after the last item adds
			// no empty entry.
			return stringList.split("\u00a7\u00a7");
		}
	}

	public AbbreviationsPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setTitle("viPlugin Abbreviations");
	}


	public void init(IWorkbench workbench) {
	}

	@Override
	public void createFieldEditors() {
		addField(new MapListEditor("abbreviations", "Abbreviations", getFieldEditorParent()));
	}

}
