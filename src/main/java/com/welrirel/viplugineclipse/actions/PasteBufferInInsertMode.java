/*
 * While in insert or replace mode, inserts the text of the register named "1" at the caret and
 * moves the caret past it. The same text is appended to the insert buffer, so it is treated as
 * part of the text typed in this insert.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;

import org.eclipse.jface.action.Action;

public class PasteBufferInInsertMode extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.PasteBufferInInsertMode"; //$NON-NLS-1$
	
	public PasteBufferInInsertMode() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		
		if (layer.isInInsertMode() || 
			layer.isInReplaceMode()) {
			
			TextBuffer yankBuffer = YankBufferHandler.getInstance().getBuffer("1"); //$NON-NLS-1$
			
			// Inserts rather than overwrites, because the length to replace is zero, even in
			// replace mode.
			layer.getDocument().replace(layer.getEditor().getCaretPosition(), 0, yankBuffer.getText());
			// The caret is read again after the insert, so it ends just after the pasted text; a
			// 6-character register at offset 10 leaves it at 16.
			layer.getEditor().setCaretPosition(layer.getEditor().getCaretPosition() + yankBuffer.getText().length());
			// Appending here keeps the insert buffer matching what the document received.
			Buffer.getInstance().getInsertBuffer().append(yankBuffer.getText());
		}
	}
}
