/*
 * Reads color and font preferences from the plugin's preference store, which is captured once when
 * the class is initialized. It turns them into SWT resources on the default display.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class PreferenceHelper {
	
	final static IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	public static Color getColor(String name) {
		RGB color = PreferenceConverter.getColor(store, name);
		// Each call builds a new Color. SWT resources like this must be disposed by whoever holds
		// them.
		return new Color (Display.getDefault(), color);
	}
	
	public static Font getFont(String font) {
		FontData fontData = PreferenceConverter.getFontData(store, font);
		// Likewise, a new Font is created on every call.
		return new Font (Display.getDefault(), fontData);
	}
}
