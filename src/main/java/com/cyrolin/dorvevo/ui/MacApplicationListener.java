/*
 * Connects macOS application events from the com.apple.eawt API to the program's own actions.
 * Creating an instance registers it with the shared Application. After that, a file-open event
 * loads the named file as a local data store and a quit event runs the exit action; the other
 * events are accepted and do nothing. After a successful open it asks for the user's attention
 * through a method found by reflection, and it only logs any failure of that step.
 */
package com.cyrolin.dorvevo.ui;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.cyrolin.dorvevo.actions.ExitAction;
import com.cyrolin.dorvevo.actions.OpenLocalBookAction;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MacApplicationListener implements ApplicationListener {

	private final ExitAction exitAction;
	private final OpenLocalBookAction openAction;
	private final Logger logger = Logger.getLogger(MacApplicationListener.class.getName());
	
	/**
	 * Both actions are checked before the listener registers itself, so a null argument throws
	 * before anything is added to the Application. Registration is the last step, when both fields
	 * are already set.
	 */
	public MacApplicationListener(ExitAction exitAction, OpenLocalBookAction openAction) {
		if (exitAction == null) {
			throw new NullPointerException("The exitAction argument can not be null.");
		}
		this.exitAction = exitAction;
		
		if (openAction == null) {
			throw new NullPointerException("The openAction argument can not be null.");
		}
		this.openAction = openAction;
		
		Application application = Application.getApplication();
		application.addApplicationListener(this);
	}

	public void handleAbout(final ApplicationEvent event) {}

	public void handleOpenApplication(final ApplicationEvent event) {}

	/**
	 * The event's file name becomes a File. If nothing exists at that path, the request is still
	 * logged, but nothing is opened and no attention request follows.
	 */
	public void handleOpenFile(final ApplicationEvent event) {
		File file = new File(event.getFilename());
		Logger.getLogger(MacApplicationListener.class.getName()).info("Received request to open the file " + file);
		if (file.exists()) {
			openAction.openLocalDataStore(file);
			attemptToRequestUserAttention(Application.getApplication());
		}
	}

	public void handlePreferences(final ApplicationEvent event) {}

	public void handlePrintFile(final ApplicationEvent event) {}

	public void handleQuit(final ApplicationEvent event) {
		exitAction.executeAction();
	}
	
	public void handleReOpenApplication(final ApplicationEvent event) {}
	
	/**
	 * Looks up requestUserAttention(boolean) on the runtime class of the Application and calls it
	 * with TRUE. A missing method, access problem or exception thrown inside the call is logged at
	 * WARNING and never propagates back into handleOpenFile.
	 */
	private void attemptToRequestUserAttention(Application application) {
		Class<? extends Application> appClass = application.getClass(); 
		try {
			Method requestUserAttention = appClass.getMethod("requestUserAttention", boolean.class);
			requestUserAttention.invoke(application, Boolean.TRUE);
			logger.info("Requesting user attention...");
		} catch (SecurityException e) {
			logger.log(Level.WARNING, "Unable to request user attention", e);
		} catch (NoSuchMethodException e) {
			logger.log(Level.WARNING, "Unable to request user attention", e);
		} catch (IllegalArgumentException e) {
			logger.log(Level.WARNING, "Failed to invoke requestUserAttention", e);
		} catch (IllegalAccessException e) {
			logger.log(Level.WARNING, "Failed to invoke requestUserAttention", e);
		} catch (InvocationTargetException e) {
			logger.log(Level.WARNING, "Failed to invoke requestUserAttention", e);
		}
	}
}
