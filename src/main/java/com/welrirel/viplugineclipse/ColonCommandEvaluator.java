/*
 * Runs one colon command line. execute checks the line against fixed commands and word-based
 * commands in turn. Anything left is tried as a :g or :v pattern command and then as a
 * substitution. editorCommand handles tab and buffer commands only when an EditorManager exists.
 * substitute sets the selection manager's internal selection before it builds a
 * ReplaceExpressionInSelection, and returns that object only while it still waits for an answer.
 * openInVim finds a local path for the file and starts an external process with it.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.utils.MessageDialogUtils;
import com.welrirel.viplugineclipse.viimplementation.command.actions.PatternDeleteCommand;
import com.welrirel.viplugineclipse.viimplementation.command.actions.PatternYankCommand;
import com.welrirel.viplugineclipse.viimplementation.command.actions.ReplaceExpressionInSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.CheckValidCursorPosition;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoLine;
import com.welrirel.viplugineclipse.viimplementation.layer.SelectionManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.parser.Abbreviations;
import com.welrirel.viplugineclipse.viimplementation.parser.Mappings;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the line typed after ":" when Enter is pressed.
 */
public class ColonCommandEvaluator {

	/**
	 * Every method is static, so this private constructor keeps the class from being instantiated.
	 */
	private ColonCommandEvaluator() {
	}

	/**
	 * line is the text after ":" without Enter; visualSelection is the range "'<,'>" names and
	 * lastSearch the pattern an empty substitution pattern takes (both may be null). Returns the
	 * substitution that waits for y/n/a/q, null when none waits.
	 */
	public static ReplaceExpressionInSelection execute(ViLayer layer, String line, Region visualSelection,
			String lastSearch) {
		EditorImplementation editor = layer.getEditor();
		EditorManager editorManager = ViLayerManager.getInstance().getEditorManager();
		// The limit of 3 keeps the rest of the line in the third word, e.g. "map x dd w" gives
		// "map", "x" and "dd w".
		String[] words = line.split("\\s+", 3);
		if (line.length() == 0) {
			return null;
		} else if (line.equals("w")) {
			editor.save();
		} else if (line.equals("wq") || line.equals("x")) {
			editor.save();
			// Not forced, so if unsaved changes remain the editor shows its dialog instead of
			// closing.
			editor.quit(false);
		} else if (line.equals("q") || line.equals("q!")) {
			editor.quit(line.equals("q!"));
		} else if (line.equals("e!")) {
			editor.revertToSaved();
		} else if (line.matches("\\d{1,9}")) {
			int last = layer.getDocument().getNumberOfLines() - 1;
			new GotoLine(Math.max(0, Math.min(Integer.parseInt(line) - 1, last)), 2, false).execute();
		} else if (line.equals("wa") || line.equals("bn") || line.equals("bp") || line.equals("e#")
				|| line.equals("only") || line.equals("cn") || line.matches("b\\s*\\d{1,9}")) {
			// Without an EditorManager these commands are silently ignored.
			if (editorManager != null) {
				editorCommand(editorManager, line);
			}
		} else if (line.equals("set")) {
			PreferenceService.getInstance().showPreferences();
		} else if (words[0].equals("set")) {
			set(line.substring(3).trim());
		} else if (line.equals("noh")) {
			editor.clearHighlighting();
		} else if (line.equals("reg")) {
			MessageDialogUtils.showDialog("Registers", YankBufferHandler.getInstance().getRegisters());
		} else if (line.equals("version")) {
			MessageDialogUtils.showVersionInformation();
		} else if (words.length == 3 && (words[0].equals("map") || words[0].equals("imap"))) {
			// map uses mode 0 and imap mode 1; "map x" has only two words, falls through to
			// substitute and is reported as not an editor command.
			Mappings.getInstance().addMapping(words[0].equals("map") ? 0 : 1, words[1], words[2]);
		} else if (words.length == 3 && words[0].equals("ab")) {
			Abbreviations.getInstance().addAbbreviation(words[1], words[2]);
		} else if (line.equals("vim")) {
			openInVim(layer);
		} else if (!patternCommand(layer, line)) {
			return substitute(layer, line, visualSelection, lastSearch);
		}
		return null;
	}

	private static void editorCommand(EditorManager editorManager, String line) {
		if (line.equals("wa")) {
			editorManager.saveAll();
		} else if (line.equals("bn")) {
			editorManager.gotoNextEditorTab();
		} else if (line.equals("bp")) {
			editorManager.gotoPreviousEditorTab();
		} else if (line.equals("e#")) {
			editorManager.gotoPreviousOpenedEditor();
		} else if (line.equals("only")) {
			editorManager.setFullScreen();
		} else if (line.equals("cn")) {
			editorManager.nextProblem();
		} else {
			// The regex already ensured digits, so "b3" and "b 3" both give 3; "b0" does nothing.
			int number = Integer.parseInt(line.substring(1).trim());
			if (number > 0) {
				editorManager.gotoEditor(number);
			}
		}
	}

	/**
	 * Each option is name, noname or name=value.
	 */
	private static void set(String options) {
		PreferenceService preferences = PreferenceService.getInstance();
		// Options run left to right, e.g. "ts=4 nu" calls executeSetCommand("ts", "4") and then
		// setLineNumbers(true).
		for (String option : options.split("\\s+")) {
			if (option.equals("nu") || option.equals("nonu")) {
				preferences.setLineNumbers(option.equals("nu"));
			} else if (option.equals("list") || option.equals("nolist")) {
				preferences.setShowWhiteSpace(option.equals("list"));
			} else if (option.indexOf('=') > 0) {
				// Only an '=' after the first character splits name and value; "=x" has the index
				// 0 and is passed whole as a name.
				preferences.executeSetCommand(option.substring(0, option.indexOf('=')),
						option.substring(option.indexOf('=') + 1));
			} else {
				preferences.executeSetCommand(option, "");
			}
		}
	}

	/**
	 * :g/p/d, :v/p/d, :g/p/y x and :v/p/y x; false when line is none of them.
	 */
	private static boolean patternCommand(ViLayer layer, String line) {
		if (!line.startsWith("g/") && !line.startsWith("v/")) {
			return false;
		}
		// The last slash ends the pattern, so "g/a/b/d" gives the pattern "a/b" and the action
		// "d".
		int end = line.lastIndexOf('/');
		// For "g/" end is 1, and Math.max keeps the substring from running backwards, which gives
		// an empty pattern.
		String pattern = line.substring(2, Math.max(2, end));
		String action = line.substring(end + 1).trim();
		boolean matching = line.charAt(0) == 'g';
		// Returning false sends the line on to substitute, which rejects it because it does not
		// start with 's'.
		if (pattern.length() == 0) {
			return false;
		}
		if (action.equals("d")) {
			// One compound change lets a single undo restore every deleted line.
			layer.getUndoManager().beginCompoundChange();
			new PatternDeleteCommand(pattern, matching).execute();
			layer.getUndoManager().endCompoundChange();
			new CheckValidCursorPosition().execute();
			return true;
		}
		// Both "y x" and "yx" give the register "x"; a bare "y" gives an empty name for isRegister
		// to judge.
		String register = action.length() > 1 ? action.substring(1).trim() : "";
		if (action.startsWith("y") && BufferEvaluator.isRegister(register)) {
			new PatternYankCommand(pattern, register, matching).execute();
			return true;
		}
		return false;
	}

	/**
	 * :s over the current line, :%s over the file, :'<,'>s over the last visual selection.
	 */
	private static ReplaceExpressionInSelection substitute(ViLayer layer, String line, Region visualSelection,
			String lastSearch) {
		SelectionManager selectionManager = layer.getSelectionManager();
		String command = line;
		if (command.startsWith("%")) {
			command = command.substring(1);
		} else if (command.startsWith("'<,'>") && visualSelection != null) {
			command = command.substring(5);
		}
		// The character after 's' is the delimiter, so "s#a#b#" is accepted while "sort" or "s a"
		// is rejected.
		if (command.length() < 2 || command.charAt(0) != 's' || Character.isLetterOrDigit(command.charAt(1))
				|| Character.isWhitespace(command.charAt(1))) {
			layer.setCommandBufferStatusMessage("Not an editor command: " + line);
			return null;
		}
		// The original line chooses the range; a "'<,'>" line reaching here has a non-null
		// visualSelection because of the checks above.
		if (line.startsWith("%")) {
			selectionManager.selectAll();
		} else if (line.startsWith("'<,'>")) {
			selectionManager.setInternalSelection(visualSelection);
		} else {
			// an empty selection makes the substitution take the caret's line
			selectionManager.setInternalSelection(layer.getEditor().getCaretPosition(), 0);
		}
		try {
			ReplaceExpressionInSelection replace = new ReplaceExpressionInSelection(command,
					lastSearch != null ? lastSearch + "\n" : null);
			replace.execute();
			// An unfinished replacement returns before the compound change is ended below.
			if (!replace.isFinished()) {
				return replace;
			}
		} catch (RuntimeException e) {
			// the text does not parse, or an empty pattern has no earlier search to take
			layer.setCommandBufferStatusMessage("Invalid substitution: " + line);
		}
		// Reached after a finished or failed substitution.
		layer.getUndoManager().endCompoundChange();
		new CheckValidCursorPosition().execute();
		return null;
	}

	/**
	 * Starts the "vim" preference's program with the "vimargs" preference and the file's path.
	 */
	private static void openInVim(ViLayer layer) {
		String path = null;
		IFile file = layer.getEditor().getFile();
		// A workspace file can have a null location when it is not on the local file system.
		if (file != null && file.getLocation() != null) {
			path = file.getLocation().toOSString();
		} else if (PlatformUI.isWorkbenchRunning()) {
			// a file outside the workspace
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IEditorPart part = window != null && window.getActivePage() != null
					? window.getActivePage().getActiveEditor() : null;
			IURIEditorInput input = part != null
					? Adapters.adapt(part.getEditorInput(), IURIEditorInput.class) : null;
			URI uri = input != null ? input.getURI() : null;
			// Only file: URIs can become local paths.
			if (uri != null && "file".equals(uri.getScheme())) {
				path = new File(uri).getPath();
			}
		}
		if (path == null) {
			layer.setCommandBufferStatusMessage("The file is not on the local disk");
			return;
		}
		List<String> command = new ArrayList<String>();
		command.add(PreferenceService.getInstance().getString("vim"));
		// Empty pieces are dropped, so "-R  -n" gives two arguments; an argument cannot contain a
		// space.
		for (String argument : PreferenceService.getInstance().getString("vimargs").split(" ")) {
			if (argument.length() > 0) {
				command.add(argument);
			}
		}
		command.add(path);
		try {
			// The process is started and not waited on; a start failure is shown with the program
			// name.
			new ProcessBuilder(command).start();
		} catch (IOException e) {
			layer.setCommandBufferStatusMessage("Cannot start " + command.get(0) + ": " + e.getMessage());
		}
	}
}
