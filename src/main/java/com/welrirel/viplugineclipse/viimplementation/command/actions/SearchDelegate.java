/*
 * Drives one interactive search: the caller passes the whole typed command each time it changes,
 * and search() runs the lookup again from the caret position recorded at construction, so every
 * keystroke searches afresh from the same origin. A trailing escape marks the search interrupted.
 * A trailing newline finishes it and then either highlights all matches or runs the post command.
 * Any other ending previews the current match. getSearchState and getSaveForRepetition expose the
 * outcome afterwards.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.Vector;

import org.eclipse.swt.SWT;

public class SearchDelegate {
	/**
	 * Caret position when the delegate was created; every search starts here, and the caret
	 * returns here whenever nothing matches.
	 */
	private final int _startPos;
	private final EditorImplementation _editor;
	private final Search _search;
	private Command _postCommand = null;
	
	private int _searchState;
	
	private final Search.Direction _direction;
	private final boolean _hlsearch, _incsearch;
	
	private String _saveForRepetition;
	
	public static final int INPROGRESS = 0, INTERRUPTED = 1, FINISHED = 2;
	
	public SearchDelegate(Search search, Search.Direction direction) {
		_search = search;
		_searchState = INPROGRESS;
		_direction = direction;
		_saveForRepetition = "";
		_hlsearch = PreferenceService.getInstance().getBoolean("hlsearch");
		_incsearch = PreferenceService.getInstance().getBoolean("incsearch");
		_editor = ViLayerManager.getInstance().getCurrentLayer().getEditor();
		_editor.resetHighlighting();
		_startPos = _editor.getCaretPosition();
	}

	public SearchDelegate(Search search, Search.Direction direction, Command postCommand, String saveForRepetition) {
		this(search, direction);
		_postCommand = postCommand;
		_saveForRepetition = saveForRepetition;
	}

	/**
	 * The first character of searchCommand is never part of the pattern: for "/ab\n" the word is
	 * "ab" and the search finishes, while for "/ab" it is only an incremental preview. An empty
	 * command does nothing.
	 */
	public void search(String searchCommand) {
		String text = ViLayerManager.getInstance().getCurrentLayer().getDocument().get();
		if (searchCommand.length()>=1) {
			char lastChar = searchCommand.charAt(searchCommand.length()-1);
			
			if (lastChar == SWT.ESC) {
				_searchState = INTERRUPTED;
				_saveForRepetition = "";
			} else if (lastChar == '\n') {
				String word = searchCommand.substring(1, searchCommand.length()-1);
				_searchState = FINISHED;
				// Appended rather than replaced, so the text given to the four-argument
				// constructor stays as a prefix of the saved command.
				_saveForRepetition = _saveForRepetition + searchCommand;
				Region result = _search.search(text, word, _direction, _startPos);
				
				if (result != null) {
					setCursor(result.getOffset(), true);
					if (_postCommand==null) {
						highlightSearchResults(word, true);
					} else {
						executePostCommand();
					}
				} else { //wrong searchString
					setCursor(_startPos, true);
					_editor.resetHighlighting();
				}
				return;
			} else {
				Region result = _search.search(text, searchCommand.substring(1), _direction, _startPos);

				if (result != null) {
					// Not forced, so the caret follows the typing only when incsearch is on.
					setCursor(result.getOffset(), false);
					// the matched text, as long as the match, which the pattern may not be
					highlightSearchResults(text.substring(result.getOffset(), result.getOffsetEnd()), false);
				} else {
					setCursor(_startPos, true);
					_editor.resetHighlighting();
				}
			}
		}
	}

	public int getSearchState() {
		return _searchState;
	}

	/**
	 * Returns null unless a post command was given, so a plain search reports nothing to repeat.
	 */
	public String getSaveForRepetition() {
		if (_postCommand != null) return _saveForRepetition;
		return null;
	}

	private void executePostCommand() {
		_postCommand.execute();
	}

	private void highlightSearchResults(String word, boolean all) {
		if(_hlsearch) {
			if (all) {
				new HighlightWord(word, all).execute();
			} else {
				if (_incsearch) {
					Vector<Region> ranges = new Vector<Region>();
					ranges.add(new Region(_editor.getCaretPosition(), word.length()));
					_editor.resetHighlighting();
					_editor.highlightSearchRegions(ranges);
				}
			}
		}
	}
	
	private void setCursor(int pos, boolean force) {
		if (_incsearch || force) _editor.setCaretPositionAndOpenFoldIfNecessary(pos);
	}
	
}
