/*
 * Wraps one text editor, its viewer and the viewer's StyledText widget behind the operations the
 * vi layer needs: caret moves, selections, clipboard, search highlighting, action dispatch and
 * line movement. Document offsets and widget offsets can differ when text is folded, so most
 * position methods pass through the folding extension in one direction or the other before
 * touching the widget. The constructor registers the plugin's editor actions under fixed ids and
 * makes this object the widget's mouse listener, so a click re-records the current layer's
 * cursor-in-line position. A little state lives here: the last highlighted search regions and the
 * last block-selection end offset.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation;
import com.welrirel.viplugineclipse.actions.CycleEditorsAction;
import com.welrirel.viplugineclipse.actions.DecrementNumberAction;
import com.welrirel.viplugineclipse.actions.EraseBackOneWord;
import com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation;
import com.welrirel.viplugineclipse.actions.HalfPageUpAction;
import com.welrirel.viplugineclipse.actions.IncrementNumberAction;
import com.welrirel.viplugineclipse.actions.PageDownAction;
import com.welrirel.viplugineclipse.actions.PageUpAction;
import com.welrirel.viplugineclipse.actions.PasteBufferInInsertMode;
import com.welrirel.viplugineclipse.actions.PasteToSearchCommand;
import com.welrirel.viplugineclipse.actions.ScrollLineDownAction;
import com.welrirel.viplugineclipse.actions.ScrollLineUpAction;
import com.welrirel.viplugineclipse.actions.SwitchToCommandMode;
import com.welrirel.viplugineclipse.actions.SwitchToVisualBlockMode;
import com.welrirel.viplugineclipse.foldingextension.FoldingExtensionFactory;
import com.welrirel.viplugineclipse.foldingextension.IFoldingExtension;
import com.welrirel.viplugineclipse.preferences.PreferenceHelper;
import com.welrirel.viplugineclipse.utils.ActionUtils;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditorImplementation implements MouseListener {

	private final ITextEditor editor;
	private final ITextViewer viewer;
	/**
	 * Translates between document (model) offsets and widget (view) offsets and opens folds;
	 * chosen by the factory for this particular editor and viewer.
	 */
	private final IFoldingExtension foldingExtension;
	private final StyledText styledText;
	
	/**
	 * Regions last passed to highlightSearchRegions; resetHighlighting uses its emptiness to skip
	 * a repaint when nothing is highlighted.
	 */
	private Vector<Region> lastSearchHighlightingRegions = new Vector<Region>();
	/**
	 * Document end offset last passed to setVisualSelection while the widget was in block
	 * selection mode; stays 0 until that happens.
	 */
	private int blockSelectionEndpoint = 0;


	public EditorImplementation(ITextEditor editor, ITextViewer viewer) {
		this.editor = editor;
		this.viewer = viewer;	
		styledText = viewer.getTextWidget();
		foldingExtension = FoldingExtensionFactory.getFoldingExtension(editor, viewer);
		
		
		// Each action is registered under its fully qualified id, so the editor returns it by that
		// id through getAction; doing it in the constructor gives every wrapped editor the same
		// set.
		editor.setAction("com.welrirel.viplugineclipse.actions.SwitchToCommandMode",new SwitchToCommandMode());
		editor.setAction("com.welrirel.viplugineclipse.actions.EraseBackOneWord",new EraseBackOneWord());
		editor.setAction("com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation",new EraseOneLevelOfIndentation());
		editor.setAction("com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation",new AddOneLevelOfIndentation());
		editor.setAction("com.welrirel.viplugineclipse.actions.PasteBufferInInsertMode",new PasteBufferInInsertMode());
		editor.setAction("com.welrirel.viplugineclipse.actions.HalfPageUp",new HalfPageUpAction());
		editor.setAction("com.welrirel.viplugineclipse.actions.PageUp",new PageUpAction());
		editor.setAction("com.welrirel.viplugineclipse.actions.PageDown",new PageDownAction());
		editor.setAction("com.welrirel.viplugineclipse.actions.ScrollLineUp",new ScrollLineUpAction());
		editor.setAction("com.welrirel.viplugineclipse.actions.ScrollLineDown",new ScrollLineDownAction());
		editor.setAction("com.welrirel.viplugineclipse.actions.CycleEditors",new CycleEditorsAction());
		editor.setAction("com.welrirel.viplugineclipse.actions.SwitchToVisualBlockMode",new SwitchToVisualBlockMode());
		editor.setAction("com.welrirel.viplugineclipse.actions.IncrementNumber",new IncrementNumberAction());
		editor.setAction("com.welrirel.viplugineclipse.actions.DecrementNumber",new DecrementNumberAction());
		editor.setAction("com.welrirel.viplugineclipse.actions.PasteToSearchCommand",new PasteToSearchCommand());
		
		
		// This class never removes the listener, which is why mouseDown checks for a current
		// layer.
		styledText.addMouseListener(this);
	}


	/**
	 * Takes a document offset. The direction of travel, forward when pos lies past the current
	 * caret, lets the folding extension pick a valid widget offset; showSelection then scrolls it
	 * into view. Does nothing when pos equals the current caret position.
	 */
	public void setCaretPosition(int pos) {
		int currentPos = getCaretPosition();
		if(pos != currentPos) {
			boolean forward = currentPos < pos;
			int validPos = foldingExtension.getValidCaretPosition(pos, forward);
			styledText.setCaretOffset(validPos);
			styledText.showSelection();
		}
	}
	
	/**
	 * Opens any fold covering the one character at pos before moving, so the target is visible
	 * when setCaretPosition maps it.
	 */
	public void setCaretPositionAndOpenFoldIfNecessary(int pos) {
		int currentPos = getCaretPosition();
		if(pos != currentPos) {
			foldingExtension.exposeModelRegion(pos, 1);
			setCaretPosition(pos);
		}
	}


	/**
	 * Returns a document offset; when the folding extension cannot map the widget caret it returns
	 * -1 and the raw widget offset is returned instead.
	 */
	public int getCaretPosition() {
		int pos = foldingExtension.cursorOffset2DocumentOffset(styledText.getCaretOffset());
		if(pos == -1)
			return styledText.getCaretOffset();
		else
			return pos;
	}


	/**
	 * Closes without saving when forced (the :q! case) or when the editor needs no save on close;
	 * otherwise shows a dialog and leaves the editor open. Any exception is printed and swallowed.
	 */
	public void quit(boolean forceClose)  {
		try {
			if(forceClose || !editor.isSaveOnCloseNeeded()) {
				editor.close(false);
			} else {
				MessageDialog.openInformation(editor.getSite().getWorkbenchWindow().getShell(), "Can't close buffer", "There are unsaved changes. To override use :q!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Goes through callAction, which runs the editor's standard save action only if it is enabled.
	 */
	public void save() {
		callAction("SAVE");
	}


	public int getTopIndex() {
		return viewer.getTopIndex(); 
	}

	public int getBottomIndex() {
		return viewer.getBottomIndex();
	}

	/**
	 * Copies the document text of the region (document offsets) to the system clipboard as plain
	 * text, using a Clipboard created for this call. A region outside the document raises
	 * BadLocationException, which is printed, and nothing is copied.
	 */
	public void copySelectionToClipboard(Region region) {
		try {
			Clipboard clipboard = new Clipboard(Display.getDefault());

			String contents = viewer.getDocument().get(region.getOffset(), region.getLength());
			// errors while setting the clipboard contents are ignored
			try {
				clipboard.setContents(new Object[]{contents}, new Transfer[]{TextTransfer.getInstance()});
			} catch (SWTError e) {}
			clipboard.dispose();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public void setVisualSelection(int start, int end) {		
		// map the document offsets to offsets in styledText
		int widgetOffsetStart = foldingExtension.documentOffset2CursorOffset(start);
		int widgetOffsetEnd = foldingExtension.documentOffset2CursorOffset(end);
		// In block mode the document end is kept so getBlockSelectionEndPoint can report it later.
		if(styledText.getBlockSelection())
			blockSelectionEndpoint = end;
		styledText.setSelection(widgetOffsetStart, widgetOffsetEnd);
	}
	
	/**
	 * Offset and length come from the editor's selection provider, so they are document offsets;
	 * the cast requires the provider to return an ITextSelection.
	 */
	public Region getVisualSelection() {
		ITextSelection sel = (ITextSelection)editor.getSelectionProvider().getSelection();		
		return new Region(sel.getOffset(), sel.getLength());
	}


	/**
	 * getSelectionRanges returns a flat array of offset/length pairs, one pair per selected range;
	 * for example [10, 3, 25, 3] yields regions (10,3) and (25,3). These are widget offsets, not
	 * document offsets.
	 */
	public Vector<Region> getBlockSelections() {
		Vector<Region> regions = new Vector<Region>();
		int[] selectionRanges = styledText.getSelectionRanges();
		for (int i=0; i < selectionRanges.length; i+=2) {
			regions.add(new Region(selectionRanges[i], selectionRanges[i+1])); 
		}
		return regions;
	}

	public void revertToSaved() {
		editor.doRevertToSaved();
	}

	/**
	 * line is the zero-based index of the line placed at the top of the viewport.
	 */
	public void scrollToLine(int line) {
		viewer.setTopIndex(line);
	}


	/**
	 * Stores the regions so later resets know something is highlighted, then maps each region to
	 * widget coordinates and paints it with the highlighting colors from the preferences. A region
	 * the folding extension cannot map (null) is skipped. The style ranges stay on the widget
	 * until the viewer's presentation is rebuilt.
	 */
	public void highlightSearchRegions(Vector<Region> regions) {
		lastSearchHighlightingRegions = regions;
		for (int i=0; i<regions.size(); i++) { 
			Region region = regions.get(i); 
			// open folds around the match before mapping it to the view
			foldingExtension.exposeModelRegion(region.getOffset(), 1);
			region = foldingExtension.model2viewRegion(region);
			if(region!=null) {
				StyleRange style = new StyleRange(region.getOffset(), region.getLength(), PreferenceHelper.getColor("foreground_highlighting"), PreferenceHelper.getColor("background_highlighting"));
				styledText.setStyleRange(style);					
			}				
		}
	}

	/**
	 * Invalidating the text presentation makes the viewer rebuild its styles, which drops the
	 * style ranges set by highlightSearchRegions; skipped when nothing is recorded.
	 */
	public void resetHighlighting() {
		if(lastSearchHighlightingRegions.size() != 0) { 
			lastSearchHighlightingRegions = new Vector<Region>();
			viewer.invalidateTextPresentation();
		}
	}


	/**
	 * Same as resetHighlighting, but repaints even when no regions are recorded.
	 */
	public void clearHighlighting() {
		lastSearchHighlightingRegions = new Vector<Region>();
		viewer.invalidateTextPresentation();
	}

	/**
	 * Maps the vi layer's symbolic ids to editor actions or command handlers. Ids handled by a
	 * command handler, and FOLD_OPEN_ALL, return true at once. An id mapped to an editor action
	 * returns true whether or not the action was enabled and ran. Any other id, or a mapped action
	 * the editor lacks, is passed on as a command id to callHandlerAction and the method returns
	 * false.
	 */
	public boolean callAction(String actionId) {
		Activator.getDefault().debug("callAction = " +actionId );
		IAction action = null;

		if("NEW_LINE_BELOW".equals(actionId)) {
			action = editor.getAction("SmartEnter");
		} else if(actionId.equals("NEW_LINE_ABOVE")) {
			action = editor.getAction("SmartEnterInverse");
		} else if(actionId.equals("OPEN_DECLARATION")){
			ActionUtils.callHandlerAction("org.eclipse.jdt.ui.edit.text.java.open.editor");
			return true;
		} else if("INDENT_LINE".equals(actionId)) {
			action = editor.getAction("Indent");
		} else if("UNDO".equals(actionId)) {
			action = editor.getAction(ActionFactory.UNDO.getId());
		} else if("REDO".equals(actionId)) {
			action = editor.getAction(ActionFactory.REDO.getId());
		} else if("SAVE".equals(actionId)) {
			action = editor.getAction(ActionFactory.SAVE.getId());
		} else if("FOLD_OPEN".equals(actionId)) {
			ActionUtils.callHandlerAction("org.eclipse.ui.edit.text.folding.expand");
			return true;
		} else if("FOLD_CLOSE".equals(actionId)) {
			ActionUtils.callHandlerAction("org.eclipse.ui.edit.text.folding.collapse");
			return true;
		} else if("FORMAT_TEXT".equals(actionId)) {
			ActionUtils.callHandlerAction("org.eclipse.jdt.ui.edit.text.java.format");
			return true;
		} else if("FOLD_OPEN_ALL".equals(actionId)) {
			// Opens every fold by exposing the whole document, from offset 0 over its full length.
			int len = editor.getDocumentProvider().getDocument(editor.getEditorInput()).getLength();
			foldingExtension.exposeModelRegion(0, len);
			return true;
		}
		

		if(action != null) {
			if(action.isEnabled())
				action.run();
			return true;
		} else {
			ActionUtils.callHandlerAction(actionId);	
			Activator.getDefault().debug("Action NOT found!");
			return false;
		}
	}

	/**
	 * Returns the clipboard's plain-text content, or null when the clipboard holds no text.
	 */
	public String getClipboardContent() {
		Clipboard clipboard = new Clipboard(Display.getDefault());

		TextTransfer textTransfer = TextTransfer.getInstance();
		String content = (String)clipboard.getContents(textTransfer);

		clipboard.dispose();

		return content;
	}

	public void mouseDoubleClick(MouseEvent e) {		
	}


	/**
	 * Does nothing without a current layer (vi emulation switched off leaves this listener on the
	 * widget).
	 */
	public void mouseDown(MouseEvent e) {
		if (ViLayerManager.getInstance().getCurrentLayer() != null)
			ViLayerManager.getInstance().getCurrentLayer().getCursorInLinePosition().setCurrentCursorInLinePosition();
	}


	public void mouseUp(MouseEvent e) {
	}


	/**
	 * Returns the workspace file behind the editor, or null when the input is not an
	 * IFileEditorInput.
	 */
	public IFile getFile()
	{
		IEditorInput inp = editor.getEditorInput();
		if(inp instanceof IFileEditorInput )
		{
			IFileEditorInput fi = (IFileEditorInput)inp;
			return fi.getFile();
		}
		return null;
	}

	/**
	 * Uses the widget's own line navigation; in visual mode the SELECT variant extends the
	 * selection instead of just moving the caret.
	 */
	public void moveUp(boolean inVisualMode) {
		if(inVisualMode)
			styledText.invokeAction(ST.SELECT_LINE_UP);
		else
			styledText.invokeAction(ST.LINE_UP);
	}

	public void moveDown(boolean inVisualMode) {		
		if(inVisualMode)
			styledText.invokeAction(ST.SELECT_LINE_DOWN);
		else
			styledText.invokeAction(ST.LINE_DOWN);
	}

	/**
	 * Block selection relies on StyledText.setBlockSelection, guarded by the version check; on
	 * older versions or a disposed widget the call does nothing.
	 */
	public void setBlockSelection(boolean blockSelection) {
		if(VersionUtils.isVersionHigherOrEqual("3.5.0"))
			if(!styledText.isDisposed()) 
				styledText.setBlockSelection(blockSelection);
	}
	

	/**
	 * Shrinks the block to its left edge: from the start of the first row to the start of the last
	 * row. Requires at least one selection range, because firstElement throws on an empty Vector.
	 * The rows' widget offsets are mapped to document offsets for setVisualSelection.
	 */
	public void reduceBlockSelectionToLeft() {
		Vector<Region> blockSelections = getBlockSelections();
		int start = foldingExtension.cursorOffset2DocumentOffset(blockSelections.firstElement().getOffset());
		int end = foldingExtension.cursorOffset2DocumentOffset(blockSelections.get(blockSelections.size()-1).getOffset());
		setVisualSelection(start, end);		
	}
	
	/**
	 * Mirror of reduceBlockSelectionToLeft using each range's end offset, so the block shrinks to
	 * its right edge; it too needs at least one selection range.
	 */
	public void reduceBlockSelectionToRight() {
		Vector<Region> blockSelections = getBlockSelections();
		int start = foldingExtension.cursorOffset2DocumentOffset(blockSelections.firstElement().getOffsetEnd());
		int end = foldingExtension.cursorOffset2DocumentOffset(blockSelections.get(blockSelections.size()-1).getOffsetEnd());
		setVisualSelection(start, end);		
	}


	/**
	 * cut, copy and paste act on the widget's current selection, block or not, through the system
	 * clipboard.
	 */
	public void cutBlock() {
		styledText.cut();
	}


	public void copyBlock() {
		styledText.copy();
	}


	public void pasteBlock() { 
		styledText.paste();
	}


	/**
	 * Line count of the widget, not of the document.
	 */
	public int getNumberOfLinesInWidget() {
		return styledText.getLineCount();
	}


	/**
	 * Tab width in characters as set on the widget.
	 */
	public int getTabWidth() {
		return styledText.getTabs();
	}


	/**
	 * Replaces the empty range at offset 0 with an empty string, so the text is unchanged while
	 * the widget still goes through its replace path.
	 */
	public void notifyModification() {
		styledText.replaceTextRange(0, 0, "");
	}


	/**
	 * Compares the caret's document offset with the start of the first visible line and the end of
	 * the last visible line; both bounds are inclusive.
	 */
	public boolean isCursorInView() {
		int caretOffset = getCaretPosition();
		if(caretOffset >= viewer.getTopIndexStartOffset() && caretOffset <= viewer.getBottomIndexEndOffset())
				return true;
		return false;
	}

	/**
	 * Last document end offset stored by setVisualSelection in block mode; 0 if none yet.
	 */
	public int getBlockSelectionEndPoint() {
		return blockSelectionEndpoint;
	}


}
