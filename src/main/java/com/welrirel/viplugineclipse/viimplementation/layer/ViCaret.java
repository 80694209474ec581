/*
 * Resizes the text widget's caret to show the vi mode. Command and visual mode make it one average
 * character wide, and insert mode makes it one pixel wide. restoreOriginalCaret brings back the
 * size captured at construction.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Caret;

/**
 * The editor caret in vi's shapes: thick in command and visual mode, thin in insert mode.
 */
public class ViCaret
{
	private final StyledText    _textWidget;
	private final Caret 	    _caret;
	private final Point         _originalSize;
	private static final int CARET_THIN = 1;

	public ViCaret(final StyledText textWidget)
	{
		this._caret = textWidget.getCaret();
		// The size is read before any change, so a later restore undoes every resize.
		this._originalSize = _caret.getSize();
		// Clearing the image lets the caret be drawn from its size alone.
		_caret.setImage(null);
		this._textWidget = textWidget;
	}

	private void setCaretWidth(final int width)
	{
		// Resizing a disposed caret would throw, so disposed carets are left alone.
		if (!_caret.isDisposed())
		{
			_caret.setSize(width, _caret.getSize().y);
		}
	}

	public void setCaretThin()
	{
		setCaretWidth(CARET_THIN);
	}

	public void setCaretThick()
	{
		if (!_caret.isDisposed())
		{
			// The GC reads the widget's current font; with an average char width of 7, the caret
			// becomes 7 pixels wide.
			GC gc = new GC(_textWidget);
			setCaretWidth(gc.getFontMetrics().getAverageCharWidth());
			gc.dispose();
		}
	}

	public void setCommandMode()
	{
		setCaretThick();
	}

	public void setVisualMode()
	{
		setCaretThick();
	}

	public void setInsertMode()
	{
		setCaretThin();
	}

	public void restoreOriginalCaret()
	{
		if (!_caret.isDisposed())
		{
			_caret.setSize(_originalSize);
		}		
	}
}
