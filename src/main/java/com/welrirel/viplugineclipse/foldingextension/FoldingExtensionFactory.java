/*
 * Picks a folding helper for an editor: a real FoldingExtension only when the OSGi framework
 * version property starts with "3.", and a NullFoldingExtension otherwise or when construction
 * throws.
 */
package com.welrirel.viplugineclipse.foldingextension;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

//don't load for eclipse 2.1 and 2.0

public class FoldingExtensionFactory {
	public static IFoldingExtension getFoldingExtension(
				ITextEditor editor, ITextViewer viewer) {
		String releaseVersion = System.getProperty("osgi.framework.version");
		if (releaseVersion != null && releaseVersion.startsWith("3.")) {
			try {
				return new FoldingExtension(editor, viewer);
			} catch (Exception e) {
				return new NullFoldingExtension();
			}
		} else {
			return new NullFoldingExtension();
		}

	}
}
