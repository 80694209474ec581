package com.welrirel.viplugineclipse.viimplementation.util;

/**
 * A range of document offsets. The length may be negative for a range given from its end; normalize
 * turns such a range around.
 */
public class Region {

	private final int offset;
	private final int length;

	public Region(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getOffsetEnd() {
		return offset + length;
	}

	/**
	 * Returns a region with a length of at least 0: (10,-4) becomes (6,4).
	 */
	public static Region normalize(Region region) {
		if (region.getLength() < 0) {
			return new Region(region.getOffsetEnd(), -region.getLength());
		}
		return region;
	}
}
