/*
 * Carries one editor's parts to a ViLayer. The editor and document are fixed when the object is
 * built. The status line manager, undo manager, caret and bookmark handler start as null, and
 * their getters return null until the matching setter runs. Setters replace the held reference and
 * may be called again.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.BookMarkHandler;
import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IViStatusLineManager;

/**
 * The parts of one editor that a ViLayer is built from.
 */
public class LayerInformation {

	private final EditorImplementation editor;
	private final DocumentAdapter document;
	private IViStatusLineManager statusLineManager;
	private IUndoManager undoManager;
	/**
	 * Kept as the given reference, not a copy.
	 */
	private ViCaret caret;
	private BookMarkHandler bookmark;

	/**
	 * Only the editor and document are given here, and neither is checked for null.
	 */
	public LayerInformation(EditorImplementation editor, DocumentAdapter document) {
		this.editor = editor;
		this.document = document;
	}

	public EditorImplementation getEditor() {
		return editor;
	}

	public DocumentAdapter getDocument() {
		return document;
	}

	public IViStatusLineManager getStatusLineManager() {
		return statusLineManager;
	}

	public void setStatusLineManager(IViStatusLineManager statusLineManager) {
		this.statusLineManager = statusLineManager;
	}

	public IUndoManager getUndoManager() {
		return undoManager;
	}

	public void setUndoManager(IUndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public ViCaret getCaret() {
		return caret;
	}

	public void setCaret(ViCaret caret) {
		this.caret = caret;
	}

	public BookMarkHandler getBookmark() {
		return bookmark;
	}

	public void setBookmark(BookMarkHandler bookmark) {
		this.bookmark = bookmark;
	}
}
