/*
 * Pass-through implementation of IFoldingExtension for viewers without folding. Each offset and
 * region comes back unchanged, and exposing a region does nothing.
 */
package com.welrirel.viplugineclipse.foldingextension;

import com.welrirel.viplugineclipse.viimplementation.util.Region;

class NullFoldingExtension implements IFoldingExtension {

	public int getValidCaretPosition(int pos, boolean cursorForward) {
		return pos;
	}

	public int cursorOffset2DocumentOffset(int cursorPosition) {
		return cursorPosition;
	}

	public Region model2viewRegion(Region region) {
		return region;
	}

	public int documentOffset2CursorOffset(int pos) {
		return pos;
	}

	public void exposeModelRegion(int pos, int length) {

	}

}
