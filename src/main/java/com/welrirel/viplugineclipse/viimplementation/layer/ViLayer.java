/*
 * Holds the vi mode of one editor together with its selection manager, caret, undo manager,
 * in-line cursor position and word separators, which come from a LayerInformation. Keys arrive
 * through acceptKeyEvent and go to the KeyVerifier given to setKeyListener, which then queries the
 * mode predicates and calls the switch methods. Each switch sets the mode, adjusts the command or
 * insert buffer and the compound undo, then updates the caret shape through setCaret.
 * setStatusLine shows the mode and pending command after each key, and
 * setCommandBufferStatusMessage can suppress one such refresh.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.BookMarkHandler;
import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.utils.MessageDialogUtils;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;
import com.welrirel.viplugineclipse.viimplementation.util.ViMode;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

public class ViLayer {

	private ViMode mode;
	private KeyVerifier keyListener = null;
	private final ViCaret caret;
	private final LayerInformation layerInformation;
	private final SelectionManager selectionManager;
	private final IUndoManager undoManager;
	/**
	 * Static, so the reminder interval is shared by all layers; starting at class load delays the
	 * first dialog by five minutes.
	 */
	private static long lastPopupTime = System.currentTimeMillis();
	private final CursorInLinePosition cursorInLinePosition;
	private final WordSeparatorUtils wordSeparatorUtils;
	/**
	 * One-shot flag, set by setCommandBufferStatusMessage and cleared by the next setStatusLine
	 * call.
	 */
	private boolean suppressNextStatusLineMessage;

	public ViLayer(LayerInformation info) {

		// Assigned first because SelectionManager's constructor reads the editor through
		// getEditor.
		layerInformation = info;
		mode = ViMode.COMMAND_MODE;
		selectionManager = new SelectionManager(this);
		undoManager = info.getUndoManager();
		caret = info.getCaret();
		cursorInLinePosition = new CursorInLinePosition(getEditor(),
				layerInformation.getDocument());
		// Read once here, so later changes to the preference do not reach this layer.
		String separators = PreferenceService.getInstance().getString("wordseparators");
		wordSeparatorUtils = new WordSeparatorUtils(separators);

		// Must stay last: it uses the undo manager, selection manager and caret assigned above.
		switchToCommandMode();
	}

	public void setStatusLine() {

		if (suppressNextStatusLineMessage) {
			suppressNextStatusLineMessage = false;
			return;
		}

		// Insert and replace mode show an empty message; command and the visual modes show the
		// pending command.
		String message = "";
		String modeString = "Command mode:";

		if (mode == ViMode.COMMAND_MODE) {
			message = Buffer.getInstance().getCommand();

		} else if (mode == ViMode.INSERT_MODE) {
			modeString = "Insert mode:";

		} else if (mode == ViMode.VISUAL_MODE) {
			modeString = "Visual mode:";
			message = Buffer.getInstance().getCommand();

		} else if (mode == ViMode.VISUAL_LINE_MODE) {
			modeString = "Visual line mode:";
			message = Buffer.getInstance().getCommand();

		} else if (mode == ViMode.VISUAL_BLOCK_MODE) {
			modeString = "Visual block mode:";
			message = Buffer.getInstance().getCommand();

		} else if (mode == ViMode.REPLACE_MODE) {
			modeString = "Replace mode:";
		}

		layerInformation.getStatusLineManager().setMode(modeString);
		layerInformation.getStatusLineManager().setMessage(message);
	}

	public void setCommandBufferStatusMessage(String message) {
		layerInformation.getStatusLineManager().setMessage(message);
		// Keeps this message visible through the status refresh that follows the current key.
		suppressNextStatusLineMessage = true;
	}

	public void setStatus(String status) {
		layerInformation.getStatusLineManager().setStatusLine(status);
	}

	public void switchToCommandMode() {
		mode = ViMode.COMMAND_MODE;
		// Closes the compound change opened by the insert, replace and visual switches, so their
		// edits undo as one step.
		undoManager.endCompoundChange();
		BufferEvaluator.getInstance().clear(); // clear buffer (give ESCape oportunity
												// for clear all buffers)
		selectionManager.resetSelection(); // cancels visual block mode
		setCaret();
	}

	public void switchToInsertMode() {
		// Starts a compound change and a fresh insert buffer, which KeyVerifier reads for
		// abbreviation lookup.
		getEditor().resetHighlighting();
		mode = ViMode.INSERT_MODE;
		Buffer.getInstance().setCommand("");
		undoManager.beginCompoundChange();
		Buffer.getInstance().setInsertBuffer(new StringBuffer(100));
		setCaret();
	}

	public void switchToReplaceMode() {
		getEditor().resetHighlighting();
		mode = ViMode.REPLACE_MODE;
		Buffer.getInstance().setCommand("");
		undoManager.beginCompoundChange();
		Buffer.getInstance().setInsertBuffer(new StringBuffer(100));
		setCaret();
	}

	public void switchToVisualMode(ViMode mode) {
		this.mode = mode;
		// The mode is assigned first so this check sees it; with the improved line preference the
		// anchors are set as for a character selection.
		if (isInVisualLineMode()
				&& PreferenceService.getInstance().getBoolean("visuallinemodeimproved")) {
			// improved visual line mode starts with a character selection
			selectionManager.activateVisualMode(ViMode.VISUAL_MODE);
		} else {
			selectionManager.activateVisualMode(this.mode);
		}
		Buffer.getInstance().setCommand("");
		undoManager.beginCompoundChange();
		setCaret();
	}

	public void switchToVisualModeWithLastSelection(ViMode mode) {
		this.mode = mode;
		// If no visual selection was ever made, this does nothing and only the mode changes.
		selectionManager.activateLastVisualSelection();
		Buffer.getInstance().setCommand("");
		undoManager.beginCompoundChange();
		setCaret();
	}

	public void unLoad() {

		if (PreferenceService.getInstance().getBoolean("vimcursor")) {
			caret.restoreOriginalCaret();
		}

		// setKeyListener must have been called, since keyListener starts as null.
		keyListener.unregister();
		layerInformation.getDocument().unregister();
	}

	public boolean isInInsertMode() {
		if (mode == ViMode.INSERT_MODE) {
			return true;
		}
		return false;
	}

	public boolean isInAnyVisualMode() {
		if (mode == ViMode.VISUAL_MODE || mode == ViMode.VISUAL_LINE_MODE
				|| mode == ViMode.VISUAL_BLOCK_MODE) {
			return true;
		}
		return false;
	}

	public boolean isInVisualCharacterMode() {
		if (mode == ViMode.VISUAL_MODE) {
			return true;
		}
		return false;
	}

	public boolean isInVisualBlockMode() {
		if (mode == ViMode.VISUAL_BLOCK_MODE) {
			return true;
		}
		return false;
	}

	public boolean isInVisualLineMode() {
		if (mode == ViMode.VISUAL_LINE_MODE) {
			return true;
		}
		return false;
	}

	public boolean isInCommandMode() {
		if (mode == ViMode.COMMAND_MODE) {
			return true;
		}
		return false;
	}

	public boolean isInReplaceMode() {
		if (mode == ViMode.REPLACE_MODE) {
			return true;
		}
		return false;
	}

	public void toggleVisualMode() {
		if (isInAnyVisualMode()) {
			// Any visual mode leaves on this toggle, while the line and block toggles leave only
			// from their own mode and otherwise switch to it.
			switchToCommandMode();
		} else {
			switchToVisualMode(ViMode.VISUAL_MODE);
		}
	}

	public void toggleVisualLineMode() {
		if (isInVisualLineMode()) {
			switchToCommandMode();
		} else {
			switchToVisualMode(ViMode.VISUAL_LINE_MODE);
		}
	}

	public void resetInsertBufferIfNotInCommandMode() {
		if (isInInsertMode() || isInReplaceMode()) {
			Buffer.getInstance().setInsertBuffer(new StringBuffer(100));
		}
	}

	public EditorImplementation getEditor() {
		return layerInformation.getEditor();
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}

	public DocumentAdapter getDocument() {
		return layerInformation.getDocument();
	}

	public boolean acceptKeyEvent(ViKeyEvent e) {
		// The dialog is limited to one per 300000 ms across all layers; the key is then passed on
		// as a real key press.
		if (!ViLayerManager.getInstance().isFullVersion()) {
			long time = System.currentTimeMillis();
			if (time - lastPopupTime > 5 * 60 * 1000) { // every 5 minutes remind users
														// to buy full version
				lastPopupTime = time;
				MessageDialogUtils.showBuyDialog();
			}
		}

		return keyListener.checkMappings(e, true);
	}

	public void setKeyListener(KeyVerifier keyListener) {
		this.keyListener = keyListener;
		// Registration happens here, so keys are intercepted from this call on.
		this.keyListener.register();
	}

	public BookMarkHandler getBookmarkHandler() {
		return layerInformation.getBookmark();
	}

	public IUndoManager getUndoManager() {
		return undoManager;
	}

	public CursorInLinePosition getCursorInLinePosition() {
		return cursorInLinePosition;
	}

	public WordSeparatorUtils getWordSeparatorUtils() {
		return wordSeparatorUtils;
	}

	public ViMode getMode() {
		return mode;
	}

	public void toggleVisualBlockMode() {
		if (isInVisualBlockMode()) {
			switchToCommandMode();
		} else {
			switchToVisualMode(ViMode.VISUAL_BLOCK_MODE);
		}
	}

	public void setCaret() {
		// The caret shape is changed only when the vimcursor preference is on.
		if (PreferenceService.getInstance().getBoolean("vimcursor")) {
			if (isInAnyVisualMode()) {
				caret.setVisualMode();
			} else if (isInCommandMode()) {
				caret.setCommandMode();
			} else if (isInInsertMode() || isInReplaceMode()) {
				caret.setInsertMode();
			}
		}
	}
}
