package com.welrirel.viplugineclipse.viimplementation.parser;

import com.welrirel.viplugineclipse.preferences.PreferenceService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Key mappings: type 0 for command and visual mode (preference "map"), type 1 for insert mode
 * ("imap"). A preference holds entries "keys command", each followed by "§§", with special keys
 * written as &lt;ESC&gt;, &lt;CR&gt; and &lt;TAB&gt; (any case); the table is rebuilt whenever the
 * preference changed.
 */
public class Mappings {

	static final String SEPARATOR = "\u00a7\u00a7";
	private static final String[] PREFERENCES = { "map", "imap" };
	private static final Pattern ESC = Pattern.compile("<ESC>", Pattern.CASE_INSENSITIVE);
	private static final Pattern CR = Pattern.compile("<CR>", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAB = Pattern.compile("<TAB>", Pattern.CASE_INSENSITIVE);

	private static Mappings instance = null;

	/** The preference strings that the tables below were built from. */
	private final String[] parsed = new String[PREFERENCES.length];
	private final List<Map<String, String>> mappings = new ArrayList<Map<String, String>>();

	private Mappings() {
		for (int i = 0; i < PREFERENCES.length; i++) {
			mappings.add(null);
		}
	}

	public static Mappings getInstance() {
		if (instance == null) {
			instance = new Mappings();
		}
		return instance;
	}

	/**
	 * Writes special keys stored as characters by their names, as the preference pages show them.
	 */
	public String unfilterCommand(String command) {
		return command.replace("\u001b", "<ESC>").replace("\r\n", "<CR>").replace("\r", "<CR>")
				.replace("\n", "<CR>").replace("\t", "<TAB>");
	}

	public boolean isMapCommand(int mapType, String keys) {
		return getMappings(mapType).containsKey(keys);
	}

	/**
	 * True when keys start a longer mapping.
	 */
	public boolean isPartialMapCommand(int mapType, String keys) {
		for (String lhs : getMappings(mapType).keySet()) {
			if (lhs.length() > keys.length() && lhs.startsWith(keys)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when keys are a mapping and also start a longer one.
	 */
	public boolean isAmbiguousMapCommand(int mapType, String keys) {
		return isMapCommand(mapType, keys) && isPartialMapCommand(mapType, keys);
	}

	/**
	 * The keys that replace keys, special keys as characters; null when keys are not mapped.
	 */
	public String getMapCommand(int mapType, String keys) {
		return getMappings(mapType).get(keys);
	}

	/**
	 * Adds or replaces a mapping (:map, :imap) in its preference.
	 */
	public void addMapping(int mapType, String keys, String command) {
		PreferenceService preferences = PreferenceService.getInstance();
		String stored = preferences.getString(PREFERENCES[mapType]);
		preferences.setString(PREFERENCES[mapType], addEntry(stored, keys, command));
	}

	private Map<String, String> getMappings(int mapType) {
		if (mapType < 0 || mapType >= PREFERENCES.length) {
			return new LinkedHashMap<String, String>();
		}
		String stored = PreferenceService.getInstance().getString(PREFERENCES[mapType]);
		if (!stored.equals(parsed[mapType])) {
			mappings.set(mapType, parse(stored));
			parsed[mapType] = stored;
		}
		return mappings.get(mapType);
	}

	/**
	 * Turns special key names into the characters that are replayed.
	 */
	static String filterCommand(String command) {
		command = ESC.matcher(command).replaceAll("\u001b");
		command = CR.matcher(command).replaceAll("\n");
		return TAB.matcher(command).replaceAll("\t");
	}

	/**
	 * Entries are split at the first space; spaces in front of either part are skipped, and an
	 * entry without both parts is ignored. A later entry wins.
	 */
	static Map<String, String> parse(String stored) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String entry : stored.split(SEPARATOR)) {
			String[] parts = split(entry);
			if (parts != null) {
				result.put(filterCommand(parts[0]), filterCommand(parts[1]));
			}
		}
		return result;
	}

	/**
	 * Returns stored with "keys text" appended, after dropping entries for the same keys.
	 */
	static String addEntry(String stored, String keys, String text) {
		String newKeys = Mappings.getInstance().unfilterCommand(stripSpaces(keys));
		StringBuilder result = new StringBuilder();
		for (String entry : stored.split(SEPARATOR)) {
			String[] parts = split(entry);
			if (entry.length() > 0 && (parts == null || !filterCommand(parts[0]).equals(filterCommand(newKeys)))) {
				result.append(entry).append(SEPARATOR);
			}
		}
		result.append(newKeys).append(' ').append(Mappings.getInstance().unfilterCommand(stripSpaces(text)))
				.append(SEPARATOR);
		return result.toString();
	}

	private static String[] split(String entry) {
		entry = stripSpaces(entry);
		int space = entry.indexOf(' ');
		if (space <= 0) {
			return null;
		}
		String text = stripSpaces(entry.substring(space + 1));
		if (text.length() == 0) {
			return null;
		}
		return new String[] { entry.substring(0, space), text };
	}

	private static String stripSpaces(String text) {
		int i = 0;
		while (i < text.length() && text.charAt(i) == ' ') {
			i++;
		}
		return text.substring(i);
	}
}
