/*
 * Deliberately raises a given throwable through one of several execution paths, so that failure
 * handling can be exercised. The paths are a plain thread, the event dispatch thread, a modal
 * dialog's button, or the asynchronous task services. On each click, actionPerformed wraps the
 * throwable in a MonitoredThrowable, which works both as a Runnable and as a monitored callable.
 * It then hands that task to the path named by the strategy fixed at construction.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.base.Throwables;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class ThrowExceptionAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public enum GenerationStrategy
	{
		THREAD,
		EVENT_DISPATCH_THREAD,
		MODAL_DIALOG,
		ASYNCH_EXEC,
		ASYNCH_EXEC_QUIETLY,
		ASYNCH_BLOCKING,
		ASYNCH_WAIT,
		ASYNCH_WAIT_QUIETLY,
	};
	
	private final AsynchronousTaskServices asynchronousTaskServices;
	private final Throwable cause;
	private final GenerationStrategy strategy;
	
	public ThrowExceptionAction(
			final Throwable cause,
			final AsynchronousTaskServices asynchronousTaskServices,
			final GenerationStrategy strategy)
	{
		// The strategy's constant name becomes the action's label, so each strategy appears under
		// its own name.
		super(strategy.name());
		this.asynchronousTaskServices = asynchronousTaskServices;
		this.cause = cause;
		this.strategy = strategy;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// A new task is built on every click, and each one throws the same cause object.
		final MonitoredThrowable task = new MonitoredThrowable(cause);
		switch (strategy)
		{
		case THREAD:
			new Thread(task).start();
			break;
		case EVENT_DISPATCH_THREAD:
			SwingUtilities.invokeLater(task);
			break;
		case MODAL_DIALOG:
			final JButton button = new JButton("Throw");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					task.call();
				}
			});
			// The dialog is parented on the first frame the application created, so at least one
			// frame must exist; the modal setVisible call below blocks until the dialog closes,
			// and each button press throws on the event dispatch thread.
			final JDialog dialog = new JDialog(Frame.getFrames()[0]);
			dialog.getContentPane().add(button);
			dialog.pack();
			dialog.setModal(true);
			dialog.setVisible(true);
			break;
		case ASYNCH_EXEC:
			asynchronousTaskServices.execute(task);
			break;
		case ASYNCH_EXEC_QUIETLY:
			asynchronousTaskServices.executeQuietly(task);
			break;
		case ASYNCH_BLOCKING:
			try
			{
				// The task's failure is rethrown here on the event dispatch thread. In the two
				// waiting cases below the executor's worker reports it, so they only print it.
				asynchronousTaskServices.executeAndBlockUserInput(task);
			}
			catch (ExecutionException e)
			{
				// Throws the task's own throwable rather than its ExecutionException wrapper;
				// propagate passes runtime exceptions and errors through unchanged and wraps
				// checked ones in a RuntimeException.
				throw Throwables.propagate(e.getCause());
			}
			break;
		case ASYNCH_WAIT:
			try
			{
				asynchronousTaskServices.executeAndWait(task);
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			break;
		case ASYNCH_WAIT_QUIETLY:
			try
			{
				asynchronousTaskServices.executeAndWaitQuietly(task);
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			break;
		}
	}

	
	private static class MonitoredThrowable extends MonitoredCallable<Boolean> implements Runnable
	{
		private Throwable cause;
		public MonitoredThrowable(final Throwable cause)
		{
			super("Test Exception Handling");
			this.cause = cause;
		}
		
		@Override
		public Boolean call()
		{
			// Always throws, so call never returns and the Boolean type only satisfies
			// MonitoredCallable.
			throw Throwables.propagate(cause);
		}


		@Override
		public void run()
		{
			call();
		}
	}
}
