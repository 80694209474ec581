package com.welrirel.viplugineclipse;

import com.welrirel.viimplementation.interfaces.AbstractDocumentAdapter;
import com.welrirel.viimplementation.layer.ViLayer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

public class DocumentAdapter extends AbstractDocumentAdapter implements IDocumentListener {

    private IDocument _document;
    private ViLayer _layer;
    private final boolean _isEditable;

    public DocumentAdapter(IDocument document, boolean isEditable) 
    {
        _document = document;
        _document.addDocumentListener(this);
        _isEditable = isEditable;
    }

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

    public void replaceText(int offset, int length, String newText) 
    {	
        try {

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
        _layer.updateDocument();
    }

    public void setLayer(ViLayer viLayer) {
        _layer = viLayer;
    }

    public void unregister() {
        _document.removeDocumentListener(this);
    }
}
