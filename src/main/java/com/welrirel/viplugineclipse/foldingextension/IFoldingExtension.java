package com.welrirel.viplugineclipse.foldingextension;

import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * Converts between document offsets and widget offsets, which differ once regions are folded.
 * NullFoldingExtension treats them as equal.
 */
public interface IFoldingExtension
{
    /**
     * @see ITextViewerExtension5
     *
     * @param pos the caretPosition
     * @param forward should the new position be seek forward
     * @return the new position
     */
    public int getValidCaretPosition(int pos, boolean forward);

    /**
     * @return the viewerRegion for the modelRegion <code>region</code>
     *
     * @param region
     * @return the viewerRegion for the modelRegion <code>region</code>
     */
    public Region model2viewRegion(Region region);

    /**
     * @return converts a offset to an documentOffset
     *
     * @param cursorPosition
     * @return converts a offset to an documentOffset
     */
    public int cursorOffset2DocumentOffset(int cursorPosition);

    /**
     * @return the widget offset of the document offset <code>pos</code>
     */
    public int documentOffset2CursorOffset(int pos);

    /**
     * Opens the folds that hide the given document range.
     */
    public void exposeModelRegion(int pos, int length);


}
