package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/**
 * i a I A and R: where typing starts, ESC (the caret steps back), counts and replace mode; the
 * expectations are vim's.
 */
public class InsertModeTest extends ViTestBase {

	@Test
	void insertAppendAndTheLineEnds() throws Exception {
		at("  abc", 3).type("iX");
		assertTrue(f.layer().isInInsertMode());
		assertEquals(4, f.caret());
		f.type("\u001b");
		assertTrue(f.layer().isInCommandMode());
		assertEquals("  aXbc", f.text());
		assertEquals(3, f.caret()); // back onto the last char typed
		assertEquals("  aXYbc", f.type("aY\u001b").text());
		assertEquals(4, f.caret());
		assertEquals("  ZaXYbc", f.type("IZ\u001b").text());
		assertEquals(2, f.caret());
		assertEquals("  ZaXYbcW", f.type("AW\u001b").text());
		assertEquals(8, f.caret());
	}

	@Test
	void insertAtLineStartsEndsAndEmptyLines() throws Exception {
		assertEquals(4, at("abc\ndef", 4).type("i\u001b").caret()); // ESC does not leave the line
		assertEquals("abcX\ndef", at("abc\ndef", 2).type("aX\u001b").text()); // a on the last char
		assertEquals(3, f.caret());
		assertEquals("abc\nX\ndef", at("abc\n\ndef", 4).type("aX\u001b").text());
		assertEquals(4, f.caret());
		assertEquals("yxabc", at("abc", 0).type("ix").key(SWT.HOME).type("y\u001b").text());
	}

	@Test
	void countedInsertRepeatsTheText() throws Exception {
		assertEquals("hihihi", at("", 0).type("3ihi\u001b").text());
		assertEquals(5, f.caret());
		assertEquals("axxxb", at("ab", 1).type("3ix\u001b").text());
		assertEquals(3, f.caret());
		assertEquals("abcxx", at("abc", 0).type("2Ax\u001b").text());
		assertEquals("ax\nx\nb", at("ab", 1).type("2ix\n\u001b").text()); // Enter is repeated too
		assertEquals(5, f.caret());
		assertEquals("hihihi", at("", 0).type("3ihx\bi\u001b").text()); // so is backspace
	}

	@Test
	void replaceOverwrites() throws Exception {
		at("abcdef", 1).type("RXY");
		assertTrue(f.layer().isInReplaceMode());
		assertEquals("aXYdef", f.type("\u001b").text());
		assertEquals(2, f.caret());
		assertTrue(f.layer().isInCommandMode());
		assertEquals("aXYZ\ncd", at("ab\ncd", 1).type("RXYZ\u001b").text()); // the line break stays
		assertEquals(3, f.caret());
	}

	/** vim: past the end of the file R appends what is typed. */
	@Test
	void replacePastTheEndOfTheFileAppends() throws Exception {
		assertEquals("aXYZ", at("abc", 1).type("RXYZ\u001b").text());
		assertEquals(3, f.caret());
	}

	/** vim: I on a line of blanks inserts at its end (there is no non-blank to go before). */
	@Test
	void insertOnALineOfBlanks() throws Exception {
		assertEquals("   X", at("   ", 0).type("IX\u001b").text());
	}
}
