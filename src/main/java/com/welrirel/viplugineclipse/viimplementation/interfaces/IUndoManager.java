package com.welrirel.viplugineclipse.viimplementation.interfaces;

/**
 * Undo and redo for one editor; edits between beginCompoundChange and endCompoundChange undo as one
 * step.
 */
public interface IUndoManager {

	public void redo();

	public void undo();

	public void beginCompoundChange();

	public void endCompoundChange();

	public boolean canUndo();

	public void setUndoLevels(int levels);
}
