package com.welrirel.viplugineclipse.foldingextension;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Maps between document offsets and widget offsets of an ITextViewerExtension5 viewer, which
 * differ wherever regions are folded.
 */
class FoldingExtension implements IFoldingExtension {

    private ITextEditor _editor;

    private ITextViewer _viewer;

    private ITextViewerExtension5 _extension;

    private IDocument _document;

    public FoldingExtension(ITextEditor editor, ITextViewer viewer) throws Exception
    {
        this._editor = editor;
        this._viewer = viewer;
        this._document = _editor.getDocumentProvider().getDocument(
                            _editor.getEditorInput()
                        );
        // Other viewers are rejected with an exception, and the factory then falls back to
        // NullFoldingExtension.
        if(_viewer != null && _viewer instanceof ITextViewerExtension5) {
            _extension = (ITextViewerExtension5) _viewer;
        } else {
            throw new Exception("No Folding Extension enabled!");
        }
    }

    public int getValidCaretPosition(int pos, boolean forward) {
        int newPos = _extension.modelOffset2WidgetOffset(pos);
        // -1 means pos lies inside a collapsed region and has no widget offset.
        if(newPos != -1) {
            return newPos;
        }
        IRegion[] reg = _extension.getCoveredModelRanges(
                            new Region(0, _document.getLength())
                        );
        // Forward jumps to the start of the first visible range after pos. Backward jumps to the
        // end of the last visible range starting at or before pos, less one line delimiter so the
        // caret lands before the line break.
        if(forward) {
            for(int i = 0; i < reg.length; i++) {
                if(reg[i].getOffset() > pos) {
                    return _extension.modelOffset2WidgetOffset(
                            reg[i].getOffset()
                        );
                }
            }
        } else {
            for(int i = reg.length - 1; i >= 0; i--) {
                if(pos >= reg[i].getOffset()) {
                    return _extension.modelOffset2WidgetOffset(
                            reg[i].getOffset()
                            + reg[i].getLength()
                            - this.getDelimiter().length()
                        );
                }
            }
        }
        // Still -1 when no visible range lies in the search direction.
        return newPos;
    }

    private String getDelimiter() {
        String delim = null;
        try {
            delim = _document.getLineDelimiter(0);
        } catch (BadLocationException e) {}
        if(delim == null) {
            delim = _document.getLegalLineDelimiters()[0];
        }
        return delim;
    }

    public int cursorOffset2DocumentOffset(int cursorPosition) {
        return _extension.widgetOffset2ModelOffset(cursorPosition);
    }

    public com.welrirel.viimplementation.util.Region model2viewRegion(com.welrirel.viimplementation.util.Region region) {
        IRegion[] reg = _extension.getCoveredModelRanges(
                new Region(region.getOffset(), region.getLength())
                );
        // Only the start and end offsets are mapped. Either one maps to -1 if it lies in a folded
        // region.
        if(reg!=null) {
            int start = _extension.modelOffset2WidgetOffset(region.getOffset());
            int end = _extension.modelOffset2WidgetOffset(region.getOffsetEnd());
            return new com.welrirel.viimplementation.util.Region(start, end - start);
        } else {
            return null;
        }
    }
}
