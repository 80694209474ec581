package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

/**
 * Holds the pending command, which the status line shows, and the text of the current insert.
 */
public class Buffer {

	private static Buffer instance = null;

	private String command = "";
	private StringBuffer insertBuffer = new StringBuffer();
	/**
	 * Caret offset and document length when the insert buffer was last set.
	 */
	private int insertStart = 0;
	private int insertDocumentLength = 0;

	private Buffer() {
	}

	public static Buffer getInstance() {
		if (instance == null) {
			instance = new Buffer();
		}
		return instance;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * In insert and replace mode the text is read from the document, because the editor inserts
	 * typed characters itself: in insert mode it is the text before the caret by which the
	 * document grew since the buffer was set, in replace mode the text from where the buffer was
	 * set to the caret. What is appended to the returned buffer is then already in the document.
	 */
	public StringBuffer getInsertBuffer() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null || !(layer.isInInsertMode() || layer.isInReplaceMode())) {
			return insertBuffer;
		}
		DocumentAdapter document = layer.getDocument();
		int caret = layer.getEditor().getCaretPosition();
		int start = insertStart;
		if (layer.isInInsertMode()) {
			start = caret - (document.getLength() - insertDocumentLength);
		}
		if (start < 0 || start > caret) {
			return new StringBuffer();
		}
		return new StringBuffer(document.getText(start, caret - start));
	}

	/**
	 * Also marks the caret as the start of the text that getInsertBuffer reads.
	 */
	public void setInsertBuffer(StringBuffer insertBuffer) {
		this.insertBuffer = insertBuffer;
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer != null) {
			insertStart = layer.getEditor().getCaretPosition();
			insertDocumentLength = layer.getDocument().getLength();
		}
	}

	/**
	 * True while a colon or search line is typed, a substitution waits for y/n/a/q, or a key is
	 * awaited as the argument of a command (the register after ", the character after f t F T,
	 * the mark after m ' `, the macro after q @, the key after z).
	 */
	public boolean isMappingUnsuitable() {
		return BufferEvaluator.getInstance().isArgumentPending();
	}
}
