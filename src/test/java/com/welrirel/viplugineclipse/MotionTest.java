package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/**
 * Command mode motions typed through the layer's KeyVerifier; the expectations are vim's.
 */
public class MotionTest extends ViTestBase {

	@Test
	void countedHjklAndArrowsKeepTheColumnAcrossShortAndEmptyLines() throws Exception {
		at("abcdef\nxy\n\nabcdefgh", 0);
		assertEquals(4, f.type("4l").caret());
		assertEquals(8, f.type("j").caret()); // "xy": on its last char
		assertEquals(10, f.type("j").caret()); // the empty line
		assertEquals(15, f.type("j").caret()); // column 4 again
		assertEquals(13, f.type("2h").caret());
		assertEquals(2, f.type("3k").caret()); // column 2 is kept now
		assertEquals(1, f.key(SWT.ARROW_LEFT).caret());
		assertEquals(8, f.key(SWT.ARROW_DOWN).caret());
		assertEquals(2, f.key(SWT.ARROW_UP).key(SWT.ARROW_RIGHT).caret());
		assertEquals("abcdef\nxy\n\nabcdefgh", f.text());
	}

	@Test
	void motionsStopAtTheEndsOfLinesAndFile() throws Exception {
		at("abc\ndef\nghi", 0);
		assertEquals(2, f.type("10l").caret()); // "10" is a count, and l stops on the last char
		assertEquals(2, f.type("l").caret());
		assertEquals(0, f.type("9h").caret());
		assertEquals(8, f.type("9j").caret()); // a count past the end goes to the last line
		assertEquals(8, f.type("j").caret()); // j on the last line stays
		assertEquals(0, f.type("k9k").caret());
	}

	@Test
	void spaceBackspaceAndEnterCrossLines() throws Exception {
		at("abc\ndef", 2);
		assertEquals(4, f.type(" ").caret());
		assertEquals(2, f.type("\b").caret()); // onto the last char of the line above
		assertEquals(4, f.caret(0).type("\n").caret());
		assertEquals(2, f.caret(5).type("2\b").caret());
		assertEquals("abc\ndef", f.text());
	}

	@Test
	void wordMotions() throws Exception {
		at("foo bar.baz  qux\nend", 0);
		assertEquals(4, f.type("w").caret());
		assertEquals(7, f.type("w").caret()); // punctuation is a word of its own
		assertEquals(8, f.type("w").caret());
		assertEquals(17, f.type("2w").caret()); // on to the next line
		assertEquals(13, f.type("b").caret());
		assertEquals(4, f.type("B").caret()); // "bar.baz" is one WORD
		assertEquals(13, f.caret(0).type("2W").caret());
		assertEquals(6, f.caret(0).type("2e").caret());
		assertEquals(7, f.type("e").caret());
		assertEquals(10, f.caret(4).type("E").caret());
		assertEquals(8, f.caret(19).type("3b").caret());
		assertEquals(4, at("foo\tbar", 0).type("w").caret()); // a tab between words
		assertEquals(4, f.caret(0).type("W").caret());
	}

	@Test
	void wordMotionsAtTheEndOfTheFile() throws Exception {
		at("foo bar", 4);
		assertEquals(6, f.type("w").caret()); // w on the last word: its last char
		assertEquals(6, f.caret(0).type("5w").caret());
		assertEquals(6, f.caret(0).type("9e").caret());
		assertEquals(0, f.type("9b").caret());
	}

	@Test
	void lineBeginFirstNonBlankAndLineEnd() throws Exception {
		at("  abc def\nxyz", 5);
		assertEquals(8, f.type("$").caret());
		assertEquals(0, f.type("0").caret());
		assertEquals(2, f.type("^").caret());
		assertEquals(12, f.type("2$").caret()); // end of the next line
		assertEquals(10, f.key(SWT.HOME).caret());
		assertEquals(12, f.key(SWT.END).caret());
	}

	@Test
	void gotoLine() throws Exception {
		at("a\n  b\n  c\n d\n  e", 0);
		assertEquals(15, f.type("G").caret()); // the first non-blank of the last line
		assertEquals(0, f.type("gg").caret());
		assertEquals(8, f.type("3G").caret());
		assertEquals(4, f.type("2gg").caret());
		assertEquals(15, f.type("99G").caret());
	}

	@Test
	void findCharacterOnTheLine() throws Exception {
		at("a,b,c,d\nx,y", 0);
		assertEquals(3, f.type("2f,").caret());
		assertEquals(4, f.type("t,").caret());
		assertEquals(1, f.type("2F,").caret());
		assertEquals(1, f.caret(6).type("Ta").caret());
		assertEquals(1, f.type("fz").caret()); // missing: the caret stays
		assertEquals(1, f.type("5f,").caret()); // fewer than 5 on the line: the caret stays
		assertEquals(1, f.type("Fx").caret()); // on another line only
		assertEquals(2, f.type("l").caret()); // and nothing was left pending
	}

	@Test
	void paragraphMotions() throws Exception {
		at("a\nb\n\nc\nd\n\ne f", 0);
		assertEquals(4, f.type("}").caret());
		assertEquals(9, f.type("}").caret());
		assertEquals(12, f.type("}").caret()); // the last paragraph: end of the file
		assertEquals(4, f.type("2{").caret());
		assertEquals(0, f.type("{").caret());
		assertEquals(9, f.type("2}").caret());
	}

	@Test
	void matchingBracket() throws Exception {
		at("if (a[1] == b) {x}", 3);
		assertEquals(13, f.type("%").caret());
		assertEquals(3, f.type("%").caret());
		assertEquals(7, f.caret(5).type("%").caret());
		assertEquals(13, f.caret(0).type("%").caret()); // not on a bracket: the next one on the line
	}

	@Test
	void starAndHashFindTheWholeWord() throws Exception {
		at("foo bar foobar foo x", 1);
		assertEquals(15, f.type("*").caret()); // skips "foobar"
		assertEquals(0, f.type("*").caret()); // wraps
		assertEquals(15, f.type("#").caret()); // wraps backwards
		assertEquals(11, at("foo bar foo.", 11).type("*").caret()); // no word at or after the caret
	}

	@Test
	void searchForwardBackwardAndRepeat() throws Exception {
		at("abc x abc y abc", 0);
		assertEquals(6, f.type("/abc\n").caret());
		assertEquals(12, f.type("n").caret());
		assertEquals(0, f.type("n").caret()); // wraps
		assertEquals(12, f.type("N").caret());
		assertEquals(10, f.type("/y").caret()); // incremental
		assertEquals(12, f.type("\u001b").caret()); // ESC: back to where it started
		assertEquals(0, f.type("n").caret()); // and "abc" is still the last search
		assertEquals(12, f.type("?abc\n").caret());
		assertEquals(6, f.type("n").caret()); // n keeps the backward direction
		assertEquals(12, f.type("N").caret());
		assertEquals(12, f.type("/zzz\n").caret()); // no match: the caret stays
		assertEquals("abc x abc y abc", f.text());
		assertEquals("ab", at("ab", 0).type("?$\n").text()); // wraps to the empty match at the end
	}

	@Test
	void pagesScrollingAndWindowLines() throws Exception {
		StringBuilder text = new StringBuilder("line0");
		for (int i = 1; i < 100; i++) {
			text.append("\nline").append(i);
		}
		at(text.toString(), 0);
		int bottom = f.viewer.getBottomIndex();
		f.key(SWT.PAGE_DOWN);
		int page = f.viewer.getTopIndex();
		assertTrue(page > 1 && page <= bottom, "PageDown scrolls a window forward, top " + page);
		assertEquals(page, f.document.getLineOfOffset(f.caret())); // the caret on the new top line
		f.key(SWT.PAGE_DOWN).key(SWT.PAGE_UP);
		assertEquals(page, f.viewer.getTopIndex());
		f.type("50G");
		assertEquals(49, f.type("zt").viewer.getTopIndex());
		assertEquals(49, f.type("zb").viewer.getBottomIndex());
		f.type("zz");
		assertTrue(Math.abs(f.viewer.getTopIndex() + f.viewer.getBottomIndex() - 98) <= 1, "zz centres");
		int top = f.viewer.getTopIndex();
		assertEquals(top, f.document.getLineOfOffset(f.type("H").caret()));
		assertEquals(f.viewer.getBottomIndex(), f.document.getLineOfOffset(f.type("L").caret()));
		int middle = (top + f.viewer.getBottomIndex()) / 2;
		assertTrue(Math.abs(middle - f.document.getLineOfOffset(f.type("M").caret())) <= 1, "M");
	}
}
