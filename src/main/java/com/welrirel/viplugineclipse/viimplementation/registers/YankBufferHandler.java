/*
 * Keeps the vi registers in one shared instance, with one TextBuffer per character of ALL_KEYS.
 * Each buffer starts empty and is then replaced by any copy saved in the Eclipse preference store.
 * Callers select a register with setCurrentKey and read it through getBuffer.
 * saveRegistersToPreferences writes each register back as a Java-serialized string.
 */
package com.welrirel.viplugineclipse.viimplementation.registers;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

public class YankBufferHandler {

	private final Map<String, TextBuffer> registers = new HashMap<String, TextBuffer>();
	private String currentKey = "1";
	/**
	 * Register names, one per character; createBuffers, saveRegistersToPreferences and
	 * loadRegistersFromPreferences all walk this string, so a character added here is both created
	 * and persisted.
	 */
	private final String ALL_KEYS = "123456789abcdefghijklmnopqrstuvwxyz*_+";
	private static YankBufferHandler instance = null;

	public static YankBufferHandler getInstance() {
		if (instance == null) {
			instance = new YankBufferHandler();
			// Empty buffers are created before loading, so keys with no saved value still map to a
			// buffer; the loaded ones replace them.
			instance.createBuffers();

			instance.loadRegistersFromPreferences();

		}
		return instance;
	}

	public void saveRegistersToPreferences() {

		final IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		for (int i = 0; i < ALL_KEYS.length(); i++) {
			String key = ALL_KEYS.substring(i, i + 1);

			TextBuffer register = registers.get(key);
			if (register != null) {

				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream os = new ObjectOutputStream(bos);
					os.writeObject(register);
					// ISO-8859-1 maps every byte to one char, so the serialized data survives the round trip
					String serialized_register = new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
					os.close();
					// Stored under REGISTER_ plus the key, for example REGISTER_a;
					// loadRegistersFromPreferences reads back the same names.
					preferenceStore.putValue("REGISTER_" + key, serialized_register);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	public void loadRegistersFromPreferences() {

		final IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		String serialized_register;
		for (int i = 0; i < ALL_KEYS.length(); i++) {
			String key = ALL_KEYS.substring(i, i + 1);
			serialized_register = preferenceStore.getString("REGISTER_" + key);
			// An unset preference comes back as the empty string, so that register keeps the empty
			// buffer from createBuffers.
			if (serialized_register.length() == 0) {
				continue;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(
					serialized_register.getBytes(StandardCharsets.ISO_8859_1));
			ObjectInputStream oInputStream;
			try {
				oInputStream = new ObjectInputStream(bis);
				TextBuffer register = (TextBuffer) oInputStream.readObject();
				registers.put(key, register);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	public TextBuffer getBuffer(String key) {
		boolean copytoclipboard = PreferenceService.getInstance().getBoolean("copytoclipboard");
		// The * and + registers, and register 1 when copytoclipboard is on, mirror the clipboard:
		// each read refills the buffer from it together with the current document text, and an
		// empty clipboard yields null rather than the old buffer.
		if (key.equals("*") || key.equals("+") || (copytoclipboard && key.equals("1"))) {
			ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
			String clipboardContent = layer.getEditor().getClipboardContent();
			if (clipboardContent == null) {
				return null;
			}
			TextBuffer textBuffer = registers.get(key);
			textBuffer.fill(clipboardContent, layer.getDocument().get());
		}
		return registers.get(key);
	}

	public void setCurrentKey(String key) {
		currentKey = key;
	}

	public TextBuffer getCurrentBuffer() {
		return getBuffer(currentKey);
	}

	public String getCurrentKey() {
		return currentKey;
	}

	private void createBuffers() {
		for (int i = 0; i < ALL_KEYS.length(); i++) {
			registers.put(String.valueOf(ALL_KEYS.charAt(i)), new TextBuffer());
		}
	}

	public String getRegisters() {
		String message = "Registers:\n";

		// Iterates in HashMap order, so the list is not sorted by register name; registers with
		// empty text are left out.
		for (String key : registers.keySet()) {
			TextBuffer buffer = registers.get(key);
			if (buffer != null) {
				String text = buffer.getText();
				if (text.length() > 0) {
					message += key + ": " + text + "\n";
				}
			}
		}
		return message;
	}

	public void rotateCutBuffers() {
		// Runs from 9 down so each source is read before it is overwritten: 8 goes to 9, then 7 to
		// 8, down to 1 into 2, and the old 9 is dropped while register 1 keeps its contents. Each
		// copy is a new TextBuffer, so no two registers share one object.
		for (int i = 9; i > 0; i--) {
			TextBuffer buffer = registers.get(i - 1 + "");
			if (buffer != null) {

				registers.put(i + "", new TextBuffer(buffer.getText(), buffer.getFullLines()));
			}
		}
	}
}
