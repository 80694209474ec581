/*
 * Keeps vi macros in memory, keyed by a single letter, and mirrors them into the plugin's Eclipse
 * preference store. On first use, getInstance creates the one shared handler and fills its map
 * from the preferences. After that, add updates the map and writes every stored letter back, while
 * get only reads the map. Each macro is Java-serialized and stored as a string under "MACRO_" plus
 * its letter.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

import com.welrirel.viplugineclipse.Activator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

public class MacroHandler {

	private static MacroHandler instance = null;

	private final Map<String, Macro> macros = new HashMap<String, Macro>();
	/**
	 * Only these 52 letters are saved or loaded, so a macro whose key is not one of them lives in
	 * memory only.
	 */
	private final String allPossibleMacros = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static MacroHandler getInstance() {
		if (instance == null) {
			instance = new MacroHandler();
			// Preferences are read only here, once, so later changes to the store are not picked
			// up.
			instance.loadMacrosFromPreferences();
		}
		return instance;
	}

	private void saveMacrosToPreferences() {
		IPreferenceStore preferenceStore = Activator.getDefault()
				.getPreferenceStore();
		for (int i = 0; i < allPossibleMacros.length(); i++) {
			String key = allPossibleMacros.substring(i, i + 1);
			Macro macro = macros.get(key);
			if (macro != null) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream os = new ObjectOutputStream(bos);
					os.writeObject(macro);
					// ISO-8859-1 maps every byte to one char, so the binary data survives the round trip
					String serialized_macro = new String(bos.toByteArray(),
							StandardCharsets.ISO_8859_1);
					os.close();
					preferenceStore.putValue("MACRO_" + key, serialized_macro);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void loadMacrosFromPreferences() {
		IPreferenceStore preferenceStore = Activator.getDefault()
				.getPreferenceStore();
		for (int i = 0; i < allPossibleMacros.length(); i++) {
			String key = allPossibleMacros.substring(i, i + 1);
			String serialized_macro = preferenceStore.getString("MACRO_" + key);
			// Letters with nothing stored come back as an empty string and are skipped.
			if (serialized_macro.length() != 0) {
				ByteArrayInputStream bis = new ByteArrayInputStream(
						serialized_macro.getBytes(StandardCharsets.ISO_8859_1));
				try {
					ObjectInputStream oInputStream = new ObjectInputStream(bis);
					Macro macro = (Macro) oInputStream.readObject();
					macros.put(key, macro);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void add(Macro macro) {
		// A macro with an existing key replaces the old one before all macros are written back.
		macros.put(macro.getKey(), macro);
		saveMacrosToPreferences();
	}

	public Macro get(String key) {
		return macros.get(key);
	}
}
