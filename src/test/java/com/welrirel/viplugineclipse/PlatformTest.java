/*
 * Calls ViExecutionListener directly with Eclipse command ids, the way the platform's command
 * service calls it around a save or a rename, then checks the layer's mode. Each test pairs a
 * preExecute with a postExecute for the same id, the order in which a command runs.
 */
package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrirel.viplugineclipse.executionlistener.ViExecutionListener;

import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.junit.jupiter.api.Test;

/** The pieces Eclipse calls outside the keys. */
class PlatformTest extends ViTestBase {

	private static final String SAVE = "org.eclipse.ui.file.save";
	private static final String RENAME = "org.eclipse.jdt.ui.edit.text.java.rename.element";

	@Test
	void savingReturnsToCommandModeWhenTheOptionIsSet() throws Exception {
		open("x");
		ViExecutionListener listener = new ViExecutionListener();
		type("i");
		listener.preExecute(SAVE, null);
		// A failed save leaves insert mode as it was.
		listener.postExecuteFailure(SAVE, null);
		assertTrue(f.layer().isInInsertMode());
		listener.preExecute(SAVE, null);
		listener.postExecuteSuccess(SAVE, null);
		assertTrue(f.layer().isInCommandMode());
		// With this preference off, even a successful save keeps insert mode.
		f.store().setValue("switchtocommandmodewhensaving", false);
		type("i");
		listener.preExecute(SAVE, null);
		listener.postExecuteSuccess(SAVE, null);
		assertTrue(f.layer().isInInsertMode());
	}

	@Test
	void renameRunsInInsertModeAndReturnsToCommandModeUnlessTheNameIsTypedInLinkedMode() throws Exception {
		open("count = count + 1");
		ViExecutionListener listener = new ViExecutionListener();
		// Rename switches to insert mode before it runs. With no linked mode active, success
		// returns to command mode.
		listener.preExecute(RENAME, null);
		assertTrue(f.layer().isInInsertMode());
		listener.postExecuteSuccess(RENAME, null);
		assertTrue(f.layer().isInCommandMode());
		LinkedPositionGroup group = new LinkedPositionGroup();
		group.addPosition(new LinkedPosition(f.document, 0, 5));
		LinkedModeModel inline = new LinkedModeModel();
		inline.addGroup(group);
		// Installs a linked mode over "count" at offsets 0 to 5, so the rename looks like a name
		// typed inline, and insert mode is kept.
		inline.forceInstall();
		listener.preExecute(RENAME, null);
		listener.postExecuteSuccess(RENAME, null);
		assertTrue(f.layer().isInInsertMode());
		// Leaves the linked mode so it does not stay on the fixture's document.
		inline.exit(ILinkedModeListener.NONE);
	}
}
