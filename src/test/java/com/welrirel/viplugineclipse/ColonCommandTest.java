/*
 * Runs colon commands by typing them, as a user would, into an editor opened with the inherited
 * helpers, then checks the document text, the caret, the two preference stores or the calls on the
 * mocked editor. The cases cover substitution, global commands, :set, line jumps, write and quit,
 * :noh, and editing or cancelling the colon line. The editors store is a static shared by every
 * test in the run, so it is reset after each test to keep one test's :set from reaching the next.
 */
package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The commands typed after ":". */
class ColonCommandTest extends ViTestBase {

	/**
	 * :set nu and :set list write into the shared editors store. setToDefault drops each stored
	 * value so the next test sees the defaults again.
	 */
	@AfterEach
	void resetEditorsStore() {
		for (String name : EditorFixture.EDITORS_STORE.preferenceNames()) {
			EditorFixture.EDITORS_STORE.setToDefault(name);
		}
	}

	@Test
	void substituteOnTheLineAndInTheFileUndoingAsOneStep() throws Exception {
		open("a a a\na b a\nxa");
		type(":s/a/b/g\n");
		assertEquals("b b b\na b a\nxa", f.text());
		type(":%s/a/c/\n");
		assertEquals("b b b\nc b a\nxc", f.text());
		type("u");
		assertEquals("b b b\na b a\nxa", f.text());
	}

	@Test
	void substituteWithBackReferences() throws Exception {
		open("a1b1\nab");
		// The group \([a-z]\) before a 1 is written four times, so "a1" becomes "aaaa" and "b1"
		// becomes "bbbb". On the next line "ab" matches \(a\)\(b\), and xy\1z\2 turns it into
		// "xyazb".
		type(":s/\\([a-z]\\)1/\\1\\1\\1\\1/g\n");
		assertEquals("aaaabbbb", f.text.getLine(0)); // the second group after the first grew
		type("j:s/\\(a\\)\\(b\\)/xy\\1z\\2/\n");
		assertEquals("xyazb", f.text.getLine(1));
	}

	@Test
	void substituteInTheVisualSelection() throws Exception {
		open("l1\nl2\nl3\nl4");
		type("jVj:s/l/L/\n");
		assertEquals("l1\nL2\nL3\nl4", f.text());
	}

	@Test
	void confirmedSubstitutionAnsweredYesNoQuit() throws Exception {
		open("a a a\na");
		// With c, nothing changes until a match is answered. y replaces the first "a", n skips the
		// second, q ends the run, and the rest stay as they are. u then undoes the confirmed
		// replacement.
		type(":%s/a/X/gc\n");
		assertEquals("a a a\na", f.text());
		type("y");
		assertEquals("X a a\na", f.text());
		type("n");
		type("q");
		assertEquals("X a a\na", f.text());
		type("u");
		assertEquals("a a a\na", f.text());
	}

	@Test
	void anEmptyPatternTakesTheLastSearch() throws Exception {
		open("abc\nabc");
		type("/b\n:s//X/\n");
		assertEquals("aXc\nabc", f.text());
	}

	@Test
	void substitutionsThatCannotRunChangeNothing() throws Exception {
		open("abc\nabc");
		// In turn: no match, an invalid regex, an unfinished :%s and a command with no delimiter.
		// None of them changes the text, and the following x still deletes a single character in
		// command mode at offset 0.
		type(":s/zzz/X/g\n:s/(/X/\n:%s/\n:s a\n");
		assertEquals("abc\nabc", f.text());
		type("x");
		assertEquals("bc\nabc", f.text());
	}

	/** :g/p/y x collects every matching line in x. */
	@Test
	void globalDeleteAndYank() throws Exception {
		open("a x\nb\nc x\nd");
		type(":g/x/d\n");
		assertEquals("b\nd", f.text());
		// After u, :g/x/y a collects both x lines in register a. G and "ap put them below the last
		// line, in document order.
		type("u:g/x/y a\nG\"ap");
		assertEquals("a x\nb\nc x\nd\na x\nc x", f.text());
	}

	@Test
	void inverseGlobalDeleteTakesEmptyLinesToo() throws Exception {
		open("a x\n\nb\nc x");
		// :v deletes every line without x, so the empty line goes too.
		type(":v/x/d\n");
		assertEquals("a x\nc x", f.text());
	}

	@Test
	void globalCommandsOnAnEmptyDocument() throws Exception {
		open("");
		// None of these commands may fail or change an empty document. The insert afterwards shows
		// the layer still takes keys.
		type(":g/x/d\n:v/x/d\n:g/x/y a\n:%s/a/b/g\n");
		assertEquals("", f.text());
		type("ia\u001b");
		assertEquals("a", f.text());
	}

	/** smartcase has a key of its own. */
	@Test
	void setIgnoreCaseAndSmartCaseRuleTheSubstitution() throws Exception {
		// Before :set noscs the store holds both ignorecase and smartcase. With smartcase on, the
		// upper-case pattern A matches case-sensitively ("aA" gives "ax"). After noscs, ignorecase
		// alone lets A match the first "a" ("xA"). After noic the match is exact again. With ic
		// scs and the all-lower pattern "a", case is ignored, so "Aa" gives "xa".
		open("aA\naA\naA\nAa");
		IPreferenceStore store = f.store();
		type(":s/A/x/\n");
		assertEquals("ax", f.text.getLine(0));
		type("j:set noscs\n:s/A/x/\n");
		assertEquals("xA", f.text.getLine(1));
		assertFalse(store.getBoolean("smartcase"));
		assertTrue(store.getBoolean("ignorecase"));
		type("j:set noic\n:s/A/x/\n");
		assertEquals("ax", f.text.getLine(2));
		assertFalse(store.getBoolean("ignorecase"));
		type("j:set ic scs\n:s/a/x/\n");
		assertEquals("xa", f.text.getLine(3));
		assertTrue(store.getBoolean("ignorecase") && store.getBoolean("smartcase"));
	}

	@Test
	void setLineNumbersAndWhiteSpaceInTheEditorsPreferences() throws Exception {
		open("x");
		// These options go to the editors' preference store under its own keys, not to the plug-in
		// store.
		type(":set nu\n");
		assertTrue(EditorFixture.EDITORS_STORE.getBoolean("lineNumberRuler"));
		type(":set nonu\n");
		assertFalse(EditorFixture.EDITORS_STORE.getBoolean("lineNumberRuler"));
		type(":set list\n");
		assertTrue(EditorFixture.EDITORS_STORE.getBoolean("showWhitespaceCharacters"));
		type(":set nolist\n");
		assertFalse(EditorFixture.EDITORS_STORE.getBoolean("showWhitespaceCharacters"));
	}

	@Test
	void shiftWidthSetsTheShiftOfGreaterGreater() throws Exception {
		open("ab\ncd");
		// The widget's tab width is 4. sw=8 without expandtab gives 8 columns, written as two
		// tabs. After :set et, >> followed by <<<< on "cd" goes to 8 columns and then to -8, which
		// is clamped at 0, so the line is back as it was. The last >> writes 8 spaces.
		f.text.setTabs(4);
		type(":set sw=8\n>>");
		assertEquals(8, indentColumns(0));
		assertEquals("\t\tab\ncd", f.text());
		type(":set et\nj>><<<<");
		assertEquals("\t\tab\ncd", f.text());
		type(">>");
		assertEquals("\t\tab\n        cd", f.text());
	}

	@Test
	void nohClearsTheSearchHighlighting() throws Exception {
		open("ab\ncd\ncd");
		type("/cd\n");
		// The search marks its matches with style ranges on the widget, and :noh must remove all
		// of them.
		assertTrue(f.text.getStyleRanges().length > 0);
		type(":noh\n");
		assertEquals(0, f.text.getStyleRanges().length);
	}

	@Test
	void lineNumberGoesToTheLine() throws Exception {
		// :5 goes to line index 4, "  5", which starts at offset 8; the caret lands on its first
		// non-blank, offset 10. :99 stops at the last line (index 5), and :0 goes to offset 0.
		open("1\n2\n3\n4\n  5\n6");
		type(":5\n");
		assertEquals(10, f.caret());
		type(":99\n");
		assertEquals(5, line());
		type(":0\n");
		assertEquals(0, f.caret());
	}

	@Test
	void writeQuitAndRevert() throws Exception {
		open("x");
		// :w runs the enabled SAVE action found in the editor's action map and must not close the
		// editor. :e! reverts, and :q closes without asking to save.
		IAction save = mock(IAction.class);
		when(save.isEnabled()).thenReturn(true);
		f.actions.put(ActionFactory.SAVE.getId(), save);
		type(":w\n");
		verify(save).run();
		verify(f.editor, never()).close(anyBoolean());
		type(":e!\n");
		verify(f.editor).doRevertToSaved();
		type(":q\n");
		verify(f.editor).close(false);
	}

	@Test
	void quitIsRefusedOnUnsavedChangesUnlessForced() throws Exception {
		open("x");
		// The refusal message needs a shell, reached through the site and the window.
		// isSaveOnCloseNeeded returning true stands for unsaved changes.
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		when(window.getShell()).thenReturn(f.shell);
		IWorkbenchPartSite site = mock(IWorkbenchPartSite.class);
		when(site.getWorkbenchWindow()).thenReturn(window);
		when(f.editor.getSite()).thenReturn(site);
		when(f.editor.isSaveOnCloseNeeded()).thenReturn(true);
		// MessageDialog is mocked statically so that no real dialog blocks the test. The message
		// must point to :q!, which then closes the editor anyway.
		try (MockedStatic<MessageDialog> dialogs = mockStatic(MessageDialog.class)) {
			type(":q\n");
			verify(f.editor, never()).close(anyBoolean());
			dialogs.verify(() -> MessageDialog.openInformation(any(), anyString(), contains(":q!")));
			type(":q!\n");
			verify(f.editor).close(false);
		}
	}

	@Test
	void escapeCancelsAndBackspaceEditsTheColonLine() throws Exception {
		open("abc");
		// ESC drops the whole colon line, and the x that follows runs in command mode. Backspace
		// removes the stray Z, so :s/b/Y/ runs. Backspace on a bare ":" leaves the colon line, so
		// x deletes the "Y".
		type(":s/a/X/\u001b");
		assertEquals("abc", f.text());
		type("x");
		assertEquals("bc", f.text());
		type(":s/b/Y/Z\b\n");
		assertEquals("Yc", f.text());
		type(":\bx");
		assertEquals("c", f.text());
	}

	/** vim: "E492: Not an editor command: foo" stays in the status line. */
	@Test
	void aTypoChangesNothingAndSaysSo() throws Exception {
		open("abc");
		type(":foo\n");
		assertEquals("abc", f.text());
		// The unknown command must leave the text unchanged and name itself in the message shown.
		assertTrue(statusShown().contains("foo"), statusShown());
	}
}
