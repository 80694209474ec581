package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.actions.DecrementNumberAction;
import com.welrirel.viplugineclipse.actions.IncrementNumberAction;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.HighlightWord;
import com.welrirel.viplugineclipse.viimplementation.command.actions.MatchBrace;
import com.welrirel.viplugineclipse.viimplementation.command.actions.ReplaceExpressionInSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.SearchDelegate;
import com.welrirel.viplugineclipse.viimplementation.command.actions.YankSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.InsertString;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.PutBuffer;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.ReplaceModeCharEntered;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.ShiftSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.delete.DeleteSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.CheckValidCursorPosition;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveCurrentWord;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveLeft;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveRight;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveWordBack;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.PageDown;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.PageMotion;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.PageUp;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.MotionSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectLines;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectionCommandFactory;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.VisualCursor;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.VisualModeSelectionCommandFactory;
import com.welrirel.viplugineclipse.viimplementation.layer.SelectionManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.parser.ParsedCommand;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Macro;
import com.welrirel.viplugineclipse.viimplementation.util.MacroHandler;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;
import com.welrirel.viplugineclipse.viimplementation.util.ViMode;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;

/**
 * Turns the keys typed in command and visual mode into vi commands and runs them. The pending
 * command is kept in Buffer and parsed from its start after every key: a complete command runs,
 * an incomplete one waits for more keys, an invalid one is dropped. A line typed after ":" runs on
 * Enter; one after "/" or "?" searches as it is typed.
 */
public class BufferEvaluator {

	private static final int INCOMPLETE = 0, COMPLETE = 1, INVALID = 2;
	private static final List<String> TOKENS = Arrays.asList("<CD>", "<CU>", "<CL>", "<CR>",
			"<PageDown>", "<PageUp>");
	/**
	 * Single-key motions, alone or after an operator.
	 */
	private static final String MOTIONS = "hjkl \nwWbBeE0^$GHML}{%";
	private static final List<String> VERTICAL = Arrays.asList("j", "k", "<CD>", "<CU>", "\n");
	/**
	 * Motions that do not cancel their operator when they fail: vi's l, w and e take what there is.
	 */
	private static final List<String> NEVER_CANCEL = Arrays.asList("l", " ", "<CR>", "w", "W", "e", "E");
	/**
	 * Motions that command mode makes through MoveLeft, MoveRight, EditorImplementation.moveDown,
	 * moveUp, MoveWordBack, GotoLine and MatchBrace.
	 */
	private static final List<String> OWN_MOTIONS = Arrays.asList("h", "l", "<CL>", "<CR>", "j", "k", "<CD>",
			"<CU>", "\n", "b", "B", "G", "gg", "%");
	private static final String REGISTERS = "123456789abcdefghijklmnopqrstuvwxyz*_+";
	private static final int MAX_COUNT = 99999;
	private static final char ESCAPE = SWT.ESC, BACKSPACE = SWT.BS, DELETE = SWT.DEL;

	private static BufferEvaluator instance = null;

	private Macro macro = null;
	private int replayDepth = 0;

	private SearchDelegate search = null;
	private int searchStartPos;
	/**
	 * Pattern of the last finished search, null before any.
	 */
	private String lastSearch = null;
	private boolean highlightCleared = false;

	private ReplaceExpressionInSelection confirmedReplace = null;

	/**
	 * Count and command of the insert in progress, for the repeat on ESC.
	 */
	private int insertCount = 1;
	private String insertCommand = "";
	/**
	 * Command of a change that ends on ESC; it becomes the last change there.
	 */
	private String pendingChange = null;
	/**
	 * The change "." repeats, and the text it inserted (null when it inserted none).
	 */
	private String lastChange = null;
	private String lastInsert = null;

	/**
	 * The pending command split into its parts.
	 */
	private static class Parsed {
		int state = INCOMPLETE;
		boolean argumentPending = false;
		String register = null;
		int count = 1;
		boolean countGiven = false;
		/**
		 * The operator waiting for a motion, 0 when none.
		 */
		char operator = 0;
		/**
		 * The command, or the motion after an operator ("" for a doubled operator).
		 */
		String command = "";
		/**
		 * Where a ":", "/" or "?" line starts, -1 when there is none.
		 */
		int lineStart = -1;
		/**
		 * True when nothing but a count or a register has been typed.
		 */
		boolean prefixOnly = false;
	}

	private BufferEvaluator() {
	}

	public static BufferEvaluator getInstance() {
		if (instance == null) {
			instance = new BufferEvaluator();
		}
		return instance;
	}

	/**
	 * The macro being recorded by q{x}, null when none is.
	 */
	public Macro getMacro() {
		return macro;
	}

	public boolean isColonOrSearchCommand() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		return layer != null
				&& parse(Buffer.getInstance().getCommand(), layer.isInAnyVisualMode()).lineStart >= 0;
	}

	/**
	 * See Buffer.isMappingUnsuitable.
	 */
	boolean isArgumentPending() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return false;
		}
		if (confirmedReplace != null) {
			return true;
		}
		Parsed p = parse(Buffer.getInstance().getCommand(), layer.isInAnyVisualMode());
		return p.lineStart >= 0 || p.argumentPending;
	}

	public void appendAndEval(char key) {
		appendAndEval(String.valueOf(key));
	}

	/**
	 * In insert and replace mode only ">>" and "<<" (shift the line) and, in replace mode, "h" and
	 * "x" (backspace and delete) are taken.
	 */
	public void appendAndEval(String keys) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		if (layer.isInInsertMode() || layer.isInReplaceMode()) {
			insertModeKeys(layer, keys);
			return;
		}
		if (confirmedReplace != null) {
			answerReplace(layer, keys);
			return;
		}
		String command = Buffer.getInstance().getCommand();
		// arrow and page keys do not edit a colon or search line
		if (TOKENS.contains(keys) && parse(command, layer.isInAnyVisualMode()).lineStart >= 0) {
			return;
		}
		Buffer.getInstance().setCommand(command + keys);
		eval();
	}

	public void eval() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		String command = Buffer.getInstance().getCommand();
		if (layer == null || command.length() == 0) {
			return;
		}
		Parsed p = parse(command, layer.isInAnyVisualMode());
		if (p.lineStart >= 0) {
			evalLine(layer, command, p);
		} else if (p.state == INVALID) {
			clear();
		} else if (p.state == COMPLETE) {
			Buffer.getInstance().setCommand("");
			if (p.register != null) {
				YankBufferHandler.getInstance().setCurrentKey(p.register.toLowerCase());
			}
			try {
				execute(layer, p, command);
			} finally {
				if (p.register != null) {
					YankBufferHandler.getInstance().setCurrentKey("1");
				}
			}
		}
	}

	/**
	 * Drops the pending command. A search being typed is cancelled and the caret goes back to
	 * where it started; a substitution waiting for answers ends.
	 */
	public void clear() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (search != null) {
			SearchDelegate cancelled = search;
			search = null;
			if (layer != null && cancelled.getSearchState() == SearchDelegate.INPROGRESS) {
				layer.getEditor().resetHighlighting();
				layer.getEditor().setCaretPosition(searchStartPos);
				if (lastSearch != null) {
					SearchFactory.getRegExpSearch().setLastSearch(lastSearch);
				}
			}
		}
		if (confirmedReplace != null) {
			confirmedReplace = null;
			if (layer != null) {
				layer.getUndoManager().endCompoundChange();
			}
		}
		Buffer.getInstance().setCommand("");
		insertCount = 1;
		insertCommand = "";
		pendingChange = null;
	}

	/**
	 * Edits a colon or search line (leaving it when only its first character is left); with no
	 * command pending it moves left, across line starts.
	 */
	public void backspacePressed() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null || confirmedReplace != null) {
			return;
		}
		String command = Buffer.getInstance().getCommand();
		Parsed p = parse(command, layer.isInAnyVisualMode());
		if (p.lineStart >= 0 && command.length() - p.lineStart > 1) {
			Buffer.getInstance().setCommand(command.substring(0, command.length() - 1));
		} else if (p.lineStart < 0 && (command.length() == 0 || p.prefixOnly)) {
			Buffer.getInstance().setCommand("");
			new MoveLeft(p.count, true).execute();
			if (layer.isInAnyVisualMode()) {
				layer.getSelectionManager().updateVisualSelection(layer.getEditor().getCaretPosition());
			}
		} else {
			clear();
		}
	}

	/**
	 * Delete is x; it does nothing in a colon or search line.
	 */
	public void deletePressed() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null || confirmedReplace != null) {
			return;
		}
		String command = Buffer.getInstance().getCommand();
		Parsed p = parse(command, layer.isInAnyVisualMode());
		if (p.lineStart >= 0) {
			return;
		}
		if (command.length() == 0 || p.prefixOnly) {
			Buffer.getInstance().setCommand(command + "x");
		} else {
			clear();
		}
	}

	/**
	 * Runs on ESC in insert or replace mode, before the caret steps back: an insert started with a
	 * count gets its text count-1 more times, and a change started by a command becomes the one
	 * "." repeats, with the text typed.
	 */
	public void executeMultipleInsertModeCommand() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		String text = Buffer.getInstance().getInsertBuffer().toString();
		if (insertCount > 1 && layer.isInInsertMode() && text.length() > 0) {
			String repeated = text;
			if (insertCommand.equals("o") || insertCommand.equals("O")) {
				// InsertString turns the newline into the document's delimiter
				repeated = "\n" + text;
			}
			new InsertString(repeated, insertCount - 1).execute();
		}
		if (pendingChange != null) {
			lastChange = pendingChange;
			lastInsert = text;
		}
		insertCount = 1;
		insertCommand = "";
		pendingChange = null;
	}

	/**
	 * Highlights the last search's matches in the current editor, when hlsearch is on and :noh has
	 * not cleared them since.
	 */
	public void rehighlightLastSearch() {
		if (lastSearch == null || lastSearch.length() == 0 || highlightCleared
				|| ViLayerManager.getInstance().getCurrentLayer() == null) {
			return;
		}
		if (PreferenceService.getInstance().getBoolean("hlsearch")) {
			new HighlightWord(lastSearch, true).execute();
		}
	}

	// ---- parsing

	/**
	 * Reads [count]["x][count] then a command, an operator with [count] and a motion, or the
	 * start of a line.
	 */
	private Parsed parse(String s, boolean visual) {
		Parsed p = new Parsed();
		int i = 0;
		while (i < s.length() && p.state != INVALID) {
			char c = s.charAt(i);
			if (c == '"') {
				if (i + 1 == s.length()) {
					p.argumentPending = true;
					return p;
				}
				p.register = s.substring(i + 1, i + 2);
				if (!isRegister(p.register)) {
					p.state = INVALID;
				}
				i += 2;
			} else if (c >= '1' && c <= '9') {
				i = readCount(p, s, i);
			} else {
				break;
			}
		}
		if (p.state == INVALID) {
			return p;
		}
		String rest = s.substring(i);
		if (rest.length() == 0) {
			p.prefixOnly = true;
			return p;
		}
		char c = rest.charAt(0);
		if (c == ':' || c == '/' || c == '?') {
			p.lineStart = i;
			return p;
		}
		if (!visual && !TOKENS.contains(rest) && "dcy<>=".indexOf(c) >= 0) {
			p.operator = c;
			i++;
			if (i < s.length() && s.charAt(i) >= '1' && s.charAt(i) <= '9') {
				i = readCount(p, s, i);
			}
			rest = s.substring(i);
			if (p.state == INVALID || rest.length() == 0) {
				return p;
			}
			if (rest.charAt(0) == c && !TOKENS.contains(rest)) {
				return complete(p, rest, 1, "");
			}
			if (c != '=' && (rest.charAt(0) == '/' || rest.charAt(0) == '?')) {
				p.lineStart = i;
			} else if (c == '=' || !motion(p, rest, true)) {
				p.state = INVALID;
			}
			return p;
		}
		if (!TOKENS.contains(rest)) {
			if (c == 'g' && rest.length() > 1 && !visual && "vqdtT".indexOf(rest.charAt(1)) >= 0) {
				return complete(p, rest, 2, rest.substring(0, 2));
			}
			if (c == 'z') {
				argument(p, rest, true);
				if (p.state == COMPLETE && "tzbocR".indexOf(rest.charAt(1)) < 0) {
					p.state = INVALID;
				}
				return p;
			}
			if (!visual && (c == 'm' || c == '@' || c == 'q' && macro == null)) {
				return argument(p, rest, true);
			}
			if (visual && (c == 'a' || c == 'i')) {
				return argument(p, rest, false);
			}
			String commands = visual ? "dxyc<>pIAvV" : "xXDCYpPu.iaIAoORvVq\u0012";
			if (commands.indexOf(c) >= 0) {
				return complete(p, rest, 1, rest.substring(0, 1));
			}
		}
		if (!motion(p, rest, false)) {
			p.state = INVALID;
		}
		return p;
	}

	private int readCount(Parsed p, String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		try {
			p.count = (int) Math.min(MAX_COUNT, (long) p.count * Integer.parseInt(s.substring(start, end)));
			p.countGiven = true;
		} catch (NumberFormatException e) {
			p.state = INVALID;
		}
		return end;
	}

	/**
	 * Reads a motion at the start of rest; false when rest starts with none. Text objects count as
	 * motions after an operator.
	 */
	private boolean motion(Parsed p, String rest, boolean afterOperator) {
		char c = rest.charAt(0);
		if (TOKENS.contains(rest)) {
			complete(p, rest, rest.length(), rest);
		} else if (MOTIONS.indexOf(c) >= 0 || !afterOperator && "*#nN".indexOf(c) >= 0) {
			complete(p, rest, 1, rest.substring(0, 1));
		} else if ("ftFT'`".indexOf(c) >= 0) {
			argument(p, rest, true);
		} else if (afterOperator && (c == 'a' || c == 'i')) {
			argument(p, rest, false);
		} else if (c == 'g') {
			if (rest.length() > 1) {
				complete(p, rest, rest.charAt(1) == 'g' ? 2 : 0, "gg");
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A command of two keys; pending marks the second as an argument that mappings must not
	 * change.
	 */
	private Parsed argument(Parsed p, String rest, boolean pending) {
		if (rest.length() == 1) {
			p.argumentPending = pending;
			return p;
		}
		return complete(p, rest, 2, rest.substring(0, 2));
	}

	private Parsed complete(Parsed p, String rest, int length, String command) {
		if (rest.length() != length) {
			p.state = INVALID;
		} else {
			p.state = COMPLETE;
			p.command = command;
		}
		return p;
	}

	private String register(Parsed p) {
		return p.register != null ? p.register : "1";
	}

	/**
	 * An upper case name appends to its register when yanking or deleting.
	 */
	static boolean isRegister(String name) {
		return name.length() == 1 && REGISTERS.indexOf(name.toLowerCase()) >= 0;
	}

	// ---- running

	private void execute(ViLayer layer, Parsed p, String command) {
		EditorImplementation editor = layer.getEditor();
		String c = p.command;
		if (p.operator != 0) {
			operator(layer, p, p.operator, c, command);
		} else if (layer.isInAnyVisualMode() && c.length() == 1 && "dxyc<>pIA".indexOf(c) >= 0) {
			visualOperator(layer, p);
		} else if (layer.isInAnyVisualMode() && c.length() == 2 && "ai".indexOf(c.charAt(0)) >= 0) {
			Command textObject = VisualModeSelectionCommandFactory.createCommand(new ParsedCommand(p.count,
					p.countGiven, c, ""));
			if (textObject != null) {
				textObject.execute();
				Region selection = layer.getSelectionManager().getSelection();
				layer.getSelectionManager().setVisualSelection(selection.getOffset(),
						selection.getOffsetEnd(), true);
			}
		} else if (c.length() == 1 && "iaIAoOR".indexOf(c) >= 0) {
			startInsert(layer, p, command);
		} else if (c.equals("x") || c.equals("X") || c.equals("D") || c.equals("C") || c.equals("Y")) {
			// dl, dh, d$, c$, yy
			char operator = c.equals("C") ? 'c' : c.equals("Y") ? 'y' : 'd';
			String motion = c.equals("x") ? "l" : c.equals("X") ? "h" : c.equals("Y") ? "" : "$";
			operator(layer, p, operator, motion, command);
		} else if (c.equals("p") || c.equals("P")) {
			new PutBuffer(register(p).toLowerCase(), c.equals("p"), p.count).execute();
			setLastChange(command);
		} else if (c.equals("u") || c.equals("\u0012")) {
			for (int i = 0; i < p.count; i++) {
				if (c.equals("u")) {
					layer.getUndoManager().undo();
				} else {
					layer.getUndoManager().redo();
				}
			}
			new CheckValidCursorPosition().execute();
		} else if (c.equals(".")) {
			repeatLastChange(layer, p);
		} else if (c.equals("v")) {
			layer.toggleVisualMode();
		} else if (c.equals("V")) {
			layer.toggleVisualLineMode();
		} else if (c.equals("gv")) {
			layer.switchToVisualModeWithLastSelection(ViMode.VISUAL_MODE);
		} else if (c.equals("gq")) {
			editor.callAction("FORMAT_TEXT");
		} else if (c.equals("gd")) {
			editor.callAction("OPEN_DECLARATION");
		} else if (c.equals("gt") || c.equals("gT")) {
			EditorManager editorManager = ViLayerManager.getInstance().getEditorManager();
			if (editorManager != null && c.equals("gT")) {
				editorManager.gotoPreviousEditorTab();
			} else if (editorManager != null && p.countGiven) {
				editorManager.gotoEditor(p.count);
			} else if (editorManager != null) {
				editorManager.gotoNextEditorTab();
			}
		} else if (c.equals("zt") || c.equals("zz") || c.equals("zb")) {
			int line = layer.getDocument().getLinePosOfOffset(editor.getCaretPosition());
			int height = PageMotion.visibleLines(editor);
			int top = c.equals("zt") ? line : c.equals("zz") ? line - height / 2 : line - height + 1;
			editor.scrollToLine(Math.max(0, top));
		} else if (c.equals("zo")) {
			editor.callAction("FOLD_OPEN");
		} else if (c.equals("zc")) {
			editor.callAction("FOLD_CLOSE");
		} else if (c.equals("zR")) {
			editor.callAction("FOLD_OPEN_ALL");
		} else if (c.equals("q")) {
			stopMacro(layer);
		} else if (c.length() == 2 && c.charAt(0) == 'q') {
			macro = new Macro(c.substring(1));
			layer.setCommandBufferStatusMessage("recording @" + c.substring(1));
		} else if (c.length() == 2 && c.charAt(0) == '@') {
			replayMacro(c.substring(1), p.count);
		} else if (c.length() == 2 && c.charAt(0) == 'm') {
			layer.getBookmarkHandler().add(c.substring(1));
		} else {
			runMotion(layer, p);
		}
	}

	/**
	 * Moves the caret; in visual mode the selection follows it. Visual mode takes every motion
	 * that SelectionCommandFactory knows from there, as command mode does except for the motions
	 * of OWN_MOTIONS.
	 */
	private void runMotion(ViLayer layer, Parsed p) {
		EditorImplementation editor = layer.getEditor();
		DocumentAdapter document = layer.getDocument();
		boolean visual = layer.isInAnyVisualMode();
		String m = p.command;
		Command motion = m.equals(" ") ? null
				: SelectionCommandFactory.createCommand(new ParsedCommand(p.count, p.countGiven, "", m));
		if (motion instanceof MotionSelection && (visual || !OWN_MOTIONS.contains(m))) {
			editor.setCaretPosition(((MotionSelection) motion).getMotionTarget());
		} else if (m.equals("h") || m.equals("<CL>")) {
			new MoveLeft(p.count, false).execute();
		} else if (m.equals("l") || m.equals("<CR>")) {
			new MoveRight(p.count, MoveRight.STOP_AT_LASTCHAR).execute();
		} else if (m.equals(" ")) {
			new MoveRight(p.count, MoveRight.JUMP_TO_NEXT_LINE).execute();
		} else if (VERTICAL.contains(m)) {
			// by the lines the editor shows, so that folds count as one line; then to the column kept
			for (int i = Math.min(p.count, document.getNumberOfLines()); i > 0; i--) {
				if (m.equals("k") || m.equals("<CU>")) {
					editor.moveUp(false);
				} else {
					editor.moveDown(false);
				}
			}
			int line = document.getLinePosOfOffset(editor.getCaretPosition());
			editor.setCaretPosition(layer.getCursorInLinePosition().getPositionInLine(line));
		} else if (m.equals("b") || m.equals("B")) {
			new MoveWordBack(p.count, m.equals("B")).execute();
		} else if (m.equals("G") || m.equals("gg")) {
			int last = document.getNumberOfLines() - 1;
			int line = p.countGiven ? Math.min(p.count - 1, last) : m.equals("G") ? last : 0;
			new GotoLine(line, 2, false).execute();
		} else if (m.equals("%")) {
			new MatchBrace(false).execute();
		} else if (m.equals("*") || m.equals("#")) {
			new MoveCurrentWord(p.count, m.equals("*")).execute();
		} else if (m.equals("n") || m.equals("N")) {
			Search search = SearchFactory.getRegExpSearch();
			for (int i = 0; i < p.count; i++) {
				int caret = VisualCursor.cursor(layer);
				Region found = m.equals("n") ? search.searchNext(document.get(), caret)
						: search.searchPrevious(document.get(), caret);
				if (found == null) {
					break;
				}
				editor.setCaretPositionAndOpenFoldIfNecessary(VisualCursor.caret(layer, found.getOffset()));
			}
		} else if (m.equals("<PageDown>")) {
			new PageDown(p.count).execute();
		} else if (m.equals("<PageUp>")) {
			new PageUp(p.count).execute();
		}
		if (!visual) {
			new CheckValidCursorPosition().execute();
		}
		if (!VERTICAL.contains(m)) {
			layer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		}
		if (visual) {
			layer.getSelectionManager().updateVisualSelection(editor.getCaretPosition());
		}
	}

	/**
	 * Runs an operator in command mode over a motion, or over count lines when motion is "".
	 */
	private void operator(ViLayer layer, Parsed p, char operator, String motion, String command) {
		EditorImplementation editor = layer.getEditor();
		int caret = editor.getCaretPosition();
		if (motion.length() == 0 && operator == '=') {
			editor.callAction("INDENT_LINE");
			setLastChange(command);
			return;
		}
		if (motion.length() == 0 && (operator == '<' || operator == '>')) {
			layer.getSelectionManager().setInternalSelection(caret, 0);
			new ShiftSelection(p.count, operator == '<').execute();
			setLastChange(command);
			return;
		}
		boolean linewise = motion.length() == 0;
		if (linewise) {
			new SelectLines(p.count, 1, true).execute();
		} else {
			// in a word, cw and cW change to its end only; on its last char only that char, and a
			// count goes one word less
			DocumentAdapter document = layer.getDocument();
			int count = p.count;
			if (operator == 'c' && (motion.equals("w") || motion.equals("W")) && caret < document.getLength()
					&& !Character.isWhitespace(document.getCharAt(caret))) {
				motion = motion.equals("w") ? "e" : "E";
				char next = caret + 1 < document.getLineOfOffset(caret).getOffsetEndWithoutDelimiter()
						? document.getCharAt(caret + 1) : ' ';
				boolean wordChar = WordSeparatorUtils.isWordCharacter(document.getCharAt(caret));
				if (Character.isWhitespace(next)
						|| motion.equals("e") && WordSeparatorUtils.isWordCharacter(next) != wordChar) {
					motion = count == 1 ? "l" : motion;
					count = Math.max(1, count - 1);
				}
			}
			Command selection = SelectionCommandFactory.createCommand(new ParsedCommand(count, p.countGiven,
					String.valueOf(operator), motion));
			if (selection == null) {
				return;
			}
			selection.execute();
			// a motion that fails cancels the operator
			if (selection instanceof MotionSelection && ((MotionSelection) selection).isFailed()
					&& !NEVER_CANCEL.contains(motion)) {
				return;
			}
			// vi's linewise motions, and an exclusive one that MotionSelection widened to whole lines
			linewise = selection instanceof MotionSelection && ((MotionSelection) selection).isLinewise()
					|| YankSelection.isFullLines(document, layer.getSelectionManager().getSelection());
		}
		applyOperator(layer, operator, register(p), 1, linewise);
		if (layer.isInInsertMode()) {
			pendingChange = command;
		} else if (operator != 'y') {
			setLastChange(command);
		}
	}

	/**
	 * Runs an operator over the internal selection.
	 */
	private void applyOperator(ViLayer layer, char operator, String register, int levels, boolean linewise) {
		if (operator == 'd' || operator == 'c') {
			new DeleteSelection(register, operator == 'c', linewise).execute();
		} else if (operator == 'y') {
			new YankSelection(register, linewise).execute();
		} else {
			// < and >: a selection ending at a line start does not shift that line
			SelectionManager selectionManager = layer.getSelectionManager();
			Region selection = selectionManager.getSelection();
			if (!layer.isInVisualLineMode() && selection.getLength() > 0
					&& layer.getDocument().getLineOfOffset(selection.getOffsetEnd()).getOffset() == selection
							.getOffsetEnd()) {
				selectionManager.setInternalSelection(selection.getOffset(), selection.getLength() - 1);
			}
			new ShiftSelection(levels, operator == '<').execute();
		}
	}

	/**
	 * d x y c < > p I A over the visual selection; block mode cuts, copies and pastes the block.
	 */
	private void visualOperator(ViLayer layer, Parsed p) {
		EditorImplementation editor = layer.getEditor();
		char c = p.command.charAt(0);
		String register = register(p);
		Region selection = layer.getSelectionManager().getSelection();
		boolean block = layer.isInVisualBlockMode();
		if (c == 'I' || c == 'A') {
			if (block) {
				if (c == 'I') {
					editor.reduceBlockSelectionToLeft();
				} else {
					editor.reduceBlockSelectionToRight();
				}
				layer.switchToInsertMode();
			}
			return;
		}
		if (c == 'y') {
			if (block) {
				editor.copyBlock();
			} else {
				new YankSelection(register, layer.isInVisualLineMode()).execute();
			}
			layer.switchToCommandMode();
			editor.setCaretPosition(selection.getOffset());
		} else if (c == 'p') {
			if (block) {
				editor.pasteBlock();
			} else {
				// the selection goes to "_" so that the register put is not overwritten first
				new DeleteSelection("_", false, layer.isInVisualLineMode()).execute();
				editor.setCaretPosition(selection.getOffset());
				new PutBuffer(register.toLowerCase(), false, p.count).execute();
			}
			layer.switchToCommandMode();
		} else if (c == 'c') {
			if (block) {
				editor.cutBlock();
				layer.switchToInsertMode();
			} else {
				applyOperator(layer, 'c', register, 1, layer.isInVisualLineMode());
			}
		} else if (c == '<' || c == '>') {
			applyOperator(layer, c, register, p.count, layer.isInVisualLineMode());
			layer.switchToCommandMode();
		} else {
			if (block) {
				editor.cutBlock();
			} else {
				new DeleteSelection(register, false, layer.isInVisualLineMode()).execute();
			}
			layer.switchToCommandMode();
		}
		if (layer.isInCommandMode()) {
			new CheckValidCursorPosition().execute();
		}
	}

	private void startInsert(ViLayer layer, Parsed p, String command) {
		EditorImplementation editor = layer.getEditor();
		DocumentAdapter document = layer.getDocument();
		char c = p.command.charAt(0);
		int caret = editor.getCaretPosition();
		Line line = document.getLineOfOffset(caret);
		if (c == 'a' && caret < line.getOffsetEndWithoutDelimiter()) {
			editor.setCaretPosition(caret + 1);
		} else if (c == 'I'
				&& document.getText(line.getOffset(), line.getLengthWithoutDelimiter()).trim().length() > 0) {
			new GotoLine(document.getLinePosOfOffset(caret), 2, false).execute();
		} else if (c == 'A' || c == 'I') {
			// I on a line of blanks, with no non-blank to insert before, goes to its end as well
			editor.setCaretPosition(line.getOffsetEndWithoutDelimiter());
		} else if (c == 'o' || c == 'O') {
			// the new line and the text typed undo together
			layer.getUndoManager().beginCompoundChange();
			editor.callAction(c == 'o' ? "NEW_LINE_BELOW" : "NEW_LINE_ABOVE");
		}
		if (c == 'R') {
			layer.switchToReplaceMode();
		} else {
			layer.switchToInsertMode();
		}
		insertCount = p.count;
		insertCommand = p.command;
		pendingChange = command;
	}

	/**
	 * ">>" and "<<" shift the line and keep the caret on its text; in replace mode "h" is
	 * backspace and "x" delete.
	 */
	private void insertModeKeys(ViLayer layer, String keys) {
		EditorImplementation editor = layer.getEditor();
		DocumentAdapter document = layer.getDocument();
		int caret = editor.getCaretPosition();
		Line line = document.getLineOfOffset(caret);
		if (keys.equals(">>") || keys.equals("<<")) {
			int fromEnd = line.getOffsetEndWithoutDelimiter() - caret;
			layer.getSelectionManager().setInternalSelection(caret, 0);
			new ShiftSelection(1, keys.equals("<<")).execute();
			Line shifted = document.getLineOfOffset(editor.getCaretPosition());
			editor.setCaretPosition(Math.max(shifted.getOffset(),
					shifted.getOffsetEndWithoutDelimiter() - fromEnd));
			Buffer.getInstance().setInsertBuffer(new StringBuffer());
		} else if (layer.isInReplaceMode() && keys.equals("h")) {
			new MoveLeft(1, false).execute();
		} else if (layer.isInReplaceMode() && keys.equals("x")
				&& caret < line.getOffsetEndWithoutDelimiter()) {
			document.replace(caret, 1, "");
		}
	}

	/**
	 * Runs a line once it is complete: a colon command on Enter, a search on every key.
	 */
	private void evalLine(ViLayer layer, String command, Parsed p) {
		String line = command.substring(p.lineStart);
		if (line.charAt(0) == ':') {
			if (layer.isInAnyVisualMode()) {
				// the line starts over the visual selection
				layer.switchToCommandMode();
				Buffer.getInstance().setCommand(":'<,'>");
			} else if (line.endsWith("\n")) {
				Buffer.getInstance().setCommand("");
				String colonCommand = line.substring(1, line.length() - 1).trim();
				if (colonCommand.equals("noh")) {
					highlightCleared = true;
				}
				confirmedReplace = ColonCommandEvaluator.execute(layer, colonCommand,
						layer.getSelectionManager().getLastVisualSelection(), lastSearch);
			}
			return;
		}
		if (search == null) {
			Search.Direction direction = line.charAt(0) == '/' ? Search.Direction.FORWARD
					: Search.Direction.BACKWARD;
			searchStartPos = layer.getEditor().getCaretPosition();
			if (p.operator == 0) {
				search = new SearchDelegate(SearchFactory.getRegExpSearch(), direction);
			} else {
				search = new SearchDelegate(SearchFactory.getRegExpSearch(), direction,
						operatorCommand(layer, p.operator, register(p), searchStartPos), command.substring(0,
								p.lineStart));
			}
		}
		search.search(line);
		if (search.getSearchState() != SearchDelegate.INPROGRESS) {
			SearchDelegate finished = search;
			search = null;
			Buffer.getInstance().setCommand("");
			if (layer.isInAnyVisualMode()) {
				// the selection takes in the match: from the caret it was made with, the caret goes
				// where vi's cursor is on the match
				EditorImplementation editor = layer.getEditor();
				int match = editor.getCaretPosition();
				editor.setCaretPosition(searchStartPos);
				editor.setCaretPosition(VisualCursor.caret(layer, match));
				layer.getSelectionManager().updateVisualSelection(editor.getCaretPosition());
			}
			if (line.length() > 2) {
				lastSearch = line.substring(1, line.length() - 1);
				highlightCleared = false;
			}
			String repetition = finished.getSaveForRepetition();
			if (repetition != null && layer.isInInsertMode()) {
				pendingChange = repetition;
			} else if (repetition != null && p.operator != 'y') {
				setLastChange(repetition);
			}
		}
	}

	/**
	 * The command an operator runs when its search ends: over the text from start to the match.
	 */
	private Command operatorCommand(final ViLayer layer, final char operator, final String register,
			final int start) {
		return new Command() {
			@Override
			public void execute() {
				int end = editor.getCaretPosition();
				selectionManager.setInternalSelection(Region.normalize(new Region(start, end - start)));
				applyOperator(layer, operator, register, 1,
						YankSelection.isFullLines(document, selectionManager.getSelection()));
			}
		};
	}

	private void answerReplace(ViLayer layer, String keys) {
		if (keys.length() == 1 && "ynaq".indexOf(keys) >= 0) {
			confirmedReplace.next(keys);
			if (confirmedReplace.isFinished()) {
				confirmedReplace = null;
				layer.getUndoManager().endCompoundChange();
				new CheckValidCursorPosition().execute();
			}
		}
	}

	// ---- repeat and macros

	private void setLastChange(String command) {
		lastChange = command;
		lastInsert = null;
	}

	/**
	 * Runs the last change again, a count replacing all of its own (before and after its register
	 * and after its operator), and types its text as ESC would end it.
	 */
	private void repeatLastChange(ViLayer layer, Parsed p) {
		if (lastChange == null) {
			return;
		}
		String change = lastChange;
		String insert = lastInsert;
		if (p.countGiven) {
			change = change.replaceFirst("^(\"[^\"])?\\d*(\"[^\"])?([dcy<>=]?)(?:[1-9]\\d*)?",
					"$1" + p.count + "$2$3");
		}
		layer.getUndoManager().beginCompoundChange();
		appendAndEval(change);
		if (insert != null && layer.isInReplaceMode()) {
			for (int i = 0; i < insert.length(); i++) {
				new ReplaceModeCharEntered(insert.charAt(i)).execute();
				new MoveRight(1, MoveRight.STOP_AFTER_LASTCHAR).execute();
			}
			leaveInsertMode(layer);
		} else if (insert != null && layer.isInInsertMode()) {
			new InsertString(insert, 0).execute();
			leaveInsertMode(layer);
		}
		layer.getUndoManager().endCompoundChange();
	}

	/**
	 * What KeyVerifier does on ESC in insert and replace mode.
	 */
	private void leaveInsertMode(ViLayer layer) {
		executeMultipleInsertModeCommand();
		new MoveLeft(1, false).execute();
		layer.switchToCommandMode();
		new CheckValidCursorPosition().execute();
	}

	/**
	 * Stores the recorded macro without the q that ended it.
	 */
	private void stopMacro(ViLayer layer) {
		Macro recorded = new Macro(macro.getKey());
		List<ViKeyEvent> events = macro.getEvents();
		int end = events.size();
		if (end > 0 && events.get(end - 1).getKeyChar() == 'q') {
			end--;
		}
		for (int i = 0; i < end; i++) {
			recorded.add(events.get(i));
		}
		macro = null;
		MacroHandler.getInstance().add(recorded);
	}

	private void replayMacro(String key, int count) {
		Macro replayed = MacroHandler.getInstance().get(key);
		// a macro calling itself stops at some depth
		if (replayed == null || replayDepth > 20) {
			return;
		}
		replayDepth++;
		try {
			for (int i = 0; i < count; i++) {
				for (ViKeyEvent e : replayed.getEvents()) {
					replayKey(e);
				}
			}
		} finally {
			replayDepth--;
		}
	}

	/**
	 * Handles a recorded key as KeyVerifier handles a typed one, but without mappings and
	 * recording, and inserting the characters of insert mode itself.
	 */
	private void replayKey(ViKeyEvent e) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		DocumentAdapter document = layer.getDocument();
		char c = e.getKeyChar();
		int code = e.getKeyCode();
		int caret = layer.getEditor().getCaretPosition();
		if (c == ESCAPE) {
			if (layer.isInInsertMode() || layer.isInReplaceMode()) {
				leaveInsertMode(layer);
			} else if (layer.isInAnyVisualMode()) {
				layer.getEditor().setCaretPosition(VisualCursor.cursor(layer));
				layer.switchToCommandMode();
			} else {
				clear();
			}
		} else if (layer.isInInsertMode()) {
			if (c == BACKSPACE && caret > 0) {
				document.replace(caret - 1, 1, "");
			} else if (c == DELETE && caret < document.getLength()) {
				document.replace(caret, 1, "");
			} else if (c != 0 && c != BACKSPACE && c != DELETE) {
				new InsertString(String.valueOf(c), 0).execute();
			}
		} else if (layer.isInReplaceMode()) {
			if (c == BACKSPACE || c == DELETE) {
				appendAndEval(c == BACKSPACE ? "h" : "x");
			} else if (c != 0) {
				new ReplaceModeCharEntered(c).execute();
				new MoveRight(1, MoveRight.STOP_AFTER_LASTCHAR).execute();
			}
		} else if (e.getModifiers() == 1 && (c == 'a' || c == 'x')) {
			// recorded by the increment and decrement actions
			if (c == 'a') {
				new IncrementNumberAction().run();
			} else {
				new DecrementNumberAction().run();
			}
		} else if (e.getModifiers() == 0 && (code == 40 || code == 38 || code == 37 || code == 39)) {
			appendAndEval(code == 40 ? "<CD>" : code == 38 ? "<CU>" : code == 37 ? "<CL>" : "<CR>");
		} else if (e.getModifiers() == 0 && (code == SWT.PAGE_DOWN || code == SWT.PAGE_UP)) {
			appendAndEval(code == SWT.PAGE_DOWN ? "<PageDown>" : "<PageUp>");
		} else if (c == 0 && (code == 36 || code == 35)) {
			appendAndEval(code == 36 ? '0' : '$');
		} else if (c == BACKSPACE) {
			backspacePressed();
			eval();
		} else if (c == DELETE) {
			deletePressed();
			eval();
		} else if (c != 0) {
			appendAndEval(c);
		}
	}
}
