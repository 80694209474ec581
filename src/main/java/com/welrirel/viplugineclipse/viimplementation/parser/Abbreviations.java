package com.welrirel.viplugineclipse.viimplementation.parser;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

import java.util.Map;

/**
 * Insert mode abbreviations from the preference "abbreviations": entries "abbreviation text",
 * each followed by "§§", stored like the mappings. The table is rebuilt whenever the preference
 * changed.
 */
public class Abbreviations {

	private static final String PREFERENCE = "abbreviations";

	private static Abbreviations instance = null;

	private String parsed = null;
	private Map<String, String> abbreviations;

	public static Abbreviations getInstance() {
		if (instance == null) {
			instance = new Abbreviations();
		}
		return instance;
	}

	/**
	 * Returns the (longest) abbreviation that insertText ends with as a whole word, that is
	 * preceded by its start or a character that is neither a letter, a digit nor "_"; else null.
	 */
	public String findAbbreviation(String insertText) {
		if (insertText == null) {
			return null;
		}
		String found = null;
		for (String abbreviation : getAbbreviations().keySet()) {
			int before = insertText.length() - abbreviation.length() - 1;
			if (insertText.endsWith(abbreviation)
					&& (found == null || abbreviation.length() > found.length())
					&& (before < 0 || !WordSeparatorUtils.isWordCharacter(insertText.charAt(before)))) {
				found = abbreviation;
			}
		}
		return found;
	}

	/**
	 * The text that abbreviation stands for, or null.
	 */
	public String getAbbreviation(String abbreviation) {
		return getAbbreviations().get(abbreviation);
	}

	/**
	 * Adds or replaces an abbreviation (:ab) in the preference.
	 */
	public void addAbbreviation(String abbreviation, String text) {
		PreferenceService preferences = PreferenceService.getInstance();
		preferences.setString(PREFERENCE, Mappings.addEntry(preferences.getString(PREFERENCE), abbreviation, text));
	}

	private Map<String, String> getAbbreviations() {
		String stored = PreferenceService.getInstance().getString(PREFERENCE);
		if (!stored.equals(parsed)) {
			abbreviations = Mappings.parse(stored);
			parsed = stored;
		}
		return abbreviations;
	}
}
