package com.cyrolin.dorvevo;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.io.Files;
import com.cyrolin.dorvevo.dialog.ApplicationExceptionDialog;
import com.cyrolin.dorvevo.exception.DataStoreCommunicationException;
import com.cyrolin.dorvevo.exception.ExpiredSessionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Uncaught-exception handler that logs the crash, writes a crash log file, hides modal dialogs
 * owned by the main frame, shows an end-user message and then exits with status 1.
 */
public class ApplicationExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * These static fields may each be null; the handler checks the settings and frame before use.
	 */
	public static ApplicationSettings APPLICATION_SETTINGS = null;
	public static Frame APPLICATION_FRAME = null;
	/**
	 * Read in getEndUserMessage only when the exception is exactly a
	 * DataStoreCommunicationException, and it must be set by then.
	 */
	public static ApplicationModel APPLICATION_MODEL = null;
	public static DataStoreManager DATA_STORE_MANAGER = null;
	
	// This is the formatter used for date stamping crash logs
	private static final DateFormat LOG_TIMESTAMP = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss");
	
	// Only allow one exception handler to run at a time and ignore the rest
	private static final ReentrantLock HANDLER_LOCK = new ReentrantLock();
	
	private final Logger logger = Logger.getLogger(ApplicationExceptionHandler.class.getName());
	
	public ApplicationExceptionHandler() {
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable throwable) {
		
		handle(throwable);
	}
	
	public void handle(final Throwable throwable) {
		
		// The lock is never released, so only the first thread to get here is ever handled and
		// calls from other threads are dropped silently. Being reentrant, the same thread can pass
		// again.
		if (HANDLER_LOCK.tryLock()) {
			
			// When an unhandled exception happens, log it and create a crash log file
			logger.log(Level.SEVERE, ApplicationProperties.APPLICATION_NAME + " has crashed due to an unhandled exception", throwable);
			// The crash log is written before any UI work, so it exists even if hiding dialogs or
			// showing the message fails.
			createCrashLog(throwable);
			
			// Before popping up the exception dialog, close any dialogs that are open
			// that might be blocking the display of the exception dialog
			if (APPLICATION_FRAME != null) {
				
				// Only windows owned by the frame are checked. Modal ones are hidden, not
				// disposed.
				for (Window window : APPLICATION_FRAME.getOwnedWindows()) {
					
					if ((window instanceof Dialog)
						&& (((Dialog) window).isModal())) {
						
						// Hide the modal dialog
						window.setVisible(false);
					}
				}
			}
			
			// The message dialog is shown on the event dispatch thread whatever thread called
			// handle. The exit runs once showExceptionDialog returns.
			SwingUtilities.invokeLater(
				new Runnable() {
					
					@Override
					public void run() {
						
						// APPLICATION_FRAME may still be null here.
						ApplicationExceptionDialog.showExceptionDialog(APPLICATION_FRAME, getEndUserMessage(throwable));
						
						// After an unhandled exception, quit the program
						System.exit(1);
					}
				});
		}
	}
	
	/*
	 * End user messages
	 */
	private static final String HTTP_DATA_STORE_COMMUNICATION_EXCEPTION =
		"Your connection to the "
		+ ApplicationProperties.APPLICATION_NAME
		+ " Online server has been lost.";
	
	private static final String SQLITE_DATA_STORE_COMMUNICATION_EXCEPTION =
		ApplicationProperties.APPLICATION_NAME
		+ " has had a problem reading your book.";
	
	private static final String EXPIRED_SESSION_EXCEPTION =
		"Your book has been closed due to a period of inactivity.  Unsaved work on the current page has been lost.";
	
	private static final String DEFAULT_EXCEPTION =
		ApplicationProperties.APPLICATION_NAME
		+ " has encountered an unexpected exception.";
	
	/**
	 * Returns a human readable String object that describes the problem that
	 * occurred from the end user's point of view.
	 * 
	 * @param throwable
	 */
	private String getEndUserMessage(final Throwable throwable) {
		
		String endUserMessage = DEFAULT_EXCEPTION;
		
		final Class<?> type = throwable.getClass();
		
		// Classes are matched exactly, so subclasses of these exceptions get the default message.
		if (DataStoreCommunicationException.class.equals(type)) {
			
			// Any data store other than exactly HttpDataStore gets the SQLite message.
			if (HttpDataStore.class.equals(APPLICATION_MODEL.getCurrentDataStore().getClass())) {
				endUserMessage = HTTP_DATA_STORE_COMMUNICATION_EXCEPTION;
			}
			else {
				endUserMessage = SQLITE_DATA_STORE_COMMUNICATION_EXCEPTION;
			}
		}
		else if (ExpiredSessionException.class.equals(type)) {
			
			endUserMessage = EXPIRED_SESSION_EXCEPTION;
		}
		
		return endUserMessage;		
	}
	
	/**
	 * Creates a crash log file in the User's logging folder
	 * @param throwable
	 */
	private void createCrashLog(final Throwable throwable) {
		
		// Get the stack trace as a String object
		final String stackTrace = Throwables.getStackTraceAsString(throwable);
		
		// Without settings no crash file is written; only the logger entry remains.
		if (APPLICATION_SETTINGS != null) {

			// Attempt to get the User logging directory
			final File loggingDirectory = APPLICATION_SETTINGS.getUserLoggingDirectory(true);
			
			// Underscores stand in for colons in the time, giving e.g.
			// "<name>_crash_log_yyyy-MM-ddTHH_mm_ss.log" with no colon in the file name.
			final File logFile = new File(
				loggingDirectory,
				ApplicationProperties.APPLICATION_NAME + "_crash_log_" + LOG_TIMESTAMP.format(new Date()) + ".log");
			
			// Write the stack trace as a String to the crash log file
			try {
				Files.write(stackTrace, logFile, Charsets.UTF_8);
			}
			catch (final IOException ioe) {
				// A failed write is only logged, so the message dialog and exit still follow.
				logger.log(Level.WARNING, "Failed to write crash log", ioe);
			}
		}	
	}
}
