/*
 * Turns SWT key events from a text viewer into ViKeyEvent objects and passes them to a ViLayer.
 * Arrow, Home, End, Enter and quote keys are rewritten first. If the layer accepts an event, the
 * event is cancelled. register puts this listener at the front of the viewer's verify-key
 * listeners, and unregister takes it out.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;

import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public class TheVerifyKeyListener implements VerifyKeyListener
{
	private ViLayer _layer;
	private ITextViewerExtension _extension;	
	
	public TheVerifyKeyListener(ViLayer layer, ITextViewerExtension extension)
	{
		_layer = layer;
		_extension = extension;		
	}

	public void verifyKey(VerifyEvent e)
	{	   
		if( e.keyCode == SWT.ARROW_UP )
			e.keyCode = 38;
		else if( e.keyCode == SWT.ARROW_DOWN )
			e.keyCode = 40;
		else if( e.keyCode == SWT.ARROW_LEFT )
			e.keyCode = 37;
		else if( e.keyCode == SWT.ARROW_RIGHT )
			e.keyCode = 39;
		else if (e.keyCode == SWT.CR)
		{
			// Enter reaches the layer as the typed character '\n' with no key code.
			e.keyCode = 0;
			e.character = '\n';
		}

		// A quote gets key code 0, so the layer reads only its character.
		if(e.character == '\'')
		{
			e.keyCode = 0;
		}
		
		if( e.keyCode == SWT.HOME )
			e.keyCode = 36;
		
		if( e.keyCode == SWT.END )
			e.keyCode = 35;
		
		ViKeyEvent keyEvent = new ViKeyEvent(e.character, e.keyCode, e.stateMask); 
		// Setting doit to false keeps the widget from also applying a key the layer has taken.
		if ( _layer.acceptKeyEvent(keyEvent) )
			e.doit=false;	
	}
	
	public void register()
	{
		// Prepending places this listener ahead of any already registered, so it sees each key
		// first.
		_extension.prependVerifyKeyListener(this);
	}
	
	public void unregister()
	{
		_extension.removeVerifyKeyListener(this);		
	}
}
