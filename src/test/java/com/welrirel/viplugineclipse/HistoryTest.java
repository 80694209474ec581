/*
 * Types vi keys into a fixture editor to check undo and redo, dot-repeat, marks and macro
 * recording and replay, through the document text and the caret offset. Each test depends on the
 * order of its keys, because every step starts from the state the previous one left.
 */
package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Undo and redo, the repeat of the last change, marks and macros. */
class HistoryTest extends ViTestBase {

	@Test
	void undoAndRedoAChange() throws Exception {
		open("one\ntwo");
		type("dd");
		type("u");
		assertEquals("one\ntwo", f.text());
		type("\u0012");
		assertEquals("two", f.text());
	}

	@Test
	void anInsertUndoesAndRedoesAsOneStep() throws Exception {
		open("end");
		// Text typed in one insert, line break included, must undo and redo as a single step.
		type("ione two\nthree \u001b");
		assertEquals("one two\nthree end", f.text());
		type("u");
		assertEquals("end", f.text());
		type("\u0012");
		assertEquals("one two\nthree end", f.text());
	}

	@Test
	void dotRepeatsChangesDeletesPutsAndCountedInserts() throws Exception {
		open("foo foo\na\nb\nc\nd\ne");
		// After the undo, jdd deletes "a" and 2. deletes "b" and "c". Then p, repeated by ".",
		// puts "d" twice. 3ix gives "xxxe", and "." inserts three more x in front of the caret.
		type("cwbaz\u001bw.");
		assertEquals("baz baz\na\nb\nc\nd\ne", f.text());
		type("u");
		assertEquals("baz foo\na\nb\nc\nd\ne", f.text());
		type("jdd2.");
		assertEquals("baz foo\nd\ne", f.text());
		type("yyp.");
		assertEquals("baz foo\nd\nd\nd\ne", f.text());
		type("G3ix\u001b.");
		assertEquals("baz foo\nd\nd\nd\nxxxxxxe", f.text());
	}

	@Test
	void marksFollowEditsAndDieWithTheirLine() throws Exception {
		open("a1\n  a2 mm\na3\na4");
		f.caret(8);
		type("maG'a");
		assertEquals(5, f.caret());
		type("G`a");
		assertEquals(8, f.caret());
		type("ggdd`a");
		assertEquals(5, f.caret());
		type("G'q");
		assertEquals(11, f.caret());
		type("ggddG'a");
		assertEquals(3, f.caret());
	}

	@Test
	void macroRecordsAndReplaysWithACount() throws Exception {
		open("1\n2\n3\n4\n5");
		type("qaA!\u001bjq");
		assertEquals("1!\n2\n3\n4\n5", f.text());
		type("@a");
		assertEquals("1!\n2!\n3\n4\n5", f.text());
		type("2@a");
		assertEquals("1!\n2!\n3!\n4!\n5", f.text());
		// Register y holds no macro, so @y changes nothing.
		type("@y");
		assertEquals("1!\n2!\n3!\n4!\n5", f.text());
	}

	@Test
	void macroReplaysColonLinesAndInsertsWithEnter() throws Exception {
		open("a1\na2\na3\na4");
		// Replaying @b must run the colon line and the Enter typed during the insert on the next
		// line as well.
		type("qb:s/a/b/\nA\nx\u001bjq@b");
		assertEquals("b1\nx\nb2\nx\na3\na4", f.text());
	}

	/** vim shows "recording @a" for as long as the recording lasts. */
	@Test
	void statusLineShowsTheRecording() throws Exception {
		open("x");
		type("qa");
		String shown = statusShown();
		type("q");
		assertTrue(shown.contains("recording"), shown);
	}
}
