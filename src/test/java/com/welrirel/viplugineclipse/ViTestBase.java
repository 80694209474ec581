package com.welrirel.viplugineclipse;

import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.mockito.ArgumentCaptor;

/**
 * One EditorFixture per test; keys are typed one at a time with the display's queue run between
 * them, as Eclipse runs it between key presses.
 */
abstract class ViTestBase {

	protected EditorFixture f;

	protected EditorFixture open(String content) throws Exception {
		closeFixture();
		f = new EditorFixture(content);
		return f;
	}

	/** Opens a fixture with the caret at the given offset. */
	protected EditorFixture at(String content, int caret) throws Exception {
		return open(content).caret(caret);
	}

	@AfterEach
	void closeFixture() {
		if (f != null) {
			f.close();
			f = null;
		}
	}

	protected void type(String keys) {
		for (char c : keys.toCharArray()) {
			f.type(String.valueOf(c));
			flush();
		}
	}

	protected void run(String actionId) {
		f.actions.get(actionId).run();
		flush();
	}

	protected static void flush() {
		Display display = Display.getDefault();
		while (display.readAndDispatch()) {
		}
	}

	/** Lets the display run for ms, long enough for KeyVerifier's 800 ms mapping timeout. */
	protected static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			flush();
			Thread.sleep(10);
		}
		flush();
	}

	protected int line() {
		return f.text.getLineAtOffset(f.caret());
	}

	/** What the status line shows now: the last message written to it. */
	protected String statusShown() {
		ArgumentCaptor<String> messages = ArgumentCaptor.forClass(String.class);
		verify(f.statusLine, atLeastOnce()).setMessage(messages.capture());
		List<String> all = messages.getAllValues();
		return all.get(all.size() - 1);
	}

	/** Width in columns of the leading white space of a line, tabs at the widget's tab width. */
	protected int indentColumns(int line) throws Exception {
		String text = f.document.get(f.document.getLineOffset(line), f.document.getLineLength(line));
		int tabs = f.text.getTabs(), columns = 0;
		for (char c : text.toCharArray()) {
			if (c == '\t') {
				columns = (columns / tabs + 1) * tabs;
			} else if (c == ' ') {
				columns++;
			} else {
				break;
			}
		}
		return columns;
	}
}
