package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectLines;
import com.welrirel.viplugineclipse.viimplementation.search.GetOccurences;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class ReplaceExpressionInSelection extends Command {

    private String match = null;

    private String replace;

    private boolean global;

    private boolean finished = false;

    private Search.CaseSensitive caseSensitive = Search.CaseSensitive.DEFAULT;

    private boolean confirm = false;

    private final Vector<String> matchBuffers;

    private final Vector<String> replaceBuffers;

    /**
     * These regions are offsets in the document as it was before any replacement, and the field
     * adjustment shifts them to the current text.
     */
    private Vector<Region> occurences;

    private String command;

    /**
     * The running total of replacement length minus matched length. For example, replacing "foo"
     * with "x" at offsets 0 and 10 leaves it at -2 after the first replacement, so the second one
     * is made at offset 8.
     */
    private int adjustment = 0;

    /**
     * This is the occurrence that next() is asking about in confirm mode.
     */
    private int index = 0;

    private int replacedOccurences = 0;

    private char delimiter = '/';

    public ReplaceExpressionInSelection(String cmd, final String lastSearch) throws IllegalArgumentException {
        command = cmd;
        command = command.replaceAll("<TAB>", "\t");
        // vi word boundaries \< and \> become regex \b
        command = command.replaceAll("\\\\>", "\\\\b");
        command = command.replaceAll("\\\\<", "\\\\b");

        // For example, "s/foo/bar/g" gives the delimiter '/' and leaves "foo/bar/g" to parse.
        command = this.setSelectionAndDelimiter(command);

        command = this.parseMatchAndReplaceString(command);
        if (match == null || replace == null) {
            throw new IllegalArgumentException();
        }

        if (match.length() == 0) {
            // An empty pattern takes lastSearch without its final character.
            match = lastSearch.substring(0, lastSearch.length() - 1);
        }

        // Escaped slashes and doubled backslashes in the replacement are reduced to a single
        // character here. The \N references are untouched because they are not followed by a slash
        // or a second backslash.
        replace = StringUtils.replace(replace, "\\/", "/");
        replace = StringUtils.replace(replace, "\\\\", "\\");

        this.parseFlags(command);

        // extractMatchBuffers also rewrites the match field without the group markers, so the
        // search in execute() uses the stripped pattern.
        matchBuffers = this.extractMatchBuffers(match);
        replaceBuffers = this.extractReplaceBuffers(replace);
    }

    @Override
    public void execute() {
        if (command == null) {
            return;
        }

        // The compound change is opened before the search. In the non-confirm path it is closed
        // after all replacements, so a single undo reverts them together.
        viLayer.getUndoManager().beginCompoundChange();

        occurences = GetOccurences.getInSelection(document.get(), match, selectionManager.getSelection(), global, caseSensitive);

        if (occurences.size() == 0) {
            finished = true;
            return;
        }

        if (!confirm) {
            this.replaceOccurences(occurences);
            viLayer.getUndoManager().endCompoundChange();
            finished = true;
            viLayer.setStatus("Replaced " + occurences.size() + " occurences");
        } else {
            // In confirm mode nothing is replaced yet. The caret marks the first occurrence and
            // the prompt waits for the answers that next() handles.
            Region selection = occurences.get(0);
            editor.setCaretPosition(selection.getOffset());
            viLayer.setCommandBufferStatusMessage("Replace Occurence: y/n/a/q");
        }
    }

    private String setSelectionAndDelimiter(String command) {
        // With an empty selection, the current line is selected first. This happens during
        // construction, so the selection is fixed before the occurrences are searched.
        if (selectionManager.getSelection().getLength() == 0) {
            new SelectLines(1, 1, false).execute();
        }

        delimiter = command.charAt(1);
        command = command.substring(2);

        return command;
    }

    private void parseFlags(final String command) {
        if (command.length() > 0 && command.charAt(0) == delimiter) {
            if (StringUtils.contains(command, 'g')) {
                global = true;
            }
            if (StringUtils.contains(command, 'i')) {
                caseSensitive = Search.CaseSensitive.FALSE;
            }
            if (StringUtils.contains(command, 'I')) {
                caseSensitive = Search.CaseSensitive.TRUE;
            }
            if (StringUtils.contains(command, 'c')) {
                confirm = true;
            }
        }
    }

    private String parseMatchAndReplaceString(String command) {
        boolean nextIsEscaped = false;
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < command.length(); i++) {
            final char ch = command.charAt(i);

            // A backslash toggles the escape state and is kept in the buffer, so an escaped
            // delimiter stays as backslash plus delimiter in the text that is produced.
            if (ch == '\\') {
                nextIsEscaped = !nextIsEscaped;
                buffer.append(command.charAt(i));
            } else if (ch == delimiter) {
                if (!nextIsEscaped) {
                    // The first unescaped delimiter ends the pattern and the second ends the
                    // replacement. For "foo/bar/g" this gives match "foo", replace "bar", and the
                    // returned flag text "/g".
                    if (match != null) {
                        replace = buffer.toString();
                        return command.substring(i);
                    } else {
                        match = buffer.toString();
                        buffer = new StringBuffer("");
                    }
                } else {
                    buffer.append(ch);
                }
                nextIsEscaped = false;
            } else if (i == command.length() - 1) {
                buffer.append(ch);
                replace = buffer.toString();
            } else {
                nextIsEscaped = false;
                buffer.append(ch);
            }
        }

        // This point is reached only when no second delimiter was found, and the replacement may
        // then still be null, which the constructor rejects.
        return "";
    }

    private Vector<String> extractMatchBuffers(String match) {
        final Vector<String> buffers = new Vector<String>();

        int idx = 0;

        String matchStr = match;
        while (true) {
            // Each \(...\) pair is recorded and its markers removed, and the search restarts on
            // the shortened string. For "\(a+\)-\(b\)" the groups are "a+" and "b", and the
            // pattern becomes "a+-b".
            idx = matchStr.indexOf("\\(", idx);
            if (idx == -1) {
                break;
            }
            final int idx2 = matchStr.indexOf("\\)", idx);
            if (idx2 == -1) {
                break;
            }

            buffers.add(matchStr.substring(idx + 2, idx2));

            matchStr = matchStr.substring(0, idx) + matchStr.substring(idx + 2, idx2) + matchStr.substring(idx2 + 2);

        }

        this.match = matchStr;
        return buffers;
    }

    private Vector<String> extractReplaceBuffers(String replace) {
        final Vector<String> buffers = new Vector<String>();

        if (replace.equals("")) {
            return buffers;
        }

        int idx = 0;

        String replaceStr = replace;
        while (true) {
            // A backslash that is not followed by a digit is skipped. For a backslash followed by
            // a digit, the text before it and the two-character reference are added, and the scan
            // restarts on the remainder. For example, "x\1y\2" becomes "x", "\1", "y", "\2".
            idx = replaceStr.indexOf("\\", idx);
            if (idx == -1 || replaceStr.length() <= idx + 1) {
                break;
            }
            String entry;

            try {
                final String nr = replaceStr.substring(idx + 1, idx + 2);
                Integer.parseInt(nr);
            } catch (final NumberFormatException e) {
                idx++;
                continue;
            }

            entry = replaceStr.substring(0, idx);
            if (entry.length() > 0) {
                buffers.add(entry);
            }

            entry = replaceStr.substring(idx, idx + 2);
            if (entry.length() > 0) {
                buffers.add(entry);
            }

            replaceStr = replaceStr.substring(idx + 2);
            idx = 0;
        }

        // Any text after the last reference is added as a final literal piece.
        if (replaceStr.length() > 0) {
            buffers.add(replaceStr);
        }

        return buffers;
    }

    private void replaceOccurences(final Vector<Region> occurences) {
        for (int i = 0; i < occurences.size(); i++) {
            this.replaceOccurence(occurences, i);
        }
    }

    private void replaceOccurence(final Vector<Region> occurences, final int index) {
        final Region selection = occurences.get(index);

        // The groups are looked up where the occurrence stands now, after the earlier replacements.
        final String replace = this.getCurrentReplaceString(new Region(selection.getOffset() + adjustment, selection.getLength()));

        // The offset is shifted by the changes made so far, and adjustment is then updated by this
        // replacement's own length difference.
        document.replace(selection.getOffset() + adjustment, selection.getLength(), replace);
        adjustment += replace.length() - selection.getLength();
    }

    private String getCurrentReplaceString(final Region selection) {
        String replaceString = "";

        for (int i = 0; i < replaceBuffers.size(); i++) {
            final String buffer = replaceBuffers.get(i);

            // Each \N is filled in by searching group N's own sub-pattern inside the current
            // occurrence and taking the text of its first hit. For example, with pattern "a+-b"
            // from groups "a+" and "b", the occurrence "aa-b" and the replacement "\2\1" give
            // "baa".
            if (buffer.charAt(0) == '\\' && buffer.length() > 1 && Character.isDigit(buffer.charAt(1))) {
                final int nr = Integer.parseInt(buffer.substring(1));

                final String match = matchBuffers.get(nr - 1);
                final Vector<Region> occurence = GetOccurences.getInSelection(document.get(), match, selection, global, caseSensitive);
                final Region matchingRegion = occurence.get(0);

                replaceString += document.getText(matchingRegion.getOffset(), matchingRegion.getLength());

            } else {
                replaceString += buffer;
            }

        }

        return replaceString;
    }

    public boolean isFinished() {
        return finished;
    }

    public void next(final String command) {
        // "y" replaces the current occurrence, and "a" replaces it and every later one, then
        // finishes. "q" finishes with no further replacement. Any other answer skips the current
        // occurrence.
        if (command.equalsIgnoreCase("y")) {
            this.replaceOccurence(occurences, index);
            replacedOccurences++;
        } else if (command.equalsIgnoreCase("a")) {
            while (index < occurences.size()) {
                this.replaceOccurence(occurences, index);
                replacedOccurences++;
                index++;
            }
            finished = true;
            return;
        } else if (command.equalsIgnoreCase("q")) {
            finished = true;
            return;
        }
        index++;

        if (index >= occurences.size()) {
            finished = true;
        } else {
            final Region selection = occurences.get(index);
            // The next occurrence's original offset is shifted by the field adjustment so that the
            // caret lands on it in the text as it is now.
            final int start = selection.getOffset() + adjustment;
            editor.setCaretPosition(start);
            viLayer.setCommandBufferStatusMessage("Replaced " + replacedOccurences + " occurences");
        }
    }
}
