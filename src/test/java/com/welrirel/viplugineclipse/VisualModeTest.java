package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrirel.viplugineclipse.actions.SwitchToVisualBlockMode;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * v, V and visual block: the selection follows the motions (inclusive of the caret's char), the
 * operators act on it, and text objects select; the expectations are vim's.
 */
public class VisualModeTest extends ViTestBase {

	@Test
	void selectionFollowsMotionsInclusively() throws Exception {
		at("abcdef", 4).type("vhh");
		assertTrue(f.layer().isInVisualCharacterMode());
		assertEquals("cde", f.selection());
		assertEquals("", f.type("v").selection()); // v again leaves
		assertTrue(f.layer().isInCommandMode());
		assertEquals("ef\nab\nabcde", at("abcdef\nab\nabcdef", 4).type("vjj").selection());
		assertEquals("foo bar", at("foo bar", 0).type("vee").selection());
		assertEquals("abc de", at("abc def", 0).type("v/e\n").selection());
		assertEquals("a\nb\n", at("a\nb\nc", 0).type("Vj").selection());
		assertTrue(f.layer().isInVisualLineMode());
		assertEquals("ab", at("abcdef", 0).type("vl\u001bgv").selection()); // gv reselects
	}

	@Test
	void operatorsActOnTheSelection() throws Exception {
		assertEquals(" bar", at("foo bar", 0).type("ved").text());
		assertTrue(f.layer().isInCommandMode());
		assertEquals("abf", at("abcdef", 4).type("vhhx").text());
		assertEquals(2, f.caret());
		assertEquals("af", at("abc\ndef", 1).type("vjd").text());
		assertEquals("c", at("a\nb\nc", 0).type("Vjd").text());
		assertEquals("abc def", at("abc def", 4).type("vby").text());
		assertEquals(0, f.caret()); // y leaves the caret on the selection's start
		assertTrue(f.layer().isInCommandMode());
		assertEquals("abc X", at("abc def", 4).type("vecX\u001b").text());
		assertEquals("\tabc\n\tdef\nghi", at("abc\ndef\nghi", 0).type("Vj>").text());
		assertEquals("abc\ndef\nghi", f.type("vj<").text());
		assertEquals("\t\ta\n\t\tb\nc", at("a\nb\nc", 0).type("Vj2>").text()); // count = levels
	}

	@Test
	void textObjects() throws Exception {
		assertEquals("bar", at("foo bar baz", 5).type("viw").selection());
		assertEquals("bar ", at("foo bar baz", 5).type("vaw").selection());
		assertEquals("(a, (b))", at("f(a, (b)) x", 3).type("va(").selection());
		assertEquals("b", at("f(a, (b)) x", 6).type("vi(").selection());
		assertEquals("foo baz", at("foo bar baz", 5).type("daw").text());
		assertEquals("say \"\" ok", at("say \"hi there\" ok", 6).type("di\"").text());
		assertEquals("f(x)", at("f(a, b)", 3).type("ci(x\u001b").text());
		assertEquals("c", at("a\nb\n\nc", 0).type("dap").text());
		assertEquals("\nc", at("a\nb\n\nc", 0).type("vipd").text());
	}

	/** vim: leaving visual mode leaves the caret where it was, on the last char selected. */
	@Test
	void escLeavesTheCaretOnTheCursorChar() throws Exception {
		assertEquals(3, at("abcdef", 1).type("vll\u001b").caret());
		assertEquals(1, at("abcdef", 1).type("v\u001b").caret());
	}

	/** vim: a characterwise selection is not widened to whole lines at the end of the file. */
	@Test
	void characterwiseDeleteToTheEndOfTheFileKeepsTheLineBreakBeforeIt() throws Exception {
		assertEquals("a\n", at("a\nb\nc", 2).type("vjd").text());
	}

	@Test
	void visualBlockInsertGoesToEveryLine() throws Exception {
		block("abc\ndef\nghi", 1);
		assertTrue(statusShown().startsWith("Visual block mode:"));
		f.type("jIX\u001b");
		assertEquals("aXbc\ndXef\nghi", f.text());
	}

	/**
	 * Ctrl-V, which Eclipse runs as the SwitchToVisualBlockMode action. Block cut and copy go
	 * through the clipboard, whose first use under Xvfb fails, so it is used once first.
	 */
	private EditorFixture block(String content, int caret) throws Exception {
		System.setProperty("osgi.framework.version", "3.24.0");
		Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents(new Object[] { "x" }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
		at(content, caret);
		f.actions.get(SwitchToVisualBlockMode.ACTIONID).run();
		assertTrue(f.layer().isInVisualBlockMode());
		return f;
	}

	@AfterEach
	void clearVersion() {
		System.clearProperty("osgi.framework.version");
	}
}
