/*
 * Declares the hook that lets the splash frame show status text during start-up.
 */
package com.cyrolin.dorvevo.splash;

public interface SplashCallback {

	/**
	 * This method is used to update the splash frame with a status message.
	 * 
	 * @param newMessage 		The new message to display on the splash frame
	 */
	public void updateMessage(String newMessage);
}
