package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.BookMarkHandler;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * 'x and `x: to mark x. ' goes to the first non-blank of the mark's line and selects whole lines;
 * ` goes to the mark's exact place and is exclusive. An unknown mark fails.
 */
public class SelectToBookmark extends MotionSelection {
	private final char mark;
	private final int type;

	/**
	 * @param type 0 for ', 1 for `
	 * @param motion true at both call sites, the motion of an operator; the selection is the same
	 *            either way
	 */
	public SelectToBookmark(char mark, int type, boolean motion) {
		this.mark = mark;
		this.type = type;
	}

	@Override
	protected int findTarget(int from) {
		BookMarkHandler bookmarks = viLayer.getBookmarkHandler();
		int pos = bookmarks == null ? -1 : bookmarks.getPosition(String.valueOf(mark));
		if (pos < 0) {
			return FAILED;
		}
		pos = Math.min(pos, document.getLength());
		return type == 0 ? LineOffsets.firstNonBlank(document, document.getLinePosOfOffset(pos)) : pos;
	}

	@Override
	public boolean isLinewise() {
		return type == 0;
	}
}
