package com.cyrolin.dorvevo.wizards;

import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows progress for one monitored task. Listener callbacks can arrive on the task's own thread,
 * so every UI change is posted to the event dispatch thread with invokeLater.
 */
public class WizardProgressPanel extends WizardPanel implements TaskLifeCycleListener {

		private static final long serialVersionUID = 4114189154862458431L;
		private final boolean  reportPercentage;
		private JLabel         taskDescription;
		private JLabel         progressLabel    = new JLabel("", JLabel.LEFT);
		private JProgressBar   progressBar      = new JProgressBar();
		private JLabel         progressReporter = new JLabel("", JLabel.RIGHT);
		private MonitoredFutureTask<?> future;
		
	/**
	 * Builds WizardProgressPanel.  This version doesn't show a progress percentage.
	 * 
	 * @param title
	 * @param description
	 * @param footerText
	 */
	public WizardProgressPanel(String title, String description, String footerText) {
		// Defaults to showing "current / max" counts rather than a percentage.
		this(title, description, footerText, false);
	}
	
	/**
	 * Builds WizardProgressPanel.  Allows caller to specify if progress percentage is to be displayed.
	 * 
	 * @param title
	 * @param description
	 * @param footer
	 * @param reportPercentage
	 */
	public WizardProgressPanel(String title, String description, String footer, boolean reportPercentage) {
		super(title, footer);
		this.reportPercentage = reportPercentage;
		// This runs after super() returns, so the field initializers for the labels and the bar
		// have already run by this point.
		super.setBodyComponent(createBodyComponent(description));
	}

	/**
	 * Adds callable task to panel.  Returns reference to the future task that 
	 * will run the callable task.
	 * 
	 * @param <T> Datatype returned by the callable task to be executed.
	 * 
	 * @param task Callable task to be executed.
	 * 
	 * @return Future that will execute the specified callable task.
	 */
	public <T> MonitoredFutureTask<T> setTask(MonitoredCallable<T> task) {

		// Replaces any task set earlier. The task reports its life cycle and progress to this
		// panel, which drives the label and bar below.
		this.future = new MonitoredFutureTask<T>(task, false);
		this.future.addTaskLifeCycleListener(this);
		
		return (MonitoredFutureTask<T>)(this.future);
		
	}
	
	/**
	 * Executes task on a new thread if any is assigned to this panel.  Does nothing
	 * if no task is assigned.
	 * 
	 */
	public void executeTask() {
		// The task runs on its own thread, not the event dispatch thread, which is why the
		// callbacks below use invokeLater.
		if (this.future != null)
			new Thread(this.future).start();
	}

	private JPanel createBodyComponent(String description) {

		this.taskDescription = createBodyLabel(description);
		JPanel body = new JPanel();
		final GridBagConstraints gbc = new GridBagConstraints();
		
		body.setLayout(new GridBagLayout());
		gbc.weightx = 1;
		gbc.fill    = GridBagConstraints.HORIZONTAL;
		body.add(this.taskDescription, gbc);
		
		gbc.gridy   = 1;
		// The 20-pixel top inset separates the progress rows from the description above.
		gbc.insets  = new Insets(20,10,0,10);
		body.add(this.progressLabel, gbc);
		
		gbc.gridy   = 2;
		gbc.insets  = new Insets(0,10,0,10);
		body.add(this.progressBar, gbc);
		
		gbc.gridy   = 3;
		body.add(this.progressReporter, gbc);
		
		// An empty panel in the last row takes all spare vertical space, keeping the rows above at
		// the top.
		gbc.gridy   = 4;
		gbc.fill    = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		body.add(new JPanel(), gbc);
		
		return body;
	}

	@Override
	public void taskCancelled(TaskProgressEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressLabel.setText("Cancelled");
			}
		});
	}

	@Override
	public void taskFinished(TaskProgressEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressLabel.setText("Finished");
				// A range of 0..1 with value 1 always shows a full bar, whatever min and max the
				// last update set.
				progressBar.setIndeterminate(false);
				progressBar.setMinimum(0);
				progressBar.setMaximum(1);
				progressBar.setValue(1);
			}
		});
	}

	@Override
	public void taskPaused(TaskProgressEvent event) {
	}

	@Override
	public void taskResumed(TaskProgressEvent event) {
	}

	@Override
	public void taskStarted(TaskProgressEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressLabel.setText(event.getStageLabel());
			}
		});
	}

	/**
	 * NumberFormat is not thread-safe. It is only used inside invokeLater runnables, so it only
	 * runs on the event dispatch thread.
	 */
	private static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();
	@Override
	public void taskUpdated(TaskProgressEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressLabel.setText(event.getStageLabel());
				// A max of 0 means the total is unknown. The bar animates as indeterminate and the
				// reporter text keeps its last value.
				if (event.getMaxProgress() != 0) {
					int min     = event.getMinProgress();
					int current = event.getCurrentProgress();
					int max     = event.getMaxProgress();
					
					progressBar.setIndeterminate(false);
					progressBar.setMinimum(min);
					// Maximum first, so the value isn't clamped to the old range
					progressBar.setMaximum(max);
					progressBar.setValue(current);
					
					// For example, current 30 and max 120 gives 0.25, shown as "25%" in an English
					// locale. Min is ignored in both texts.
					if (reportPercentage)
						progressReporter.setText(PERCENT_FORMAT.format((double)current / (double)max));
					else
						progressReporter.setText(String.format("%d / %d", current, max));
				}
				else {
					progressBar.setIndeterminate(true);
				}
			}
		});
	}

}
