package com.welrirel.viplugineclipse.foldingextension;

import com.welrirel.viimplementation.util.Region;

/**
 * Nulls the FoldingExtension
 */
class NullFoldingExtension implements IFoldingExtension {
    /** @see IFoldingExtension */
	@Override
	public int cursorOffset2DocumentOffset(int cursorPosition) {
		// Without folding, document and widget offsets coincide, so every mapping returns its
		// input unchanged.
		return cursorPosition;
	}

	/** @see IFoldingExtension */
	@Override
	public Region model2viewRegion(Region region) {
		return region;
	}

	/** @see IFoldingExtension */
	@Override
	public int getValidCaretPosition(int pos, boolean forward) {
		return pos;
	}

}
