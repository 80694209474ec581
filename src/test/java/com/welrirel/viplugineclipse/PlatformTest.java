package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrirel.viimplementation.license.CheckLicenseFile;
import com.welrirel.viplugineclipse.executionlistener.ViExecutionListener;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pieces Eclipse calls outside the keys. */
class PlatformTest extends ViTestBase {

	private static final String SAVE = "org.eclipse.ui.file.save";

	@Test
	void theLicenceStandInNeverAcceptsALicence(@TempDir Path dir) throws Exception {
		assertFalse(accepted(dir));
		Files.writeString(dir.resolve("vi-emulation.license"), "any licence text");
		assertFalse(accepted(dir));
	}

	private static boolean accepted(Path dir) {
		try {
			return CheckLicenseFile.checkLicenseLocations(new String[] { dir.toString() });
		} catch (Exception e) {
			return false;
		}
	}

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
