package com.welrirel.viplugineclipse;

import com.welrirel.viimplementation.interfaces.IEditorManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;

public class EditorManager implements IEditorManager {

    private IWorkbenchWindow _window;

    public EditorManager(final IWorkbenchWindow window)
    {
        _window = window;
    }

    public void next() 
    {
        IEditorReference[] references = _window.getActivePage().getEditorReferences();			
        IEditorPart currentEditor = _window.getActivePage().getActiveEditor();

        for(int i=0; i < references.length; i++) {
            if(references[i].getPart(false) == currentEditor) {
                int id =i+1;
                if(i == references.length-1) {
                    id = 0;
                }

                _window.getActivePage().activate(references[id].getPart(true));
                break;
            }
        }
    }

    public void previous() 
    {
        IEditorReference[] references = _window.getActivePage().getEditorReferences();			
        IEditorPart currentEditor = _window.getActivePage().getActiveEditor();

        for(int i=0; i < references.length; i++) {
            if(references[i].getEditor(false) == currentEditor) {
                int id =i-1;
                if(i == 0) {
                    id = references.length-1;
                }
                _window.getActivePage().activate(references[id].getPart(true));
                break;
            }
        }		
    }

    public void saveAll() 
    {
        IEditorReference[] references =_window.getActivePage().getEditorReferences();			
        for(int i=0; i < references.length; i++) {			
            IEditorPart part = references[i].getEditor(false);
            if(part != null) {
                IProgressMonitor pm = part.getEditorSite()
                .getActionBars().getStatusLineManager().getProgressMonitor();
                part.doSave(pm);
            }
        }
    }

    public void gotoEditor(int id) 
    {
        IEditorReference[] references =_window.getActivePage().getEditorReferences();

        // id is 1-based
        if(id > 0 && id <= references.length) {
            _window.getActivePage().activate(references[id-1].getPart(true));			
        }
    }
}
