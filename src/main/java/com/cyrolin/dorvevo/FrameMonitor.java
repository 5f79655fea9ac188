package com.cyrolin.dorvevo;

import com.cyrolin.dorvevo.actions.ExitAction;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Sends the frame's close button to the exit action instead of handling the close here.
 */
public class FrameMonitor extends WindowAdapter {

	private final ExitAction exitAction;
	
	/**
	 * Creates an instance of this class that runs the given exit action when the
	 * monitored frame is closing.
	 * 
	 * @param exitAction
	 */
	public FrameMonitor(ExitAction exitAction) {
		
		// Fails at construction rather than on the first window close.
		if (exitAction == null) {
			
			throw new NullPointerException("The exitAction argument can not be null.");
		}
		
		this.exitAction = exitAction;	
	}
	
	/**
	 * This event is fired by Java when the close button on the frame is clicked.
	 * It executes the exit action.
	 */
	@Override
	public void windowClosing(WindowEvent event) {
		
		this.exitAction.executeAction();
	}
}
