package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Operators with motions, doubled operators, their short forms, counts, and what ESC and
 * backspace do to a pending command; the expectations are vim's.
 */
public class OperatorTest extends ViTestBase {

	@Test
	void operatorsTakeMotions() throws Exception {
		assertEquals("d e", at("a b c d e", 0).type("d3w").text());
		assertEquals("abc ", at("abc def", 4).type("d$").text());
		assertEquals(3, f.caret());
		assertEquals("b,c", at("a,b,c", 0).type("df,").text()); // inclusive
		assertEquals("a,bc", at("a,b,c", 4).type("dF,").text()); // backwards: exclusive
		assertEquals("c", at("a\nb\nc", 0).type("dj").text()); // linewise
		assertEquals("a", at("a\nb\nc", 2).type("dG").text());
		assertEquals("x abc", at("abc x abc", 0).type("d/x\n").text());
		assertEquals("a \nc d", at("a b\nc d", 2).type("dw").text()); // dw stops at the line end
		assertEquals("a d", at("a b\nc d", 2).type("d2w").text());
		assertEquals("foo ", at("foo bar", 4).type("dw").text()); // the last word
		assertEquals("X bar", at("foo bar", 0).type("cwX\u001b").text()); // cw is ce in a word
		assertEquals("xZy", at("x(a b)y", 1).type("c%Z\u001b").text());
		assertEquals(1, f.caret());
		assertTrue(f.layer().isInCommandMode());
	}

	@Test
	void countsMultiplyAndStopAtTheEnds() throws Exception {
		assertEquals("g h", at("a b c d e f g h", 0).type("2d3w").text());
		assertEquals("a", at("a\nb\nc", 2).type("5dd").text());
		assertEquals("a\ndef", at("abc\ndef", 1).type("d5l").text()); // not the line break
		assertEquals("abc\ndef", at("abc\ndef", 0).type("dh").text());
		assertEquals("a\nb", at("a\nb", 2).type("dj").text()); // no line below: nothing
		assertEquals("bc\ndef", at("abc\ndef", 0).type("dfzx").text()); // dfz is dropped, x runs alone
	}

	@Test
	void doubledOperators() throws Exception {
		assertEquals("a\nd", at("a\nb\nc\nd", 2).type("2dd").text());
		assertEquals(2, f.caret());
		assertEquals("a\nb", at("a\nb\nc", 4).type("dd").text()); // the last line
		assertEquals(2, f.caret());
		assertEquals("X", at("abc\ndef", 1).type("2ccX\u001b").text());
		assertEquals("\tabc\n\tdef\nghi", at("abc\ndef\nghi", 0).type("2>>").text());
		assertEquals(1, f.caret()); // on the first non-blank
		assertEquals("abc\n\tdef\nghi", f.type("<<").text());
		assertEquals("\tabc\n\tdef\nghi", at("abc\ndef\nghi", 0).type(">j").text());
	}

	@Test
	void shortForms() throws Exception {
		assertEquals("def", at("abcdef", 2).type("x2X").text());
		assertEquals(0, f.caret());
		assertEquals("ab", at("abc", 2).type("x").text());
		assertEquals(1, f.caret()); // back onto the new last char
		assertEquals("a", at("abc", 1).type("5x").text());
		assertEquals("bc", at("abc", 1).type("5X").text());
		assertEquals("abc\n\ndef", at("abc\n\ndef", 4).type("x").text()); // an empty line stays
		assertEquals("abc\ndef", at("abc\ndef", 4).type("X").text()); // X does not join lines
		assertEquals("abc ", at("abc def", 4).type("D").text());
		assertEquals("a\nghi", at("abc\ndef\nghi", 1).type("2D").text());
		assertEquals("abc X", at("abc def", 4).type("CX\u001b").text());
	}

	@Test
	void escClearsThePendingCountOperatorAndRegister() throws Exception {
		at("abc def", 0);
		assertEquals(1, f.type("3\u001bl").caret());
		assertEquals(4, f.type("d\u001bw").caret());
		assertEquals(4, f.caret(0).type("2d3\u001bw").caret());
		assertEquals(5, f.type("\"a\u001bl").caret());
		assertEquals("abc def", f.text());
	}

	@Test
	void statusLineShowsTheModeAndThePendingCommand() throws Exception {
		at("abc def", 0);
		f.type("3d");
		assertEquals("Command mode: 3d", statusShown());
		f.type("\u001b");
		assertEquals("Command mode: ", statusShown());
		f.type("i");
		assertTrue(statusShown().startsWith("Insert mode:"));
		f.type("\u001bR");
		assertTrue(statusShown().startsWith("Replace mode:"));
		f.type("\u001bv");
		assertTrue(statusShown().startsWith("Visual mode:"));
		f.type("\u001bV");
		assertTrue(statusShown().startsWith("Visual line mode:"));
		f.type("\u001b/ab");
		assertEquals("Command mode: /ab", statusShown());
	}

	@Test
	void emptyDocument() throws Exception {
		at("", 0);
		f.type("xXdd").type("Ddwcc\u001b").type("jkw$G}{%*#ebn").type(">>2d3w\b\bvd").type("Vd\u001bdap");
		assertEquals("", f.text());
		assertTrue(f.layer().isInCommandMode());
		assertEquals("ab", f.type("cwab\u001b").text());
	}

	@Test
	void dotRepeatsTheLastChange() throws Exception {
		assertEquals("d e", at("a b c d e", 0).type("dw2.").text()); // a new count replaces its own
		assertEquals("f g h", at("a b c d e f g h", 0).type("d3w2.").text()); // also the operator's
		assertEquals("X X baz", at("foo bar baz", 0).type("cwX\u001bw.").text());
		assertEquals("ahihihihib", at("ab", 0).type("ahi\u001b3.").text());
	}

	/** vim: cw on the last char of a word changes that char only (never the next line). */
	@Test
	void changeWordOnTheLastCharOfAWord() throws Exception {
		assertEquals("foX bar", at("foo bar", 2).type("cwX\u001b").text());
		assertEquals("a X\nc d", at("a b\nc d", 2).type("cwX\u001b").text());
	}

	/** vim: a characterwise delete of the whole last line leaves that line, empty. */
	@Test
	void deletingAllTheTextOfTheLastLineKeepsTheLine() throws Exception {
		assertEquals("a\n", at("a\nbc", 2).type("D").text());
		assertEquals("a\n", at("a\nbc", 2).type("dw").text());
	}

	/** vim: an operator whose motion fails is cancelled; c does not start insert mode. */
	@Test
	void changeWithAFailedMotionStaysInCommandMode() throws Exception {
		at("abc", 0).type("cfz");
		assertTrue(f.layer().isInCommandMode(), "cfz");
		at("abc", 0).type("c%");
		assertTrue(f.layer().isInCommandMode(), "c% without a bracket");
		at("abc", 0).type("ch");
		assertTrue(f.layer().isInCommandMode(), "ch in the first column");
	}
}
