/*
 * Attaches a vi layer to the text editor behind a workbench part, keyed by the editor's toString
 * value in the shared ViLayerManager. activateLayer first resolves the part to an ITextEditor. It
 * then reactivates the stored layer, replaces that layer when its document text differs from the
 * editor's, or builds a new one. Building a layer reaches the editor's protected source viewer by
 * reflection and wires a document adapter, status line, undo manager, caret, bookmark handler and
 * key verifier into one LayerInformation before registering it.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.undoextension.ViUndoManagerFactory;
import com.welrirel.viplugineclipse.viimplementation.layer.KeyVerifier;
import com.welrirel.viplugineclipse.viimplementation.layer.LayerInformation;
import com.welrirel.viplugineclipse.viimplementation.layer.ViCaret;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

public class ActivateLayer {

    /**
     * Does nothing when the part is null or resolves to no text editor.
     */
    public static void activateLayer(IWorkbenchPart part)
    {
        ITextEditor editor = checkAndGetEditor(part);	

        if (editor == null) {
            return;
        }

        if(layerExists(editor))
        {
            IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
            ViLayer layer = ViLayerManager.getInstance().getLayerById(editor.toString());
            // A stored layer is reactivated only when its document holds exactly the editor's
            // current text; otherwise it is removed and rebuilt, so the key does not keep a layer
            // whose text differs from the editor's.
            if(document.get().equals(layer.getDocument().get())) {			
                Activator.getDefault().debug("activated layer: " + editor.toString());
                ViLayerManager.getInstance().activateLayer(editor.toString());
            } else {
                // reuse
                Activator.getDefault().debug("reuse layer: " + editor.toString());
                ViLayerManager.getInstance().removeViLayer(editor.toString());
                createNewLayer(editor);
            }
        } else {
            Activator.getDefault().debug("creating new layer: " + editor.toString());
            createNewLayer(editor);
        }
    }

    private static void createNewLayer(ITextEditor editor) 
    {
        try {
            // getSourceViewer is protected on AbstractTextEditor, so it is looked up on that class
            // and made accessible; any reflection failure is printed and no layer is created or
            // registered.
            Method method = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
            method.setAccessible(true);

            Object viewer = method.invoke(editor);
            ITextViewer textViewer = (ITextViewer)viewer;
            StyledText styledText = textViewer.getTextWidget();
            EditorImplementation editorImplementation = new EditorImplementation(editor, textViewer);

            IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

            ViStatusLineManager slm = new ViStatusLineManager(editor.getEditorSite().getActionBars().getStatusLineManager());
            DocumentAdapter documentAdapter = new DocumentAdapter(document, editor.isEditable());

            // The adapter goes into the layer information before the layer exists, so the
            // adapter's link back to the layer can only be set after createLayer returns.
            LayerInformation info = new LayerInformation(
                    editorImplementation, documentAdapter
            );
            info.setStatusLineManager(slm);
            info.setUndoManager(ViUndoManagerFactory.getUndoManager(editorImplementation, textViewer));
            info.setCaret(new ViCaret(styledText));
            info.setBookmark(new BookMarkHandler(editor, editorImplementation));

            // The layer is registered under the editor's toString value, the same key that
            // layerExists and activateLayer look up.
            ViLayer layer = ViLayerManager.getInstance().createLayer(editor.toString(), info);
            documentAdapter.setLayer(layer);

            // The key verifier is attached to the viewer object returned by the reflective call,
            // cast to ITextViewerExtension.
            layer.setKeyListener(new KeyVerifier(layer, (ITextViewerExtension)viewer));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {	
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }		
    }

    /**
     * A multi-page editor yields its active page only when that page is a text editor, a text
     * editor is returned as is, and any other part is asked for an ITextEditor adapter, which may
     * give null.
     */
    private static ITextEditor checkAndGetEditor(IWorkbenchPart part) 
    {
        if (part == null) {
            return null;
        }

        ITextEditor editor = null;
        if (part instanceof MultiPageEditorPart) {
            try {
                // getActiveEditor is protected on MultiPageEditorPart, hence the reflective call;
                // if it fails the error is printed and null is returned.
                Method method = MultiPageEditorPart.class.getDeclaredMethod("getActiveEditor");
                method.setAccessible(true);
                Object multiPageEditorPartActivePage = method.invoke(part);
                if (multiPageEditorPartActivePage instanceof ITextEditor) {
                    editor = (ITextEditor)multiPageEditorPartActivePage;
                }							
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {	
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (part instanceof ITextEditor) {
            editor = (ITextEditor)part;
        } else {
            editor = part.getAdapter(ITextEditor.class);
        }

        if (editor != null) {
            String name = editor.getClass().getName();
            Activator.getDefault().debug("name = " + name);
        }

        return editor;
    }

    private static boolean layerExists(ITextEditor editor) 
    {
        ViLayer layer = ViLayerManager.getInstance().getLayerById(editor.toString());

        if(layer != null) {
            return true;
        } else {
            return false;
        }
    }
}
