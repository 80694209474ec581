package com.welrirel.viplugineclipse;

import com.welrirel.viimplementation.interfaces.IBookmark;
import com.welrirel.viimplementation.interfaces.IEditor;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerUtilities;

public class BookMarkImplementation implements IBookmark {
    private final ITextEditor _editor;
    private final IEditor _editorWrapper;

    public BookMarkImplementation(final ITextEditor editor, final IEditor editorWrapper)
    {
        _editor= editor;
        _editorWrapper = editorWrapper;
    }

    public void add(String name) {

        try {
            final IEditorInput editorInput= _editor.getEditorInput();

            if (! (editorInput instanceof IFileEditorInput)) {
                return;
            }	

            final IFileEditorInput fileEditorInput= (IFileEditorInput) editorInput;
            final IFile file= fileEditorInput.getFile();

            IMarker marker= getMarker(name);
            if(marker != null) {
                marker.delete();
            }

            HashMap markerAttributes= new HashMap();
            MarkerUtilities.setMessage(markerAttributes, name);
            MarkerUtilities.setCharStart(markerAttributes, _editorWrapper.getCaretPosition());
            MarkerUtilities.setCharEnd(markerAttributes, _editorWrapper.getCaretPosition());

            MarkerUtilities.createMarker(file, markerAttributes, IMarker.BOOKMARK);

        } catch (CoreException e) {

            e.printStackTrace();
        }
    }

    public int getPosition(String name) {

        IMarker marker = getMarker(name);

        if(marker == null) {
            return 0;
        } else {
            return marker.getAttribute(IMarker.CHAR_START, 0);			
        }
    }

    public void goTo(String name, int type) 
    {
        IMarker marker = getMarker(name);

        if(marker == null) {
            return;
        }

        final IWorkbenchPage page= _editor.getSite().getPage();

        try {
            IDE.openEditor(page, marker, OpenStrategy.activateOnOpen());
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    public void remove(String name) { 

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

    private IMarker getMarker(String name) 
    {
        final IEditorInput editorInput= _editor.getEditorInput();

        if (! (editorInput instanceof IFileEditorInput))
            return null;

        final IFileEditorInput fileEditorInput= (IFileEditorInput) editorInput;
        final IFile file= fileEditorInput.getFile();

        try {
            IMarker[] markers = file.findMarkers(IMarker.BOOKMARK,true, IResource.DEPTH_INFINITE);

            for(int i = 0; i < markers.length; i++) {
                IMarker marker = markers[i];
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
