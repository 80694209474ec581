/*
 * Builds a real SWT SourceViewer in a shell, wraps it in a mocked AbstractTextEditor whose
 * document provider, site, status line and action map answer the way the vi layer calls them, and
 * only then activates the layer on that editor. The order matters: the activator mock, the default
 * preferences and the static EditorsUI mock are in place before anything else runs. Tests then
 * drive the editor through type and key, which fire KeyDown events straight at the StyledText, and
 * read back through text, caret and selection. close must be called after each fixture: it removes
 * the layers, disposes the shell and releases the EditorsUI static mock, which Mockito keeps
 * registered on the thread until it is closed.
 */
package com.welrirel.viplugineclipse;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.welrirel.viplugineclipse.preferences.PreferenceInitializer;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.mockito.MockedStatic;

/**
 * Test fixture: a real SourceViewer in an SWT shell behind a mocked text editor, given to
 * ActivateLayer as Eclipse would. Keys go to the StyledText as KeyDown events, so they pass the
 * layer's KeyVerifier and, when not consumed, are inserted by the widget itself.
 */
public class EditorFixture {

	/** One store for the whole run: singletons keep the store they saw first. */
	public static final PreferenceStore STORE = new PreferenceStore();
	/**
	 * Returned by the mocked EditorsUI.getPreferenceStore. It holds editor-wide settings such as
	 * the line-number ruler, and this class never resets it.
	 */
	public static final PreferenceStore EDITORS_STORE = new PreferenceStore();

	public final Shell shell;
	public final SourceViewer viewer;
	public final Document document;
	public final StyledText text;
	public final AbstractTextEditor editor;
	public final IStatusLineManager statusLine;
	/**
	 * Backs setAction and getAction on the mocked editor, so any action the layer registers can be
	 * fetched again by its ID.
	 */
	public final Map<String, IAction> actions = new HashMap<String, IAction>();
	/**
	 * Kept so that close can release the static mock; a second mockStatic of EditorsUI on the same
	 * thread fails while this one is open.
	 */
	private final MockedStatic<EditorsUI> editorsUi;

	public EditorFixture(String content) throws Exception {
		// Runs first, so the activator mock and the freshly reset store are in place before any
		// plug-in code runs.
		installActivator();
		editorsUi = mockStatic(EditorsUI.class);
		editorsUi.when(EditorsUI::getPreferenceStore).thenReturn(EDITORS_STORE);

		shell = new Shell(Display.getDefault());
		// The fixed shell and widget sizes fix how many lines are visible, which the page and
		// scroll tests measure.
		shell.setSize(600, 400);
		viewer = new SourceViewer(shell, null, SWT.MULTI | SWT.V_SCROLL);
		// Configuring installs the configuration's undo manager, which the UNDO and REDO actions
		// below call.
		viewer.configure(new SourceViewerConfiguration());
		document = new Document(content);
		viewer.setDocument(document);
		text = viewer.getTextWidget();
		text.setSize(580, 380);
		// Opening the shell lays out the widget, so its top and bottom indexes reflect real
		// visible lines.
		shell.open();

		editor = mock(AbstractTextEditor.class);
		// getSourceViewer is not public, so it is found by reflection. Invoking it on the object
		// returned by doReturn(viewer).when(editor) stubs it to return the real viewer.
		Method getSourceViewer = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
		getSourceViewer.setAccessible(true);
		getSourceViewer.invoke(doReturn(viewer).when(editor));
		IDocumentProvider provider = mock(IDocumentProvider.class);
		// Any editor input maps to the same document.
		when(provider.getDocument(any())).thenReturn(document);
		when(editor.getDocumentProvider()).thenReturn(provider);
		when(editor.getEditorInput()).thenReturn(mock(IEditorInput.class));
		when(editor.isEditable()).thenReturn(true);
		when(editor.getSelectionProvider()).thenReturn(viewer.getSelectionProvider());
		statusLine = mock(IStatusLineManager.class);
		IActionBars bars = mock(IActionBars.class);
		when(bars.getStatusLineManager()).thenReturn(statusLine);
		IEditorSite site = mock(IEditorSite.class);
		when(site.getActionBars()).thenReturn(bars);
		when(editor.getEditorSite()).thenReturn(site);
		// setAction stores into the map and getAction reads from it, so registering and looking up
		// go through one place that tests can read and fill.
		doAnswer(i -> actions.put(i.getArgument(0), i.getArgument(1))).when(editor).setAction(anyString(), any());
		when(editor.getAction(anyString())).thenAnswer(i -> actions.get(i.getArgument(0)));
		// UNDO and REDO work directly on the viewer's undo manager and take the place of the
		// workbench's own actions.
		actions.put(ActionFactory.UNDO.getId(), new Action() {
			public void run() {
				((ITextViewerExtension6) viewer).getUndoManager().undo();
			}
		});
		actions.put(ActionFactory.REDO.getId(), new Action() {
			public void run() {
				((ITextViewerExtension6) viewer).getUndoManager().redo();
			}
		});

		// Activation comes last, after every mocked call it may make has an answer.
		ActivateLayer.activateLayer(editor);
	}

	/**
	 * The plug-in instance Eclipse would create, with a JFace store filled by the real initializer.
	 */
	private static void installActivator() throws Exception {
		// Every static field of type Activator, whatever its name, is set to the mock, so the
		// plug-in's shared instance returns STORE.
		Activator activator = mock(Activator.class);
		when(activator.getPreferenceStore()).thenReturn(STORE);
		for (Field field : Activator.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == Activator.class) {
				field.setAccessible(true);
				field.set(null, activator);
			}
		}
		// STORE outlives each fixture. Dropping every stored value and then running the real
		// initializer gives each fixture the plug-in's defaults again.
		for (String name : STORE.preferenceNames()) {
			STORE.setToDefault(name);
		}
		new PreferenceInitializer().initializeDefaultPreferences();
	}

	public ViLayer layer() {
		return ViLayerManager.getInstance().getCurrentLayer();
	}

	/**
	 * Types the keys one by one. "\u001b" is ESC, "\n" Enter, "\b" backspace; other control
	 * characters are sent as typed with Ctrl.
	 */
	public EditorFixture type(String keys) {
		for (char c : keys.toCharArray()) {
			Event e = new Event();
			// doit stays true unless a listener clears it, so a key the layer leaves alone is
			// inserted by the widget.
			e.doit = true;
			e.character = c;
			if (c == 27) {
				e.keyCode = SWT.ESC;
			} else if (c == '\n') {
				e.character = '\r';
				e.keyCode = SWT.CR;
			} else if (c == '\b') {
				e.keyCode = SWT.BS;
			} else if (c < 32) {
				e.keyCode = c + 'a' - 1;
				e.stateMask = SWT.CTRL;
			} else if (Character.isLetterOrDigit(c)) {
				e.keyCode = Character.toLowerCase(c);
				if (Character.isUpperCase(c)) {
					e.stateMask = SWT.SHIFT;
				}
			}
			// notifyListeners runs the listeners synchronously, so each key is fully handled
			// before the next is sent.
			text.notifyListeners(SWT.KeyDown, e);
		}
		return this;
	}

	/** Sends a key without a character, such as SWT.ARROW_LEFT. */
	public EditorFixture key(int keyCode) {
		// With character left at 0, only the key code tells listeners which key it is.
		Event e = new Event();
		e.doit = true;
		e.keyCode = keyCode;
		text.notifyListeners(SWT.KeyDown, e);
		return this;
	}

	public String text() {
		return document.get();
	}

	public int caret() {
		return text.getCaretOffset();
	}

	public EditorFixture caret(int offset) {
		text.setCaretOffset(offset);
		// Setting the caret offset alone bypasses the layer, so its stored in-line cursor position
		// is set again from the new caret.
		layer().getCursorInLinePosition().setCurrentCursorInLinePosition();
		return this;
	}

	public String selection() {
		return text.getSelectionText();
	}

	public IPreferenceStore store() {
		return STORE;
	}

	public void close() {
		// Layers are removed before the shell is disposed, and the static mock is released last so
		// the next fixture can mock EditorsUI again.
		ViLayerManager.getInstance().removeAllLayers();
		shell.dispose();
		editorsUi.close();
	}
}
