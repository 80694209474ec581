package com.welrirel.viplugineclipse;

import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

import java.util.List;

import org.eclipse.jface.action.IStatusLineManager;
import org.junit.jupiter.api.AfterEach;
import org.mockito.ArgumentCaptor;

/**
 * One fixture at a time for the key tests: at() opens a new one (closing the one before) with
 * the caret at the given offset.
 */
abstract class KeysTestSupport {

	protected EditorFixture f;

	protected EditorFixture at(String content, int caret) throws Exception {
		close();
		f = new EditorFixture(content);
		return f.caret(caret);
	}

	/** The last message the status line was given. */
	protected String lastMessage() {
		IStatusLineManager statusLine = f.statusLine;
		ArgumentCaptor<String> message = ArgumentCaptor.forClass(String.class);
		verify(statusLine, atLeastOnce()).setMessage(message.capture());
		List<String> all = message.getAllValues();
		return all.get(all.size() - 1);
	}

	@AfterEach
	void close() {
		if (f != null) {
			f.close();
			f = null;
		}
	}
}
