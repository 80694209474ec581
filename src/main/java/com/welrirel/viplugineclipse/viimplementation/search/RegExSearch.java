package com.welrirel.viplugineclipse.viimplementation.search;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Typ der Suche nutzt RegExp. Bietet relativ m&auml;chtige Funktionen
 */
public class RegExSearch extends Search {

    /**
     * Suche, bei der die Suche mit Hilfe von Regular Expressions geschieht.
     * Ungueltige Ausdruecke werden mit einer einfachen Suche gesucht.
     * 
     * @param regex
     * @param direction
     * @param startPos
     *            Gibt die Stelle an, wo die vorige Suche zu Ende war. So kann
     *            schnell nach dem naechsten bzw. vorigen Vorkommen gesucht
     *            werden.
     * @param mode
     */
    @Override
    public Region search(String text, String regex, Direction direction,
            Mode mode, int startPos, CaseSensitive caseSensitive) {

        // An empty pattern finds nothing and is never compiled.
        if (regex == null || regex.length() == 0) {
            return null;
        }
        Matcher matcher;
        try {
            // A lone "|" would match the empty string everywhere, so it goes to the literal search
            // instead.
            if ("|".equals(regex))
                throw new PatternSyntaxException("", regex, 0);

            Pattern pat = Pattern.compile(regex, getFlags(regex, caseSensitive));
            matcher = pat.matcher(text);
        } catch (PatternSyntaxException e) {
            // Invalid patterns are searched literally, with the same arguments.
            return new SimpleSearch().search(text, regex, direction, mode, startPos,
                    caseSensitive);
        }
        // Steps one away from startPos so the previous match is not found again, wrapping at the
        // text ends. With length 10 and startPos 9, pos becomes 10 and then 0. PREVIOUS reverses
        // the direction.
        int pos = startPos;
        if (direction == Direction.FORWARD) {
            if (mode == Mode.NEW || mode == Mode.NEXT) {
                pos++;
                if (pos > text.length() - 1)
                    pos = 0;
                return searchForward(matcher, text, pos);
            } else {
                if (--pos < 0)
                    pos = text.length() - 1;
                return searchBackward(matcher, text, pos);
            }
        } else {
            if (mode == Mode.NEW || mode == Mode.NEXT) {
                if (--pos < 0)
                    pos = text.length() - 1;
                return searchBackward(matcher, text, pos);
            } else {
                pos++;
                if (pos > text.length() - 1)
                    pos = 0;
                return searchForward(matcher, text, pos);
            }
        }
    }

    /**
     * @param startPos
     *            Stelle, ab der das naechste Vorkommen gesucht wird. Ist
     *            "wrapsearch" gesetzt, wird danach noch vom Textanfang aus
     *            gesucht.
     */
    private Region searchForward(Matcher matcher, String text, int startPos) {

        int idx = -1;
        String foundStr = "";

        // find(int) resets the matcher. After a failure, find() starts again at index 0, which
        // gives the wrap.
        if (matcher.find(startPos)) {
            idx = matcher.start();
            foundStr = matcher.group();
        } else if (PreferenceService.getInstance().getBoolean(
                "wrapsearch")) {
            if (matcher.find()) {
                idx = matcher.start();
                foundStr = matcher.group();
            }
        }

        if (idx != -1) {
            return new Region(idx, foundStr.length());
        }

        return null;
    }

    private Region searchBackward(Matcher matcher, String text,
            int startPos) {

        int idx = -1;
        String foundStr = "";

        int newCursor = -1;
        // Walks every match from the start, keeping the last one that starts at or before
        // startPos. With matches at 2, 5 and 9 and startPos 6, the result is 5.
        while (matcher.find(newCursor + 1)) {
            newCursor = matcher.start();
            // Hinter dem Cursor darf es keine Treffer mehr geben.
            if (newCursor > startPos) {
                break;
            }
            idx = newCursor;
            foundStr = matcher.group();
        }
        // The wrap takes the last match in the whole text.
        if (idx == -1 && PreferenceService.getInstance().getBoolean("wrapsearch")) {
            // Dann nochmal versuchen, bei 0 anzufangen.
            newCursor = -1;
            // A match at the text's end is the last one; there is nothing to find past it.
            while (newCursor < text.length() && matcher.find(newCursor + 1)) {
                newCursor = matcher.start();
                idx = newCursor;
                foundStr = matcher.group();
            }
        }

        if (idx != -1) {
            return new Region(idx, foundStr.length());
        }

        return null;
    }

    /**
     * MULTILINE makes ^ and $ match at line breaks. With smartcase, any uppercase letter in the
     * pattern keeps the search case-sensitive, including escapes such as \S.
     */
    private int getFlags(String regExp, CaseSensitive caseSensitive) {
        boolean ignoreCase = PreferenceService.getInstance().getBoolean(
                "ignorecase");
        boolean smartCase = PreferenceService.getInstance().getBoolean(
                "smartcase");

        int flags = Pattern.MULTILINE;

        if (caseSensitive == CaseSensitive.DEFAULT) {
            if (ignoreCase) {
                if (smartCase) {
                    for (int i = 0; i < regExp.length(); i++) {
                        if (Character.isUpperCase(regExp.charAt(i)))
                            return flags;
                    }
                }
                flags |= Pattern.CASE_INSENSITIVE;
            }
        } else if (caseSensitive == CaseSensitive.FALSE) {
            flags |= Pattern.CASE_INSENSITIVE;
        }
        return flags;
    }

}
