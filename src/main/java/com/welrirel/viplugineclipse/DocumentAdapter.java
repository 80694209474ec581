/*
 * Wraps a JFace document for the vi layer and listens to it from construction until unregister is
 * called, recording the most recent change event. Reads and edits go straight to the document. A
 * bad location is printed and answered with null, 0 or no change instead of an exception, and line
 * lookups clamp their input into range first.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;

/**
 * The vi layer's view of an editor's document: text, lines by 0-based index, and edits, which are
 * made only when the editor is editable.
 */
public class DocumentAdapter implements IDocumentListener {

    private IDocument _document;
    private ViLayer _layer;
    private final boolean _isEditable;
    /**
     * Null until the document reports its first change after this adapter was constructed.
     */
    private DocumentEvent _lastEvent = null;

    public DocumentAdapter(IDocument document, boolean isEditable) 
    {
        _document = document;
        // The adapter stays registered on the document until unregister removes it.
        _document.addDocumentListener(this);
        _isEditable = isEditable;
    }

    /**
     * Returns null when offset and length fall outside the document.
     */
    public String getText(int offset, int length) 
    {
        try {

            return _document.get(offset, length);

        } catch (BadLocationException e) {

            e.printStackTrace();
        }

        return null;
    }

    public int getLength() {
        return _document.getLength();
    }

    public void replace(int offset, int length, String newText) 
    {	
        try {

            // On a read-only editor the call returns without changing anything and without any
            // signal to the caller.
            if(_isEditable)
                _document.replace(offset, length, newText);

        } catch (BadLocationException e) {

            e.printStackTrace();
        }
    }

    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    public void  documentChanged(DocumentEvent event) 
    {
        _lastEvent = event;
    }

    public DocumentEvent getLastEvent() {
        return _lastEvent;
    }

    public IDocument getDocument() {
        return _document;
    }

    public String get() {
        return _document.get();
    }

    /**
     * Returns the character with value 0 for an offset outside the document.
     */
    public char getCharAt(int offset) {
        try {
            return _document.getChar(offset);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isEmpty() {
        return _document.getLength() == 0;
    }

    public int getNumberOfLines() {
        return _document.getNumberOfLines();
    }

    /**
     * Offsets outside the document count as the last line.
     */
    public int getLinePosOfOffset(int offset) {
        try {
            return _document.getLineOfOffset(Math.max(0, Math.min(offset, _document.getLength())));
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Line getLineOfOffset(int offset) {
        return getLine(getLinePosOfOffset(offset));
    }

    /**
     * lineNo counts from 0, one outside the document counting as the nearest line; the line's
     * length includes its delimiter.
     */
    public Line getLine(int lineNo) {
        // For a three-line document, lineNo 10 becomes 2 and -1 becomes 0.
        lineNo = Math.max(0, Math.min(lineNo, getNumberOfLines() - 1));
        try {
            IRegion info = _document.getLineInformation(lineNo);
            String delimiter = _document.getLineDelimiter(lineNo);
            int delimiterLength = delimiter == null ? 0 : delimiter.length();
            // For a line "abc" ended by a newline, region length 3 plus delimiter length 1 gives
            // 4; a last line without a delimiter keeps length 3 and a null delimiter.
            return new Line(info.getOffset(), info.getLength() + delimiterLength, delimiter);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setLayer(ViLayer viLayer) {
        _layer = viLayer;
    }

    public void unregister() {
        _document.removeDocumentListener(this);
    }
}
