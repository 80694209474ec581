/*
 * Yanks into one register every line that matches a regex, or, in the inverse form, every line
 * that does not match. The document is read line by line with a forward search from column 0. For
 * each chosen line the internal selection is set to that line, and a YankSelection run copies it
 * into the register. Lines are therefore yanked separately, in document order.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class PatternYankCommand extends Command {
    private String pattern;
    private boolean isGPattern; 
    private Search search = SearchFactory.getNewRegExpSearch();
    private String register;
    
    /**
     * global yank command
     * 
     * check for each line if the line matches pattern (or, for the inverse form, does not match), if so, invoke YankSelection
     */
    public PatternYankCommand(String pattern, String register, boolean gpattern ){
        this.pattern = pattern;
        this.register = register;
        this.isGPattern = gpattern;
    }
    
    @Override
    public void execute() {
        // The "_" register is emptied before the loop, so earlier content does not stay in front
        // of the new yanks.
        if( "_".equals( register ) ){
            YankBufferHandler.getInstance().getBuffer("_").fill("", "");
        }

        for( int i = 0; i<document.getNumberOfLines(); i++ ){
            Line line = document.getLine(i);
            String text = document.getText( line.getOffset(), line.getLength());
            
            if( isGPattern ){
                if( null != search.search(text, pattern, Search.Direction.FORWARD, 0 ) ){
                    // YankSelection reads the internal selection, so the selection must be set to
                    // the line before each new YankSelection runs.
                    selectionManager.setInternalSelection(line.getOffset(), line.getLength());
                    new YankSelection( register, true ).execute();
                }
            }else{
                if( null == search.search(text, pattern, Search.Direction.FORWARD, 0 ) ){
                    selectionManager.setInternalSelection(line.getOffset(), line.getLength());
                    new YankSelection( register, true ).execute();
                }
            }
        }
    }
}
