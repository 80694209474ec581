/*
 * Types yank, delete and put commands through the fixture and checks the text and caret for the
 * unnamed, named, numbered, black hole and clipboard registers. Register contents live in
 * YankBufferHandler's single instance, which one test writes to directly.
 */
package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;

import com.welrirel.viplugineclipse.utils.MessageDialogUtils;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** Yank, delete and put through the registers. */
class RegistersTest extends ViTestBase {

	@Test
	void deletedLinePutBelowAndAbove() throws Exception {
		open("one\ntwo\nthree");
		// dd deletes "one\n" linewise, and p puts it below "two", with the caret on its first char
		// at offset 4.
		type("ddp");
		assertEquals("two\none\nthree", f.text());
		assertEquals(4, f.caret());
		// G goes to "three" at offset 8. P puts the line above it, and the caret stays at 8 on the
		// put line.
		type("GP");
		assertEquals("two\none\none\nthree", f.text());
		assertEquals(8, f.caret());
	}

	@Test
	void namedRegistersSurviveDeletesAndUpperCaseAppends() throws Exception {
		open("abc\nxyz\nend");
		// "a yanks "abc", and "A appends "xyz". dd then deletes "end" without changing register a,
		// so "ap puts both lines below "xyz", caret at 8.
		type("\"ayyj\"Ayyjdd\"ap");
		assertEquals("abc\nxyz\nabc\nxyz", f.text());
		assertEquals(8, f.caret());
	}

	@Test
	void characterDeletePutAfterTheCaret() throws Exception {
		open("abc");
		type("xp");
		assertEquals("bac", f.text());
		assertEquals(1, f.caret());
	}

	@Test
	void deletesRotateTheNumberedRegisters() throws Exception {
		open("l1\nl2\nl3\nl4");
		// The first dd fills register 1 with "l1". The second dd shifts that to register 2 and
		// puts "l2" in register 1.
		type("dddd\"2p");
		assertEquals("l3\nl1\nl4", f.text());
		type("\"1P");
		assertEquals("l3\nl2\nl1\nl4", f.text());
	}

	@Test
	void blackHoleRegisterKeepsTheUnnamedOne() throws Exception {
		open("keep\ndrop\nlast");
		// yy copies "keep". "_dd deletes "drop" and leaves the unnamed register alone, so P puts
		// "keep" again.
		type("yyj\"_ddP");
		assertEquals("keep\nkeep\nlast", f.text());
	}

	@Test
	void countPutsRepeatedlyAndBelowALastLineWithoutDelimiter() throws Exception {
		open("a\nb");
		type("yy2p");
		assertEquals("a\na\na\nb", f.text());
		// "b" has no line delimiter, yet the put line still goes on a line of its own below it,
		// starting at offset 8.
		type("Gyyp");
		assertEquals("a\na\na\nb\nb", f.text());
		assertEquals(8, f.caret());
	}

	@Test
	void emptyRegisterPutsNothing() throws Exception {
		open("abc\ndef");
		// Putting from this empty register changes neither the text nor the caret, which l left at
		// 1.
		YankBufferHandler.getInstance().getBuffer("k").setText("", false);
		type("l\"kp\"kP");
		assertEquals("abc\ndef", f.text());
		assertEquals(1, f.caret());
	}

	@Test
	void clipboardRegisters() throws Exception {
		open("one\ntwo");
		type("\"+yy");
		// "+yy copies the line with its delimiter to the system clipboard.
		assertEquals("one\n", clipboard());
		setClipboard("ZZ");
		// "*p reads the clipboard and puts "ZZ" characterwise after the caret's "t".
		type("j\"*p");
		assertEquals("one\ntZZwo", f.text());
	}

	@Test
	void regShowsTheRegisters() throws Exception {
		open("keep");
		// The static mock keeps :reg from opening a real dialog, and verify checks the title and
		// that register z lists "keep".
		try (MockedStatic<MessageDialogUtils> dialogs = mockStatic(MessageDialogUtils.class)) {
			type("\"zyy:reg\n");
			dialogs.verify(() -> MessageDialogUtils.showDialog(eq("Registers"), contains("z: keep")));
		}
	}

	/** Lines keep the line delimiter of the document they are put into, as vim's fileformat does. */
	@Test
	void linesPutIntoACrLfDocumentTakeItsDelimiter() throws Exception {
		open("unix\nx");
		type("yy");
		// Opening a new fixture closes the first, and the yanked line stays in the register.
		open("a\r\nb");
		type("p");
		assertEquals("a\r\nunix\r\nb", f.text());
	}

	static String clipboard() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			return (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			// Disposed in finally, so the clipboard is released even if getContents throws.
			clipboard.dispose();
		}
	}

	static void setClipboard(String text) {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		// Sets text as the clipboard's only transfer type.
		clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}
}
