package com.welrirel.viplugineclipse.viimplementation.util;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides utility methods to find the start of words as it is defined in vi
 */
public class WordSeparatorUtils {
    /**
     * Characters that would clash with the comma-separated format are written as magic words,
     * which setWordSeparators maps back.
     */
    public static final String separatorDefaults = ".,(,), ,TAB,CR_LF,ENTER,:,;,?,+,=,ANGLE_BRACKET_RIGHT,ANGLE_BRACKET_LEFT,*,{,},\",|,COMMA,-,\\,/,@,[,],},~,!,#,$,%,^,AND,',`,\u00b4";

    private String[] wordSeparators;
    /**
     * A WORD ends only at whitespace.
     */
    private final char[] WORDSeparators = { ' ', '\n', '\t' };

    /**
     * 
     * @param separators comma sepperated list of separators or the magic words "COMMA" "CR_LF"
     *            "ENTER" or "TAB"
     */
    public WordSeparatorUtils(String separators) {
        setWordSeparators(separators);
    }

    /**
     * 
     * @param separatorsString comma sepperated list of separators or the magic words "COMMA" "CR_LF"
     *            "ENTER" or "TAB"
     */
    private void setWordSeparators(String separatorsString) {
        // Empty tokens are dropped by the split, so ",," adds no empty separator.
        String[] separators = StringUtils.split(separatorsString, ",");
        wordSeparators = new String[separators.length];
        int wordIndex = 0;
        for (String separator : separators) {
            String ch;
            if (separator.equals("COMMA"))
                ch = ",";
            else if (separator.equals("CR_LF"))
                ch = "\r\n";
            else if (separator.equals("ENTER"))
                ch = "\n";
            else if (separator.equals("TAB"))
                ch = "\t";
            else if (separator.equals("ANGLE_BRACKET_LEFT"))
                ch = "<";
            else if (separator.equals("ANGLE_BRACKET_RIGHT"))
                ch = ">";
            else if (separator.equals("AND"))
                ch = "&";
            else
                ch = separator;
            // "CR_LF" becomes a two-character entry. isWordEnding never matches it, because it
            // compares one-character strings, but the indexOf searches do.
            wordSeparators[wordIndex] = ch;
            wordIndex++;
        }
    }

    public boolean isWordEnding(char ch, boolean withSpace) {
        // With withSpace false, space, tab and newline are never word endings, even when they are
        // in the separator list.
        if (!withSpace && (ch == ' ' || ch == '\t' || ch == '\n'))
            return false;
        for (int i = 0; i < wordSeparators.length; i++) {
            if (wordSeparators[i].equals(String.valueOf(ch)))
                return true;
        }
        return false;
    }

    /**
     * TODO: return -1 if there is no next word on this line TODO: optimize this method: is crazy ugly
     * 
     * @param text The text in which we seek the next word start.
     * @param startIndex The index from where we start to seek.
     * @return -1 if the text is null or empty, else return the first character of the next word.
     */
    public int getNextWord(String text, int startIndex) {
        if (text == null || text.length() == 0)
            return -1;

        int endIndex = text.length();
        int newStartIndex = startIndex;
        // startIndex must be inside the text. When it sits on a separator, the run of separators
        // is skipped and newStartIndex lands on the last one. For "a.,b" from 1 this gives 2.
        if (isWordEnding(text.charAt(startIndex), false)) {
            for (int i = startIndex + 1; i < text.length() && isWordEnding(text.charAt(i), false); i++) {
                newStartIndex = i;
            }
        }

        // endIndex becomes the earliest separator at or after newStartIndex, or the text length if
        // there is none.
        int index = 0;
        for (int i = 0; i < wordSeparators.length; i++) {
            index = text.indexOf(wordSeparators[i], newStartIndex);
            if (index >= 0 && index < endIndex)
                endIndex = index;
        }

        // Starting on a separator, the result is the first following character that is a
        // non-whitespace separator or a word character.
        if (newStartIndex == endIndex) {
            for (int i = newStartIndex + 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isWordEnding(c, false) || isWordCharacter(c))
                    return i;
            }
        }

        // When the word ends in whitespace, the whitespace is skipped. For "foo bar" from 0,
        // endIndex is 3 and the result is 4. If only whitespace follows, the result is endIndex.
        if (endIndex < text.length() && (text.charAt(endIndex) == ' ' || text.charAt(endIndex) == '\t' || text.charAt(endIndex) == '\r' || text.charAt(endIndex) == '\n')) {
            for (int i = endIndex; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isWordEnding(c, false) || isWordCharacter(c))
                    return i;
            }
            return endIndex;
        }

        return endIndex;
    }

    /**
     * Find the next WORD 
     * 
     * @param text The text in which we search
     * @param startIndex the starting point from where we search.
     * @return The next WORD's first letter.
     */
    public int getNextWORD(String text, int startIndex) {
        if (text == null || text.length() == 0)
            return -1;
        int newStartIndex = startIndex;

        int endIndex = text.length();
        int index = 0;
        for (int i = 0; i < WORDSeparators.length; i++) {
            index = text.indexOf(WORDSeparators[i], newStartIndex);
            if (index >= 0 && index < endIndex)
                endIndex = index;
        }

        if (newStartIndex == endIndex) {
            for (int i = newStartIndex + 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isWordEnding(c, false) || isWordCharacter(c))
                    return i;
            }
        }

        if (endIndex < text.length() && (text.charAt(endIndex) == ' ' || text.charAt(endIndex) == '\t' || text.charAt(endIndex) == '\n')) {
            for (int i = endIndex; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isWordEnding(c, false) || isWordCharacter(c))
                    return i;
            }
            return endIndex;
        }

        return endIndex;
    }

    /**
     * @param text The text as string
     * @param startIndex The index from where we search.
     * @return The previous word's first character's index.
     */
    public int getPreviousWord(String text, int startIndex) {
        // check if the startIndex is inside of the text, if not set it to the end.
        if (startIndex >= text.length()) {
            // Empty text makes this -1, so the loop never runs and the result is 0.
            startIndex = text.length() - 1;
        }

        // Tries each earlier position until the next word seen from it starts before startIndex.
        // For "foo bar" from 4, the result is 0.
        for (int i = startIndex; i >= 0; i--) {
            int wordPos = getNextWord(text, i);
            // once the next word seen from i starts before startIndex, the previous word starts at i + 1.
            if (wordPos < startIndex)
                return i + 1;
        }

        // if we reached the beginning, we return 0
        return 0;
    }

    public int getPreviousWORD(String text, int startIndex) {
        for (int i = startIndex; i >= 0; i--) {
            int wordPos = getNextWORD(text, i);
            if (wordPos < startIndex)
                return i + 1;
        }
        return 0;
    }

    /**
     * @param text 	   The text in which we search for the last letter.
     * @param startIndex The start index from where here we start.
     * @param selectUntilLastEndCharacter If true, the cursor jumps at the end of the rest of like ")". If false, the
     *            cursor just goes to the next word-end before this.
     * @param movement 
     * @return The index of the last text position of the word we were at.
     */
    public int getEndOfCurrentWord(String text, int startIndex, boolean selectUntilLastEndCharacter, boolean movement) {
        // For a movement, the search starts past the cursor, so a cursor already on a word end
        // goes on to the next word's end.
        int newStartIndex;
        if (movement) {
            newStartIndex = TextUtils.getFirstVisibleCharacter(text, startIndex + 1);
        } else {
            newStartIndex = TextUtils.getFirstVisibleCharacter(text, startIndex);
            if (startIndex < text.length() && Character.isWhitespace(text.charAt(startIndex))) {
                newStartIndex = TextUtils.getFirstVisibleCharacter(text, startIndex + 1);
            }
        }

        // If no start position is found, the cursor index is returned unchanged.
        if (newStartIndex == -1) {
            return startIndex;
        }
        int endIndex = text.length();

        int index = 0;
        for (int i = 0; i < wordSeparators.length; i++) {
            index = text.indexOf(wordSeparators[i], newStartIndex);
            if (index >= 0 && index < endIndex)
                endIndex = index;
        }

        // When the search starts on a separator, the result reaches over the run of separators
        // from startIndex + 2.
        if (newStartIndex == endIndex && selectUntilLastEndCharacter) {
            for (int i = startIndex + 2; i < text.length() && isWordEnding(text.charAt(i), false); i++) {
                endIndex = i;
            }
            return endIndex;
        }

        // This is the last character before the separator: "foo.bar" from 0 gives 2.
        return endIndex - 1;
    }

    /**
     * TODO: create WordUtils, and move it there
     * 
     * @param text
     * @param startIndex
     * @return the end of the current WORD position
     */
    public int getEndOfCurrentWORD(String text, int startIndex) {
        int newStartIndex = TextUtils.getFirstVisibleCharacter(text, startIndex + 1);
        if (newStartIndex == -1) {
            return startIndex;
        }
        int endIndex = text.length();

        int index = 0;
        for (int i = 0; i < WORDSeparators.length; i++) {
            index = text.indexOf(WORDSeparators[i], newStartIndex);
            if (index >= 0 && index < endIndex)
                endIndex = index;
        }

        // This is the last character before the first whitespace, or the last index when there is
        // no whitespace.
        return endIndex - 1;
    }

    /**
     * @param c Check if this character is in standard vi a "word character".
     * @return True if the character is a word character.
     */
    public static boolean isWordCharacter(char c) {
        // Underscore counts as a word character, as it does in vi.
        if (Character.isLetterOrDigit(c) || c == '_')
            return true;

        return false;
    }
}
