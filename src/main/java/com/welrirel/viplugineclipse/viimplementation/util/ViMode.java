package com.welrirel.viplugineclipse.viimplementation.util;

/**
 * The modes of a vi layer.
 */
public enum ViMode {
	COMMAND_MODE, INSERT_MODE, REPLACE_MODE, VISUAL_MODE, VISUAL_LINE_MODE, VISUAL_BLOCK_MODE
}
