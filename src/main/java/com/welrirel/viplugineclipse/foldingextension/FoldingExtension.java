/*
 * Converts offsets between the document model and the on-screen widget of a text viewer whose
 * regions may be folded, using the viewer's ITextViewerExtension5 projection methods. The
 * constructor takes the document from the editor's document provider and keeps the viewer cast to
 * that extension. Every other method goes through that cast field, so construction throws when the
 * viewer is null or lacks the extension. getValidCaretPosition moves an offset that falls in
 * hidden text to the nearest visible range, using the document's line delimiter to step back from
 * a range's end.
 */
package com.welrirel.viplugineclipse.foldingextension;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;

class FoldingExtension implements IFoldingExtension {

	private final ITextEditor _editor;
	private final ITextViewer _viewer;
	private ITextViewerExtension5 _extension;
	private final IDocument _document;

	public FoldingExtension(ITextEditor editor, ITextViewer viewer) throws Exception {
		this._editor = editor;
		this._viewer = viewer;
		this._document = _editor.getDocumentProvider().getDocument(_editor.getEditorInput());
		if (_viewer != null && _viewer instanceof ITextViewerExtension5) {
			_extension = (ITextViewerExtension5)_viewer;
		} else {
			throw new Exception("No Folding Extension enabled!");

		}
	}

	/**
	 * Returns the widget offset for pos when pos is visible. When pos is hidden, the lookup gives
	 * -1, and the method scans the visible model ranges of the whole document. Going forward, it
	 * takes the first range that starts after pos. Going backward, it takes the last range that
	 * starts at or before pos and lands just before that range's trailing delimiter. Example: pos
	 * 50 is hidden and the visible ranges are offset 0 length 40 and offset 60 length 40. Forward
	 * maps model 60; backward, with a one-character delimiter, maps model 39. If no range matches,
	 * -1 comes back.
	 */
	public int getValidCaretPosition(int pos, boolean forward) {
		int newPos = _extension.modelOffset2WidgetOffset(pos);
		if(newPos != -1) {
			return newPos;
		}
		IRegion[] reg = _extension.getCoveredModelRanges(new Region(0, _document.getLength()));
		if(forward) {
			for(int i = 0; i < reg.length; ++i) {
				if(reg[i].getOffset() > pos) {
					return _extension.modelOffset2WidgetOffset(reg[i].getOffset());
				}
			}
		} else {
			for(int i = reg.length-1; i >= 0; --i) {
				if(pos >= reg[i].getOffset()) {
					return _extension.modelOffset2WidgetOffset(reg[i].getOffset() + reg[i].getLength() - getDelimiter().length());
				}
			}
		}

		return newPos;
	}

	/**
	 * Takes the delimiter of the first line, falling back to the first legal delimiter when that
	 * line has none, as in a single-line document, or when the lookup throws.
	 */
	private String getDelimiter() {
		String delim = null;
		try {
			delim = _document.getLineDelimiter(0);
		} catch (BadLocationException e) {
		}
		if(delim == null) {
			delim = _document.getLegalLineDelimiters()[0];
		}
		return delim;
	}

	public int cursorOffset2DocumentOffset(int cursorPosition) {
		return _extension.widgetOffset2ModelOffset(cursorPosition);
	}

	/**
	 * Both ends of the model region are mapped to widget offsets and the result spans from start
	 * to end. Null is returned only when the covered-range query itself returns null.
	 */
	public com.welrirel.viplugineclipse.viimplementation.util.Region model2viewRegion(com.welrirel.viplugineclipse.viimplementation.util.Region region) {
		IRegion[] reg = _extension.getCoveredModelRanges(new Region(region.getOffset(), region.getLength()));
		if(reg != null) {
			int start = _extension.modelOffset2WidgetOffset(region.getOffset());
			int end = _extension.modelOffset2WidgetOffset(region.getOffsetEnd());
			return new com.welrirel.viplugineclipse.viimplementation.util.Region(start, end - start);
		}
		return null;
	}

	public int documentOffset2CursorOffset(int pos) {
		return _extension.modelOffset2WidgetOffset(pos);
	}

	/**
	 * Asks the viewer to unfold whatever hides the given model range so that it becomes visible.
	 */
	public void exposeModelRegion(int pos, int length) {
		_extension.exposeModelRange(new Region(pos, length));
	}
}
