/*
 * Sets mappings and abbreviations in the plug-in preferences, or defines them from the colon line,
 * while an editor is open, and checks that typed keys are rewritten as expected. Entries in a
 * preference string end with the separator END. Keys held back while a longer mapping might still
 * match are checked after the inherited idle pause.
 */
package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Mappings of command and insert mode, and abbreviations. */
class MappingsTest extends ViTestBase {

	private static final String END = "\u00a7\u00a7";

	@Test
	void mappingFromThePreferenceAndFromTheColonLine() throws Exception {
		open("ab\ncd\nef");
		// A mapping written to the preference after the editor is open takes effect for the next
		// key.
		f.store().setValue("map", "K dd" + END);
		type("K");
		assertEquals("cd\nef", f.text());
		type(":map Q x\nQ");
		assertEquals("d\nef", f.text());
		assertTrue(f.store().getString("map").contains("K dd" + END), f.store().getString("map"));
		assertTrue(f.store().getString("map").contains("Q x" + END), f.store().getString("map"));
	}

	@Test
	void specialKeysInAMappingAndKeysThatAreArgumentsAreNotMapped() throws Exception {
		open("aKb\nxy");
		f.store().setValue("map", "K dd" + END + "Z :s/y/Y/<CR>" + END);
		// K typed as the argument of f and inside a colon line stays a literal K. <CR> in a
		// mapping ends the colon line as Enter does.
		type("fK");
		assertEquals("aKb\nxy", f.text());
		assertEquals(1, f.caret());
		type(":s/K/k/\n");
		assertEquals("akb\nxy", f.text());
		type("jZ");
		assertEquals("akb\nxY", f.text());
	}

	@Test
	void insertMappingFiresAtOnceAndUnmatchedKeysAreTyped() throws Exception {
		open("x");
		f.store().setValue("imap", "jk <ESC>" + END);
		// j waits for k, and "jk" leaves insert mode, with the caret stepping back to 2. A j
		// followed by x is typed as it is. A lone j is typed after the pause, and insert mode goes
		// on.
		type("ihi jk");
		assertTrue(f.layer().isInCommandMode());
		assertEquals("hi x", f.text());
		assertEquals(2, f.caret());
		type("ajx\u001b");
		assertEquals("hi jxx", f.text());
		type("aj");
		idle(1000);
		assertTrue(f.layer().isInInsertMode());
		assertEquals("hi jxjx", f.text());
	}

	@Test
	void aMappingThatIsAPrefixOfAnotherWaitsThenFires() throws Exception {
		open("abc\nd\ne");
		f.store().setValue("map", "K x" + END + "KL dd" + END);
		// KL fires at once and deletes "abc". K alone waits because KL might follow; after the
		// pause it runs x on "d".
		type("KL");
		assertEquals("d\ne", f.text());
		type("K");
		assertEquals("d\ne", f.text());
		idle(1000);
		assertEquals("\ne", f.text());
	}

	@Test
	void abbreviationsExpandOnSpaceAfterAWholeWord() throws Exception {
		open("end");
		f.store().setValue("abbreviations", "teh the" + END);
		// teh expands only as a whole word followed by a space, so "xteh" stays. :ab adds a new
		// entry from the colon line.
		type("iteh xteh \u001b");
		assertEquals("the xteh end", f.text());
		type(":ab hw hello world\nA hw \u001b");
		assertEquals("the xteh end hello world ", f.text());
	}

}
