/*
 * Two static ways of running code on the Swing event thread: queued, or run and waited for.
 */
package com.cyrolin.dorvevo.ui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs code on the event dispatch thread.
 */
public class SwingHelper {

	/**
	 * Queues the runnable on the event dispatch thread and returns at once.
	 */
	public static void runOnEdtLater(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Runs the runnable on the event dispatch thread and waits for it; on that thread it runs
	 * directly.
	 */
	public static void runOnEdtNow(Runnable runnable) throws InterruptedException, InvocationTargetException {
		if (SwingUtilities.isEventDispatchThread()) {
			// Running directly here avoids invokeAndWait, which throws when it is called on the
			// event thread itself.
			runnable.run();
		} else {
			// If the runnable throws, the exception arrives wrapped in an
			// InvocationTargetException; on the event thread it propagates unwrapped.
			SwingUtilities.invokeAndWait(runnable);
		}
	}
}
