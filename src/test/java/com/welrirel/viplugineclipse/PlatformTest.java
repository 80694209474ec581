package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrirel.viplugineclipse.executionlistener.ViExecutionListener;

import org.junit.jupiter.api.Test;

/** The pieces Eclipse calls outside the keys. */
class PlatformTest extends ViTestBase {

	private static final String SAVE = "org.eclipse.ui.file.save";

	@Test
	void savingReturnsToCommandModeWhenTheOptionIsSet() throws Exception {
		open("x");
		ViExecutionListener listener = new ViExecutionListener();
		type("i");
		listener.preExecute(SAVE, null);
		listener.postExecuteFailure(SAVE, null);
		assertTrue(f.layer().isInInsertMode());
		listener.preExecute(SAVE, null);
		listener.postExecuteSuccess(SAVE, null);
		assertTrue(f.layer().isInCommandMode());
		f.store().setValue("switchtocommandmodewhensaving", false);
		type("i");
		listener.preExecute(SAVE, null);
		listener.postExecuteSuccess(SAVE, null);
		assertTrue(f.layer().isInInsertMode());
	}
}
