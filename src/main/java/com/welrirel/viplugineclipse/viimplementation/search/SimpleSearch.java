/*
 * Finds a literal string in a text, wrapping around at the ends. It returns a Region of the match
 * start and the search string's length, or null if the string never occurs; RegExSearch uses it
 * for patterns that fail to compile.
 */
package com.welrirel.viplugineclipse.viimplementation.search;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

public class SimpleSearch extends Search {

    /**
     * Standardsuche
     */
    @Override
    public Region search(String textStr, String search, Direction direction,
            Mode mode, int startPos, CaseSensitive caseSensitive) {
        boolean ignoreCase = PreferenceService.getInstance().getBoolean(
                "ignorecase");
        boolean smartCase = PreferenceService.getInstance().getBoolean(
                "smartcase");

        String searchString = search;
        String text = textStr;
        
		// FALSE always folds both sides to lower case. With DEFAULT, ignorecase folds unless
		// smartcase is on and the search contains an upper-case letter, so "Foo" matches only
		// "Foo" while "foo" also matches "FOO". TRUE never folds.
		if (caseSensitive == Search.CaseSensitive.FALSE) {
			text = text.toLowerCase();
			searchString = searchString.toLowerCase();
		} else if (caseSensitive == Search.CaseSensitive.DEFAULT && ignoreCase) {
			// Check if smartCase is relevant and whether there are Upper cases
			// in the search string. In this case, no lowercasing must be used.
			boolean found = false;
			if (smartCase) {
				for (int i = 0; i < search.length(); i++) {
					if (Character.isUpperCase(search.charAt(i))) {
						found = true;
					}
				}
			}
			if (!found) {
				text = text.toLowerCase();
				searchString = searchString.toLowerCase();

			}
		}

        int pos = startPos;
        int idx;
        // Forward with NEW or NEXT, or backward with PREVIOUS, searches forward from one past
        // startPos, so a match at startPos itself is skipped; the other cases search backward from
        // one before it.
        if (direction == Direction.FORWARD) {
            if (mode == Mode.NEW || mode == Mode.NEXT) {
                pos++;
                if (pos > text.length() - 1)
                    pos = 0;
                idx = text.indexOf(searchString, pos);
                // Wraps by searching the whole text from the start, whatever wrapsearch says; for
                // example, "abc" in "abcabc" from startPos 3 finds nothing from 4 and returns 0.
                if (idx == -1)
                    idx = text.indexOf(searchString);
            } else {
                // Below 0 the backward search starts at the last character, so startPos 0 in
                // "abcabc" finds 3.
                if (--pos < 0)
                    pos = text.length() - 1;
                idx = text.lastIndexOf(searchString, pos);
                if (idx == -1)
                    idx = text.lastIndexOf(searchString);
            }
        } else {
            if (mode == Mode.NEW || mode == Mode.NEXT) {
                if (--pos < 0)
                    pos = text.length() - 1;
                idx = text.lastIndexOf(searchString, pos);
                if (idx == -1)
                    idx = text.lastIndexOf(searchString);
            } else {
                pos++;
                if (pos > text.length() - 1)
                    pos = 0;
                idx = text.indexOf(searchString, pos);
                if (idx == -1)
                    idx = text.indexOf(searchString);
            }
        }

        if (idx != -1) {
            return new Region(idx, searchString.length());
        }

        return null;
    }

}
