/*
 * Deletes the text of every non-empty line that matches a regex, or, in the inverse form, of every
 * non-empty line that does not match. Each line is tested on its own, searching forward from
 * column 0.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class PatternDeleteCommand  extends Command {
    private String pattern;
    private boolean isGPattern;
    private Search search = SearchFactory.getNewRegExpSearch();
    
    public PatternDeleteCommand( String pattern, boolean gpattern ){
        this.pattern = pattern;
        this.isGPattern = gpattern;
    }
    
    @Override
    public void execute() {
   
        // The line count is re-read on every pass, because each replacement changes the document.
        for( int i = 0; i<document.getNumberOfLines(); ){
            Line line = document.getLine(i);
            String text = document.getText( line.getOffset(), line.getLength());

            // Empty lines are never tested against the pattern, so the inverse form does not touch
            // them. This check also moves past a line whose text was just deleted.
            if( text.length() == 0 ){
                i++;
                continue;
            }
            if( isGPattern ){
                if( null != search.search(text, pattern, Search.Direction.FORWARD, 0 ) ){
                    // i is not advanced after a deletion. Line i is read again, and if it is now
                    // empty the check above steps past it.
                    document.replace(line.getOffset(),line.getLength(),"");
                }else{
                    i++;
                }
            }else{
                if( null == search.search(text, pattern, Search.Direction.FORWARD, 0 ) ){
                    document.replace(line.getOffset(),line.getLength(),"");
                }else{
                    i++;
                }
            }
        }
        
        
    }
}
