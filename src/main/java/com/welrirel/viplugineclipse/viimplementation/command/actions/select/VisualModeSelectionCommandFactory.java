/*
 * Maps a visual-mode text-object operation string to its selection command and passes the parsed
 * count through. An unrecognised operation yields null.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.parser.ParsedCommand;

public class VisualModeSelectionCommandFactory {

	public static Command createCommand(ParsedCommand pc) {
		String o = pc.getOperation();
		int c = pc.getCounter();
		Command command = null;
		
		// Operations starting with a pass false as the SelectBlock flag, and those starting with i
		// pass true. aw and aW differ only in the third argument, iW and iw only in the second.
		if (o.equals("aw")) {
			command = new SelectWord(c, true, false, true);
		} else if (o.equals("aW")) {
			command = new SelectWord(c, true, true, true);
		} else if (o.equals("iW")) {
			command = new SelectFullWord(c, true, true);
		} else if (o.equals("iw")) {
			command = new SelectFullWord(c, false, true);
		} else if (o.equals("ab")) {
			command = new SelectBlock(c,false,'(',')');
		} else if (o.equals("ib")) {
			command = new SelectBlock(c,true,'(',')');
		} else if (o.equals("a\"")) {
			command = new SelectBlock(c,false,'"','"');
		} else if (o.equals("i\"")) {
			command = new SelectBlock(c,true,'"','"');
		} else if (o.equals("a{")) {
			command = new SelectBlock(c,false,'{','}');
		} else if (o.equals("i{")) {
			command = new SelectBlock(c,true,'{','}');
		} else if (o.equals("a(")) {
			command = new SelectBlock(c,false,'(',')');
		} else if (o.equals("i(")) {
			command = new SelectBlock(c,true,'(',')');
		} else if (o.equals("a[")) {
			command = new SelectBlock(c,false,'[',']');
		} else if (o.equals("i[")) {
			command = new SelectBlock(c,true,'[',']');
		} else if (o.equals("a'")) {
			command = new SelectBlock(c,false,'\'','\'');
		} else if (o.equals("i'")) {
			command = new SelectBlock(c,true,'\'','\'');
		} else if (o.equals("ap")) {
			command = new SelectParagraph(c, false);
		} else if (o.equals("ip")) {
			command = new SelectParagraph(c, true);
		}
		return command;
	}
}
