/*
 * Subtracts one from the integer at or after the caret on the caret's line, edits it in place, and
 * records the edit in any macro being recorded. The current layer supplies the document and caret.
 * TextUtils picks where in the line text the search for a signed number begins.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Macro;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;

public class DecrementNumberAction extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.DecrementNumber"; //$NON-NLS-1$
	
	public DecrementNumberAction() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if(layer != null) {
			DocumentAdapter document = layer.getDocument();
			int pos = layer.getEditor().getCaretPosition();
			Line line = document.getLineOfOffset(pos);

			// A caret at or past the end of the line has no character under it, so nothing
			// changes; an empty line is covered too.
			if (pos >= line.getOffsetEnd()) {
				return;
			}
			
			String text = document.getText(line.getOffset(), line.getLength());
			// The caret offset is made relative to the line, because the search runs over the line
			// text alone.
			int start = TextUtils.getStartOfNumber(text, pos - line.getOffset());
			
			Pattern pattern = Pattern.compile("-?\\d+"); //$NON-NLS-1$
			Matcher matcher = pattern.matcher(text);
			// Finds the first optionally negative run of digits at or after start; with none, the
			// document is untouched. Example: in "x = 41;" with the caret on '4', the match is
			// "41" at index 4 and becomes "40".
			if (matcher.find(start)) {
				String nextNumber = matcher.group();
				// BigInteger keeps numbers of any length exact. The result may differ in length
				// from the match, as "0" becoming "-1" does, so the old length is passed to
				// replace.
				BigInteger decrementedNumber = new BigInteger(nextNumber).subtract(BigInteger.ONE);
				document.replace(line.getOffset() + matcher.start(), nextNumber.length(), String.valueOf(decrementedNumber));
				// Leaves the caret on the first character of the new number, including any minus
				// sign.
				layer.getEditor().setCaretPosition(line.getOffset() + matcher.start());
				
				Macro macro = BufferEvaluator.getInstance().getMacro();
				if (macro != null)
				{
					// Adds an 'x' key event to the macro being recorded, if any, so the edit is
					// part of the recording.
					macro.add(new ViKeyEvent('x', 0, 1));
				}
			}
		}
	}
}
