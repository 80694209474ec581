package com.welrirel.viplugineclipse.undoextension;

import com.welrirel.viimplementation.interfaces.IUndoManager;
import com.welrirel.viimplementation.preferences.ViPreferenceService;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViPluginPlugin;

import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension6;

/**
 * Class which handles all the undo stuff
 * 
 */
class ViUndoManager implements IUndoManager {

    private final org.eclipse.jface.text.IUndoManager _undoManager;

    private final ITextViewer _viewer;

    private final EditorImplementation _editor;

    private boolean startedCompoundChange = false;

    /**
     * Constructor which initializes the undo manager
     * 
     * @param editor
     *            the editor which is going to be used
     * @param viewer
     *            the viewer which is goin to be used
     */
    public ViUndoManager(final EditorImplementation editor, final ITextViewer viewer) {
        _viewer = viewer;
        _editor = editor;

        int levels = ViPreferenceService.getInstance().getInt("undolevels");

        if (_viewer != null && (_viewer instanceof ITextViewerExtension6)) {
            ViPluginPlugin.getDefault().log("UndoManager = ViUndoManager (ITextViewer6)");

            ITextViewerExtension6 _extension = (ITextViewerExtension6) _viewer;
            _undoManager = _extension.getUndoManager();
            _undoManager.setMaximalUndoLevel(levels);

        } else {
            // viewer has no undo manager of its own, so install a default one
            ViPluginPlugin.getDefault().log("UndoManager = ViUndoManager / DefaultUndoManager");
            _undoManager = new DefaultUndoManager(levels);
            viewer.setUndoManager(_undoManager);
            _undoManager.connect(_viewer);
        }
    }

    /**
     *{@inheritDoc}
     */
    public void redo() {

        _editor.callAction("REDO");
        _editor.setCaretPosition(_editor.getSelection().getOffset());
    }

    /**
     *{@inheritDoc}
     */
    public void undo() {

        _editor.callAction("UNDO");
        _editor.setCaretPosition(_editor.getSelection().getOffset());
    }

    /**
     *{@inheritDoc}
     */
    public void beginCompoundChange() {

        if (!startedCompoundChange) {
            startedCompoundChange = true;
            _undoManager.beginCompoundChange();
        }
    }

    /**
     *{@inheritDoc}
     */
    public void endCompoundChange() {

        if (startedCompoundChange) {
            startedCompoundChange = false;
            _undoManager.endCompoundChange();
        }
    }

    /**
     *{@inheritDoc}
     */
    public boolean canUndo() {

        return _undoManager.undoable();
    }

    /**
     *{@inheritDoc}
     */
    public void setUndoLevels(final int levels) {

        _undoManager.setMaximalUndoLevel(levels);
    }

}
