/*
 * Runs the actions registered on the editor by their action IDs, mixed with typed keys, and checks
 * the top visible line, the caret line, the selection and the text. Page and half-page motions
 * depend on the widget's visible line count, so expected values are computed from the viewer, not
 * written as constants. Eclipse's scroll commands are mocked statically with ActionUtils, and each
 * answer moves the view by one line.
 */
package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation;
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
import com.welrirel.viplugineclipse.utils.ActionUtils;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The editor actions that EditorImplementation registers, run as their keys run them. */
class EditorActionsTest extends ViTestBase {

	/**
	 * The index of the first visible line of the viewer.
	 */
	private int top() {
		return f.viewer.getTopIndex();
	}

	@Test
	void pageAndHalfPageMotions() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			text.append("line").append(i).append('\n');
		}
		open(text.toString());
		// Visible lines are bottom - top + 1, and a page keeps two of them on screen. With 20
		// visible lines, for example, a page is 18. The caret goes onto the new top line.
		int page = f.viewer.getBottomIndex() - top() + 1 - 2;
		run(PageDownAction.ACTIONID);
		assertEquals(page, top());
		assertEquals(page, line());
		run(PageUpAction.ACTIONID);
		assertEquals(0, top());
		// Half a page is half the visible lines: 20 visible lines give 10.
		int half = (page + 2) / 2;
		// In command mode, running this ID must move the caret half a page down from line page to
		// line page + half.
		run(EraseOneLevelOfIndentation.ACTIONID);
		assertEquals(page + half, line());
		run(HalfPageUpAction.ACTIONID);
		assertEquals(page, line());
		int from = top();
		// A count of 2 given before the page-down action scrolls two pages from the current top.
		type("2");
		run(PageDownAction.ACTIONID);
		assertEquals(from + 2 * page, top());
		int length = f.text().length();
		// x removes just one character, so the count was used up by the page motion and not passed
		// on to x.
		type("x");
		assertEquals(length - 1, f.text().length());
		type("v");
		// In visual mode the same action extends the selection by half a page and stays in
		// character-wise visual mode.
		run(EraseOneLevelOfIndentation.ACTIONID);
		assertTrue(f.layer().isInVisualCharacterMode());
		assertEquals(half, f.text.getLineAtOffset(f.text.getSelection().y) - f.text.getLineAtOffset(f.text.getSelection().x));
	}

	@Test
	void scrollingOneLineKeepsTheCaretInView() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			text.append("line").append(i).append('\n');
		}
		open(text.toString());
		// The static mock replaces Eclipse's handler calls. Each answer shifts the top index by
		// one line, which is all the scroll actions need here.
		try (MockedStatic<ActionUtils> eclipse = mockStatic(ActionUtils.class)) {
			// Eclipse's scroll commands move the view one line
			eclipse.when(() -> ActionUtils.callHandlerAction("org.eclipse.ui.edit.text.scroll.lineDown"))
					.thenAnswer(i -> { f.viewer.setTopIndex(top() + 1); return null; });
			eclipse.when(() -> ActionUtils.callHandlerAction("org.eclipse.ui.edit.text.scroll.lineUp"))
					.thenAnswer(i -> { f.viewer.setTopIndex(top() - 1); return null; });
			run(ScrollLineDownAction.ACTIONID);
			assertEquals(1, top());
			assertEquals(1, line()); // off the top: onto the new top line
			// 3G puts the caret on line index 2, which is still visible after the view scrolls
			// down to top 2.
			type("3G");
			run(ScrollLineDownAction.ACTIONID);
			assertEquals(2, line()); // still in view: it stays
			// G counts from 1, so this goes to line index bottomIndex, the last visible line.
			// Scrolling up pushes that line out of view, and the caret must move onto the new last
			// visible line.
			type(f.viewer.getBottomIndex() + 1 + "G");
			run(ScrollLineUpAction.ACTIONID);
			assertEquals(1, top());
			assertEquals(f.viewer.getBottomIndex(), line()); // off the bottom: onto the new bottom line
		}
	}

	@Test
	void incrementAndDecrementTheNumberAtOrAfterTheCaret() throws Exception {
		// The number is searched at or after the caret on its line, and a leading minus belongs to
		// it: -1 + 1 gives 0. On "ab 8 12", a caret on the "2" at index 6 walks back to the start
		// of 12 and makes it 13. On "5 ab" the caret at 2 is past the only number, so nothing
		// changes.
		open("x 9 y\n-1\nab 7 12\n5 ab");
		run(IncrementNumberAction.ACTIONID);
		assertEquals("x 10 y", lineText(0));
		run(DecrementNumberAction.ACTIONID);
		run(DecrementNumberAction.ACTIONID);
		assertEquals("x 8 y", lineText(0));
		type("j");
		run(IncrementNumberAction.ACTIONID);
		assertEquals("0", lineText(1));
		f.caret(f.text.getOffsetAtLine(2) + 1);
		run(IncrementNumberAction.ACTIONID);
		assertEquals("ab 8 12", lineText(2));
		f.caret(f.text.getOffsetAtLine(2) + 6);
		run(IncrementNumberAction.ACTIONID);
		assertEquals("ab 8 13", lineText(2));
		f.caret(f.text.getOffsetAtLine(3) + 2);
		run(IncrementNumberAction.ACTIONID);
		assertEquals("5 ab", lineText(3));
	}

	@Test
	void incrementIsRecordedInAMacro() throws Exception {
		open("1\n1\n1");
		type("qa");
		run(IncrementNumberAction.ACTIONID);
		type("jq@a");
		assertEquals("2\n2\n1", f.text());
	}

	@Test
	void insertModeWordAndIndentationKeys() throws Exception {
		// A puts the caret at the end. EraseBackOneWord removes "baz" but keeps the space before
		// it. The indent action adds 4 columns at the line start while the caret stays at the end
		// of the text, and the erase action takes them away again, leaving the caret at 8 and the
		// layer in insert mode.
		open("foo bar baz");
		type("A");
		run(EraseBackOneWord.ACTIONID);
		assertEquals("foo bar ", f.text());
		run(AddOneLevelOfIndentation.ACTIONID);
		assertEquals(4, indentColumns(0));
		assertEquals(f.text().length(), f.caret());
		run(EraseOneLevelOfIndentation.ACTIONID);
		assertEquals("foo bar ", f.text());
		assertEquals(8, f.caret());
		assertTrue(f.layer().isInInsertMode());
	}

	@Test
	void pasteRegisterInInsertModeUndoesWithTheInsert() throws Exception {
		open("keep\nab");
		// yy yanks "keep\n" line-wise. Pasting it in insert mode after "ab" puts in the text with
		// its line break at the caret. ESC then u undoes the paste together with the rest of that
		// insert.
		type("yyjA");
		run(PasteBufferInInsertMode.ACTIONID);
		assertEquals("keep\nabkeep\n", f.text());
		assertEquals(f.text().length(), f.caret());
		type("\u001bu");
		assertEquals("keep\nab", f.text());
	}

	@Test
	void switchToCommandModeLeavesInsertMode() throws Exception {
		open("abc");
		// Keys typed after the switch are commands: 0x deletes the first character instead of
		// inserting text.
		type("Ad");
		run(SwitchToCommandMode.ACTIONID);
		assertTrue(f.layer().isInCommandMode());
		type("0x");
		assertEquals("bcd", f.text());
	}

	@Test
	void pasteToSearchCommandAppendsTheClipboardToTheLineBeingTyped() throws Exception {
		open("one two\ntwo");
		RegistersTest.setClipboard("two");
		type("/");
		run(PasteToSearchCommand.ACTIONID);
		type("\n");
		assertEquals(4, f.caret());
		type(":s/");
		run(PasteToSearchCommand.ACTIONID);
		type("/2/\n");
		assertEquals("one 2\ntwo", f.text());
		run(PasteToSearchCommand.ACTIONID);
		assertEquals("one 2\ntwo", f.text());
		type("0x");
		assertEquals("ne 2\ntwo", f.text());
	}

	/**
	 * Text of one widget line without its delimiter.
	 */
	private String lineText(int line) {
		return f.text.getLine(line);
	}
}
