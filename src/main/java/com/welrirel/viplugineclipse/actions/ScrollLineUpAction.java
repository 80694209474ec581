package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

import org.eclipse.jface.action.Action;

/**
 * Scrolls the view up one line through the Eclipse text action, then adjusts the caret.
 */
public class ScrollLineUpAction extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.ScrollLineUp"; //$NON-NLS-1$
	
	public ScrollLineUpAction() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return; 
		}
		
		EditorImplementation editor = layer.getEditor();
		
		// The view scrolls first; the caret is placed afterwards from the new bottom index.
		editor.callAction("org.eclipse.ui.edit.text.scroll.lineUp"); //$NON-NLS-1$
		
		if (!editor.isCursorInView()) {		
			//need to move cursor along with scroll
			Line line = layer.getDocument().getLine(editor.getBottomIndex());
			// The caret goes to the start of the line at the bottom index.
			editor.setCaretPosition(line.getOffset());
		}
	}
}
