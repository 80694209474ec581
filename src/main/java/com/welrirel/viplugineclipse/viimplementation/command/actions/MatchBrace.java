/*
 * Moves the caret to the partner of a bracket, or of a preprocessor #if, #else or #endif line. The
 * character at the caret (or just before it in visual mode) decides the regex, the direction and
 * the opening and closing strings, which are stored in fields. searchForMatch then reads those
 * fields, so they must be set first. If the caret is not on a bracket, the command first jumps
 * forward to the next opening bracket and pairs that one. The caret moves only when a partner is
 * found, and the in-line column is then recorded.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MotionCommand;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

public class MatchBrace extends MotionCommand {

    /**
     * These are the four bracket pairs that isBrace accepts, each written as opening character
     * then closing character.
     */
    private final static char[] BRACETYPES = { '{', '}', '[', ']', '(', ')', '<', '>' };

    private Search search = null;

    /**
     * The regex that searchForMatch repeats; its hits are either the start string, the match
     * string or something else.
     */
    private String searchString = "";
    /**
     * A hit equal to this string deepens the nesting, and a hit equal to matchString closes one
     * level. When both strings are empty, the first hit is taken as the answer.
     */
    private String startString = "";
    private String matchString = "";
    private Search.Direction direction = Search.Direction.FORWARD;

    private final boolean inVisualMode;

    public MatchBrace(final boolean inVisualMode) {
        super(1);
        search = SearchFactory.getNewRegExpSearch();
        this.inVisualMode = inVisualMode;
    }

    @Override
    public void execute() {
        Region result = null;

        int pos = editor.getCaretPosition();
        if (inVisualMode) {
            // In visual mode the examined character is the one before the caret, clamped at offset
            // 0.
            pos = Math.max(0, pos - 1);
        }
        final char ch = document.getCharAt(pos);
        // This is the rest of the document from pos, used only for the prefix tests on
        // preprocessor keywords.
        final String text = document.get().substring(pos);

        // #if searches forward for #else or #endif, #else forward for #endif, and #endif backward
        // for #if. The start and match strings are not touched here, so with their initial empty
        // values the first hit wins and no nesting is counted.
        if (this.isPreprocessorStatement(text)) {
            if (text.startsWith("#if")) {
                searchString = "#else|#endif";
                direction = Search.Direction.FORWARD;
            } else if (text.startsWith("#else")) {
                searchString = "#endif";
                direction = Search.Direction.FORWARD;
            } else if (text.startsWith("#endif")) {
                searchString = "#if";
                direction = Search.Direction.BACKWARD;
            }
        } else if (!isBrace(ch)) {
            // Only opening brackets are searched for here. When there is none ahead of the caret,
            // the command returns without moving.
            searchString = "[<{(\\[]";
            result = search.search(document.get(), searchString, Search.Direction.FORWARD, pos);
            if (result == null) {
                return;
            }
            pos = result.getOffset();
            this.setSearchParameters(document.getCharAt(pos));
        } else {
            this.setSearchParameters(ch);
        }

        result = this.searchForMatch(pos);

        if (result != null && direction == Search.Direction.FORWARD && inVisualMode) {
            // In visual mode a forward match is moved one character to the right, with its length
            // reduced by one, so that the caret lands just past the partner bracket.
            result = new Region(result.getOffset() + 1, result.getLength() - 1);
        }

        if (result != null) {
            editor.setCaretPosition(result.getOffset());
            viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
        }

    }

    private boolean isPreprocessorStatement(final String text) {
        if (text.startsWith("#if") || text.startsWith("#else") || text.startsWith("#endif")) {
            return true;
        } else {
            return false;
        }
    }

    private Region searchForMatch(final int startPos) {
        // The stack counts open levels, starting with the bracket at startPos. For "{a{b}c}" from
        // offset 0: the '{' at 2 makes the stack 2, the '}' at 4 makes it 1, and the '}' at 6
        // makes it 0, so the region at 6 is returned.
        int stack = 1;
        boolean found = false;
        Region result = new Region(startPos, 0);
        while (!found) {
            // Each search starts from the previous hit's offset in NEXT mode. A hit back at
            // startPos means the search went round the whole document without a partner, and null
            // is returned.
            result = search.search(document.get(), searchString, direction, Search.Mode.NEXT, result.getOffset());
            // if none or full document found(end of buffer and not found)
            if (result == null || startPos == result.getOffset()) {
                return null;
            }
            if ("".equals(startString) && "".equals(matchString)) {
                return result;
            }
            final String selection = document.getText(result.getOffset(), result.getLength());
            if (selection.equals(startString)) {
                stack += 1;
            } else {
                // A hit that equals neither string leaves the count unchanged. This cannot happen
                // for the bracket patterns, but it can for patterns such as "#else|#endif".
                if (selection.equals(matchString)) {
                    stack -= 1;
                    if (stack == 0) {
                        found = true;
                    }
                }
            }
        }
        return result;
    }

    private void setSearchParameters(final char ch) {
        // Forward is used for the opening characters and backward for the closing ones. The regex
        // always covers both characters of the pair, so nested pairs are seen and counted.
        switch (ch) {
        case '{':
            searchString = "[{}]";
            direction = Search.Direction.FORWARD;
            matchString = "}";
            startString = "{";
            break;
        case '}':
            searchString = "[{}]";
            direction = Search.Direction.BACKWARD;
            matchString = "{";
            startString = "}";
            break;

        case '<':
            searchString = "[<>]";
            direction = Search.Direction.FORWARD;
            matchString = ">";
            startString = "<";
            break;
        case '>':
            searchString = "[<>]";
            direction = Search.Direction.BACKWARD;
            matchString = "<";
            startString = ">";
            break;

        case '[':
            searchString = "[\\[\\]]";
            direction = Search.Direction.FORWARD;
            matchString = "]";
            startString = "[";
            break;
        case ']':
            searchString = "[\\[\\]]";
            direction = Search.Direction.BACKWARD;
            matchString = "[";
            startString = "]";
            break;

        case '(':
            searchString = "[\\)\\(]";
            direction = Search.Direction.FORWARD;
            matchString = ")";
            startString = "(";
            break;
        case ')':
            searchString = "[\\)\\(]";
            direction = Search.Direction.BACKWARD;
            matchString = "(";
            startString = ")";
            break;
        default:
            searchString = "[{}()\\[\\]<>]";
            direction = Search.Direction.FORWARD;
            break;
        }
    }

    private boolean isBrace(final char ch) {
        for (int i = 0; i < BRACETYPES.length; i++) {
            if (ch == BRACETYPES[i]) {
                return true;
            }
        }
        return false;
    }

}
