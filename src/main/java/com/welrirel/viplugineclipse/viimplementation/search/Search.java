package com.welrirel.viplugineclipse.viimplementation.search;

import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * Basisklasse fuer diverse Typen der Suche.
 */
public abstract class Search {

    /**
     * Suchrichtung.
     */
    public static final class Direction {
        /**
         * Richtung nach rechts bzw. unten.
         */
        public static final Direction FORWARD = new Direction();
        /**
         * Richtung nach links bzw. oben.
         */
        public static final Direction BACKWARD = new Direction();
    }

    /**
     * Together with the stored direction, this decides which way to search. PREVIOUS runs opposite
     * to that direction.
     */
    public static final class Mode {
        /**
         * Starte mit neuer Suche.
         */
        public static final Mode NEW = new Mode();
        /**
         * Setze die vorherige Suche fort.
         */
        public static final Mode NEXT = new Mode();

        /**
         * Setze die vorherige Suche in Gegenrichtung fort.
         */
        public static final Mode PREVIOUS = new Mode();
    }

    /**
     * DEFAULT follows the ignorecase/smartcase preferences, TRUE forces a case-sensitive search
     * and FALSE ignores case.
     */
    public static final class CaseSensitive {
        public static final CaseSensitive DEFAULT = new CaseSensitive();
        public static final CaseSensitive TRUE = new CaseSensitive();
        public static final CaseSensitive FALSE = new CaseSensitive();
    }

    /**
     * Starts empty, not null, so searchNext before any search passes "" to the subclass.
     */
    private String _lastSearch = "";
    /**
     * Null until a search is started. Both shown subclasses treat any direction other than FORWARD
     * as backward.
     */
    private Direction _lastDirection;

    protected Search() {
    }

    /**
     * Setzt die letzte Suche fort.
     */
    public Region searchNext(final String text,
                                int startPos, CaseSensitive caseSensitive) {
        if (_lastSearch != null) {
            return search(text, _lastSearch, _lastDirection, Mode.NEXT, startPos, caseSensitive);
        }
        return null;
    }
    
    public Region searchNext(final String text, int startPos) {
        if (_lastSearch != null) {
            return search(text, _lastSearch, _lastDirection, Mode.NEXT, startPos, CaseSensitive.DEFAULT);
        }
        return null;
    }
    /**
     * PREVIOUS with the stored direction searches the opposite way.
     */
    public Region searchPrevious(final String text, int startPos) {
        if (_lastSearch != null)
            return search(text, _lastSearch, _lastDirection, Mode.PREVIOUS, startPos, CaseSensitive.DEFAULT);
        return null;
    }
    
    public Region search(String text, String searchString, Direction direction,
            int startPos) {
    	return search(text, searchString, direction, startPos, CaseSensitive.DEFAULT);
    }

    /**
     * Startet eine neue Suche und merkt sich Suchausdruck und Richtung.
     */
    public Region search(String text, String searchString, Direction direction,
            int startPos, CaseSensitive caseSensitive) {
        // A null search string returns null and leaves the stored pattern and direction unchanged.
        if (searchString == null) {
            return null;
        }
        _lastSearch = searchString;
        _lastDirection = direction;
        return search(text, searchString, direction, Mode.NEW,
                startPos, caseSensitive);
    }
    /**
     *  Use only if you are sure about what you're doing! 
     * @param search
     */
    public void setLastSearch(String search) {
        // Replaces only the pattern. The stored direction stays.
        _lastSearch = search;
    }
    
    /**
     * Records pattern and direction for any mode, not just NEW.
     */
    public Region search(String text, String searchString, Direction direction,
            Mode mode, int startPos) {
        if (searchString == null) {
            return null;
        }
        _lastSearch = searchString;
        _lastDirection = direction;
        return search(text, searchString, direction, mode,
                startPos, CaseSensitive.DEFAULT);
    }

    /**
     * Sucht in der angegebenen Richtung.
     * 
     * @param text Text, in dem gesucht wird.
     * @param searchString
     *            Suchausdruck
     * @param mode
     * @param startSearch
     *            Stelle, von der aus gesucht wird.
     */
    public abstract Region search(String text, String searchString,
            Direction direction, Mode mode, int startSearch, CaseSensitive caseSensitive);

}
