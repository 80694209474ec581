/*
 * Highlights the occurrences of a fixed word, either across the whole document or only inside the
 * current selection, after clearing earlier highlights. Both cases search case-sensitively by
 * default and pass true where the replace command passes its global flag.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.search.GetOccurences;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.Vector;

public class HighlightWord extends Command {

    private final String word;
    private final boolean all;

    public HighlightWord(final String word, final boolean all) {
        this.word = word;
        this.all = all;
    }

    @Override
    public void execute() {
        // The caret is read before highlighting and restored afterwards, so the command leaves the
        // cursor where it started.
        final int pos = editor.getCaretPosition();
        editor.resetHighlighting();

        if (all) {
            final Vector<Region> occurences = GetOccurences.getAll(document.get(), word, true, Search.CaseSensitive.DEFAULT);
            editor.highlightSearchRegions(occurences);
        } else {
            final Vector<Region> occurences = GetOccurences.getInSelection(document.get(), word, selectionManager.getSelection(), true, Search.CaseSensitive.DEFAULT);
            editor.highlightSearchRegions(occurences);
        }

        editor.setCaretPosition(pos);
    }
}
