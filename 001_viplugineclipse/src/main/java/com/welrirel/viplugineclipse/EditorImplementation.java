package com.welrirel.viplugineclipse;

import com.welrirel.viimplementation.interfaces.IEditor;
import com.welrirel.viimplementation.layer.ViLayerManager;
import com.welrirel.viimplementation.util.Region;
import com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation;
import com.welrirel.viplugineclipse.actions.EraseBackOneWord;
import com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation;
import com.welrirel.viplugineclipse.actions.PasteToSearchCommand;
import com.welrirel.viplugineclipse.actions.SwitchToCommandMode;
import com.welrirel.viplugineclipse.foldingextension.FoldingExtensionFactory;
import com.welrirel.viplugineclipse.foldingextension.IFoldingExtension;

import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditorImplementation implements IEditor, MouseListener
{	
    private final ITextEditor _editor;
    private final ITextViewer _viewer; 
    private final ITextViewerExtension2 _editorExtension2;

    private final IFoldingExtension _foldingExtension;
    private final StyledText _styledText;

    private Vector _lastSearchHighlightingRegions = new Vector();
    private Region _lastVisualSelection = null; 

    private static final Color GRAY  = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
    private static final Color YELLOW = Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
    private static final Color BLACK  = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);	

    public EditorImplementation(ITextEditor editor, ITextViewer viewer)
    {
        _editor = editor;
        _viewer = viewer; 
        _styledText = _viewer.getTextWidget();

        if ((_viewer != null) && (_viewer instanceof ITextViewerExtension2))
            _editorExtension2 = (ITextViewerExtension2) _viewer;
        else
            _editorExtension2 = null;

        _foldingExtension = FoldingExtensionFactory.getFoldingExtension(_editor, _viewer);

        editor.setAction("com.welrirel.viplugineclipse.actions.SwitchToCommandMode", new SwitchToCommandMode());
        editor.setAction("com.welrirel.viplugineclipse.actions.EraseBackOneWord", new EraseBackOneWord());
        editor.setAction("com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation", new EraseOneLevelOfIndentation());
        editor.setAction("com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation", new AddOneLevelOfIndentation());
        editor.setAction("com.welrirel.viplugineclipse.actions.PasteToSearchCommand", new PasteToSearchCommand());

        _styledText.addMouseListener(this);
    }

    public void setCaretPosition(int pos) 
    {
        int currentPos = getCaretPosition();

        if(pos != currentPos) {
            int validPos = pos;

            boolean forward = currentPos < pos;

            validPos = _foldingExtension.getValidCaretPosition(pos, forward);
            _styledText.setCaretOffset(validPos);
            _styledText.showSelection(); //scroll to selection
        } 
    }

    public int getCaretPosition() 
    {
        int pos = _foldingExtension.cursorOffset2DocumentOffset(_styledText.getCaretOffset());

        if(pos == -1) {
            return _styledText.getCaretOffset();
        } else {
            return pos;            
        }        
    }

    public void quit(boolean forceClose) 
    {
        try {

            if(forceClose || !_editor.isSaveOnCloseNeeded()) {
                _editor.close(false);
            } else {
                MessageDialog.openInformation(
                        _editor.getSite().getWorkbenchWindow().getShell(),
                        "Can't close buffer",
                "There are unsaved changes. To override use :q!");    }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void save() 
    {
        callAction("SAVE");
    }

    public int getTopIndex() 
    {	
        return _viewer.getTopIndex();		
    }

    public int getBottomIndex() 
    {	
        return _viewer.getBottomIndex();		
    }

    public void copySelectionToClipboard(Region region)
    {
        try {	

            Clipboard clipboard = new Clipboard(Display.getDefault());
            String contents= _viewer.getDocument().get(region.getOffset(), region.getLength());
            try {
                clipboard.setContents(new Object[] {contents},new Transfer[] {TextTransfer.getInstance()});
            } catch (SWTError e) {
                // clipboard errors are ignored
            }

            clipboard.dispose();

        } catch (BadLocationException e) {

            e.printStackTrace();
        }
    }

    public void setSelection(Region selection) 
    {	
        if(resetVisualHighlighting())
        {
            highlightSearchRegions(_lastSearchHighlightingRegions);
        }

        highlightVisualSelection(selection);
    }

    public Region getSelection() 
    {
        ITextSelection sel = (ITextSelection) _editor.getSelectionProvider().getSelection(); 
        return new Region(sel.getOffset(), sel.getLength());
    }

    public void revertToSaved() 
    {
        _editor.doRevertToSaved();	
    }

    public void srollToLine(int line) 
    {
        _viewer.setTopIndex(line);
    }

    public void highlightSearchRegions(Vector regions) 
    {
        _lastSearchHighlightingRegions = regions;

        for (int i = 0; i < regions.size(); i++) {
            Region region = (Region)regions.get(i); 		

            region = _foldingExtension.model2viewRegion(region);
            if(region == null) {
                continue; // in closed (folded) area
            }

            StyleRange style = new StyleRange(region.getOffset(), region.getLength(), YELLOW, GRAY);
            _styledText.setStyleRange(style);
        }
    }

    private void highlightVisualSelection(Region selection) 
    {
        _lastVisualSelection = selection;

        Region viewSelection = _foldingExtension.model2viewRegion(selection);
        if(viewSelection == null) {
            return; // in closed (folded) area
        }

        StyleRange style = new StyleRange(viewSelection.getOffset(), viewSelection.getLength(), BLACK, GRAY);
        _styledText.setStyleRange(style);
    }

    public void resetHighlighting(boolean resetAll) 
    {	
        if(_lastSearchHighlightingRegions.size() != 0)
        {
            if (resetAll)
                _lastSearchHighlightingRegions = new Vector();

            _viewer.invalidateTextPresentation();
            highlightSearchRegions(_lastSearchHighlightingRegions);
        }
    }

    private boolean resetVisualHighlighting()
    {
        if ((_lastVisualSelection==null)||(_lastVisualSelection.getLength()==0))
            return false;

        if (_editorExtension2 != null)
        {
            _editorExtension2.invalidateTextPresentation(_lastVisualSelection.getOffset(), _lastVisualSelection.getLength());
            return true;
        }

        _viewer.invalidateTextPresentation();
        return true;
    }

    public boolean callAction(String actionType) 
    {
        ViPluginPlugin.getDefault().log(new StringBuffer("callAction = ").append(actionType).toString());
        IAction action = null;
        if("NEW_LINE_BELOW".equals(actionType)) {
            action = _editor.getAction("SmartEnter");
        } else if(actionType.equals("NEW_LINE_ABOVE")) {
            action = _editor.getAction("SmartEnterInverse");
        }
        else if(actionType.equals("OPEN_DECLARATION")) {
            action = _editor.getAction("org.eclipse.jdt.ui.edit.text.java.open.hierarchy");
        }	
        else if(actionType.equals("INDENT_LINE")) {
            action = _editor.getAction("Indent");
        } 
        else if("UNDO".equals(actionType)) {
            action = _editor.getAction(ActionFactory.UNDO.getId());
        } 
        else if("REDO".equals(actionType)) {
            action = _editor.getAction(ActionFactory.REDO.getId());
        }
        else if("SAVE".equals(actionType)) {
            action = _editor.getAction(ActionFactory.SAVE.getId());
        }
        else if("FOLD_OPEN".equals(actionType)) {
            action = _editor.getAction("org.eclipse.imp.runtime.editor.folding.collapseMembers");
        }

        if (action != null) {
            action.run();
            return true;
        } else {
            ViPluginPlugin.getDefault().log("Action NOT found!");
            return false;
        }
    }

    public String getClipboardContent() 
    {
        Clipboard clipboard = new Clipboard(Display.getDefault());
        TextTransfer textTransfer = TextTransfer.getInstance();
        String content = (String)clipboard.getContents(textTransfer);
        clipboard.dispose();
        return content;
    }

    public void setLineNumbers(boolean on) 
    {
        String preference = "lineNumberRuler";
        EditorsUI.getPreferenceStore().setValue(preference,on);
    }

    public void setEditorSelection(Region selection) 
    {
        _lastVisualSelection = selection;
        Region viewSelection = _foldingExtension.model2viewRegion(selection);
        if(viewSelection == null) {
            return; // in closed (folded) area
        }

        _styledText.setSelection(viewSelection.getOffset(), viewSelection.getOffsetEnd());
    }

    public void mouseDoubleClick(MouseEvent e) 
    {
    }

    public void mouseDown(MouseEvent e) 
    {
        ViLayerManager.getInstance().getCurrentLayer().getCursorInLinePosition().setCurrentCursorInLinePosition();
    }

    public void mouseUp(MouseEvent e) 
    {
    }

    public String getFilePath() 
    {
        final IEditorInput editorInput= _editor.getEditorInput();

        if (editorInput instanceof IFileEditorInput) {
            IFileEditorInput fileEditorInput= (IFileEditorInput) editorInput;
            return fileEditorInput.getFile().getLocation().toOSString();
        }

        return null;
    }
}
