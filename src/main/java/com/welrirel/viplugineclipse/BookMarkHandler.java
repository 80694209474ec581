/*
 * Keeps named marks for one editor and moves the caret to them. For a workspace file, add creates
 * a bookmark marker whose message is the name and whose start and end are the caret. For any other
 * input, add registers a Position with the document instead. getPosition looks in the in-memory
 * map first, then at the marker, preferring the offset the open editor tracks. goTo and remove
 * work from these two stores.
 */
package com.welrirel.viplugineclipse;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * vi's marks for one editor. A file in the workspace keeps them as bookmark markers; any other
 * input keeps them as positions in the document. Both follow edits.
 */
public class BookMarkHandler {
    private final ITextEditor _editor;
    private final EditorImplementation _editorWrapper;
    /**
     * Positions for inputs that are not workspace files. Each entry is also registered with the
     * document, so its offset shifts with edits until remove unregisters it.
     */
    private final Map<String, Position> _positions = new HashMap<String, Position>();

    public BookMarkHandler(final ITextEditor editor, final EditorImplementation editorWrapper)
    {
        _editor= editor;
        _editorWrapper = editorWrapper;
    }

    public void add(String name) {

        try {
            final IEditorInput editorInput= _editor.getEditorInput();

            if (! (editorInput instanceof IFileEditorInput)) {
                // Removing first unregisters any earlier Position under this name, so the document
                // does not keep updating one the map no longer holds.
                remove(name);
                Position position = new Position(_editorWrapper.getCaretPosition());
                getDocument().addPosition(position);
                _positions.put(name, position);
                return;
            }	

            final IFileEditorInput fileEditorInput= (IFileEditorInput) editorInput;
            final IFile file= fileEditorInput.getFile();

            // Setting a mark again replaces it: the first bookmark with this message is deleted
            // before the new one is created.
            IMarker marker= getMarker(name);
            if(marker != null) {
                marker.delete();
            }

            HashMap<String, Object> markerAttributes= new HashMap<String, Object>();
            MarkerUtilities.setMessage(markerAttributes, name);
            // Start and end are both the caret, so the marker covers no characters; a caret at 120
            // gives CHAR_START = CHAR_END = 120.
            MarkerUtilities.setCharStart(markerAttributes, _editorWrapper.getCaretPosition());
            MarkerUtilities.setCharEnd(markerAttributes, _editorWrapper.getCaretPosition());

            MarkerUtilities.createMarker(file, markerAttributes, IMarker.BOOKMARK);

        } catch (CoreException e) {

            // A failure is only printed, and the mark stays unset or keeps its old state.
            e.printStackTrace();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the mark's document offset, or -1 when there is no such mark (or its text was
     * deleted).
     */
    public int getPosition(String name) {

        Position position = _positions.get(name);
        if (position != null) {
            return position.isDeleted() ? -1 : position.getOffset();
        }

        IMarker marker = getMarker(name);

        if(marker == null) {
            return -1;
        } else {
            // The open editor's annotation model has the marker's position after unsaved edits.
            IAnnotationModel model = _editor.getDocumentProvider().getAnnotationModel(_editor.getEditorInput());
            if (model instanceof AbstractMarkerAnnotationModel) {
                position = ((AbstractMarkerAnnotationModel) model).getMarkerPosition(marker);
                if (position != null) {
                    return position.getOffset();
                }
            }
            // When the annotation model tracks no position for the marker, its saved start is
            // used, or -1 if the attribute is absent.
            return marker.getAttribute(IMarker.CHAR_START, -1);			
        }
    }

    /**
     * Moves the caret to the mark: type 0 to the first non-blank of its line ('x), any other type
     * to its exact position (`x). Nothing happens when the mark does not exist.
     */
    public void goTo(String name, int type) 
    {
        int offset = getPosition(name);

        if(offset < 0) {
            return;
        }

        if (type == 0) {
            try {
                IDocument document = getDocument();
                // Example for type 0: on a line "    foo" starting at 40, a mark at 45 resets
                // offset to 40, and the loop skips four blanks to 44. The region excludes the
                // delimiter, so a line of only blanks leaves the caret at its end.
                IRegion line = document.getLineInformationOfOffset(offset);
                offset = line.getOffset();
                while (offset < line.getOffset() + line.getLength() && Character.isWhitespace(document.getChar(offset))) {
                    offset++;
                }
            } catch (BadLocationException e) {
                // On failure offset keeps the value it had reached, and the caret is still moved
                // there.
                e.printStackTrace();
            }
        }
        _editorWrapper.setCaretPosition(offset);
    }

    public void remove(String name) { 

        Position position = _positions.remove(name);
        if (position != null) {
            getDocument().removePosition(position);
        }

        // An input that is not a workspace file has no markers, so nothing else needs removing.
        final IEditorInput editorInput= _editor.getEditorInput();

        if (!(editorInput instanceof IFileEditorInput)) {
            return;
        }

        IMarker marker = getMarker(name);
        if(marker != null) {
            try {
                marker.delete();
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    private IDocument getDocument()
    {
        return _editor.getDocumentProvider().getDocument(_editor.getEditorInput());
    }

    private IMarker getMarker(String name) 
    {
        final IEditorInput editorInput= _editor.getEditorInput();

        if (! (editorInput instanceof IFileEditorInput))
            return null;

        final IFileEditorInput fileEditorInput= (IFileEditorInput) editorInput;
        final IFile file= fileEditorInput.getFile();

        try {
            // DEPTH_INFINITE searches the file and all its members, and any bookmark with a
            // matching message counts, not only ones made here.
            IMarker[] markers = file.findMarkers(IMarker.BOOKMARK,true, IResource.DEPTH_INFINITE);

            for(int i = 0; i < markers.length; i++) {
                IMarker marker = markers[i];
                // A bookmark without a message reads as "--", so it matches only a mark of that
                // name.
                if(marker.getAttribute("message", "--").equals(name)) {
                    return marker;
                }
            }

            return null;

        } catch (CoreException e) {
            e.printStackTrace();
        }

        return null;
    }
}
