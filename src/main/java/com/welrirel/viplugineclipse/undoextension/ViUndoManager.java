/*
 * Adapts the editor's undo interface onto a JFace undo manager, reusing the one the viewer already
 * owns when the viewer offers it, and otherwise creating and connecting a DefaultUndoManager. In
 * both cases the limit comes from the "undolevels" preference. After undo or redo, the caret goes
 * to the offset of the last document event of the current layer. A flag makes begin and end calls
 * for compound changes non-nesting.
 */
package com.welrirel.viplugineclipse.undoextension;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;

import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension6;

class ViUndoManager implements IUndoManager {
    private final org.eclipse.jface.text.IUndoManager _undoManager;
    private final ITextViewer _viewer;
    private final EditorImplementation _editor;

    /**
     * This is true between a forwarded beginCompoundChange and its matching end. For example, the
     * sequence begin, begin, end reaches the JFace manager as one begin and one end, and an end
     * that has no open begin is dropped.
     */
    private boolean startedCompoundChange = false;

    public ViUndoManager(final EditorImplementation editor, final ITextViewer viewer) {
        _viewer = viewer;
        _editor = editor;
        final int levels = PreferenceService.getInstance().getInt("undolevels");
        // When the viewer already owns an undo manager, only its level limit is changed and
        // nothing is installed or connected, so the history it already holds is kept.
        if (_viewer != null && _viewer instanceof ITextViewerExtension6) {
            Activator.getDefault().debug("UndoManager = ViUndoManager (ITextViewerExtension6)");
            _undoManager = ((ITextViewerExtension6) _viewer).getUndoManager();
            _undoManager.setMaximalUndoLevel(levels);
        } else {
            Activator.getDefault().debug("UndoManager = ViUndoManager / DefaultUndoManager");
            _undoManager = new DefaultUndoManager(levels);
            viewer.setUndoManager(_undoManager);
            _undoManager.connect(_viewer);
        }

    }

    public void redo() {
        _editor.callAction("REDO");
        // After the editor's "REDO" action, the offset of the document's last recorded event gives
        // the caret its place. When there is no such event, the caret is left where the action put
        // it.
        final DocumentEvent lastEvent = ViLayerManager.getInstance().getCurrentLayer().getDocument().getLastEvent();
        if (lastEvent != null) {
            _editor.setCaretPosition(lastEvent.getOffset());
        }
    }

    public void undo() {
        _editor.callAction("UNDO");
        // The same placement as in redo: the caret goes to the offset of the last document event
        // that follows the "UNDO" action, if one exists.
        final DocumentEvent lastEvent = ViLayerManager.getInstance().getCurrentLayer().getDocument().getLastEvent();
        if (lastEvent != null) {
            _editor.setCaretPosition(lastEvent.getOffset());
        }
    }

    public void beginCompoundChange() {
        if (!startedCompoundChange) {
            startedCompoundChange = true;
            _undoManager.beginCompoundChange();
        }
    }

    public void endCompoundChange() {
        if (startedCompoundChange) {
            startedCompoundChange = false;
            _undoManager.endCompoundChange();
        }
    }

    public boolean canUndo() {
        return _undoManager.undoable();
    }

    public void setUndoLevels(final int levels) {
        _undoManager.setMaximalUndoLevel(levels);
    }
}
