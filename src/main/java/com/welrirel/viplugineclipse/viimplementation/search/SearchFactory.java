package com.welrirel.viplugineclipse.viimplementation.search;

/**
 * Hands out regular expression searches. The shared one keeps the last pattern and direction, so
 * n and N continue whatever /, ?, * or # searched last.
 */
public class SearchFactory {

	private static RegExSearch regExpSearch = null;

	public static RegExSearch getNewRegExpSearch() {
		return new RegExSearch();
	}

	public static RegExSearch getRegExpSearch() {
		if (regExpSearch == null) {
			regExpSearch = new RegExSearch();
		}
		return regExpSearch;
	}
}
