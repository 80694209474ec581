/*
 * Scrolls the view down one line through the editor's lineDown action. If the caret then lies
 * outside the visible area, it is put at the start of the line now at the top of the view.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

import org.eclipse.jface.action.Action;

public class ScrollLineDownAction extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.ScrollLineDown"; //$NON-NLS-1$
	
	public ScrollLineDownAction() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return; 
		}
		
		EditorImplementation editor = layer.getEditor();

		// The scroll moves only the view, so the caret has to be checked afterwards.
		editor.callAction("org.eclipse.ui.edit.text.scroll.lineDown"); //$NON-NLS-1$
		
		if (!editor.isCursorInView()) {		
			//need to move cursor along with scroll
			int topIndex = editor.getTopIndex();
			// topIndex is the first visible line, so the caret lands on the first column of that
			// line.
			Line line = layer.getDocument().getLine(topIndex);
			editor.setCaretPosition(line.getOffset());
		}
	}
}
