package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.event.MonitoredTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progression dialog that updates itself
 * with informative displays on the status and progress
 * of a given task.
 *
 */
public class TaskProgressDialog extends JDialog implements
        TaskLifeCycleListener {

    // Generated serial version ID.
    private static final long serialVersionUID = -6954159751672510987L;

    // Display label for task name.
    private JLabel taskNameLabel = new JLabel();

    // Display label for the main task progress 'stage' label.
    private JLabel taskProgressLabel = new JLabel();

    // Display label for the secondary task progress indicator.
    private JLabel taskProgressIndicator = new JLabel();

    // Progress bar for display progress details.
    private JProgressBar taskProgressBar = new JProgressBar();

    /**
     * Creates an instance that listens to the lifecycle
     * of the passed monitored task.
     * @param owner The parent frame of this dialog.
     * @param task The task that this dialog monitors, can not
     *      be <code>null</code>.
     */
    public TaskProgressDialog(Frame owner, MonitoredTask task) {

        super(owner);
        // Only the task itself can close the dialog.
        super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Set minimum dimensions (so string data
        // can be updated without fear of resizing).
        super.setMinimumSize(new Dimension(400, 150));

        // Center relative to it's parent.
        setLocationRelativeTo(owner);

        // Make sure the given task is not null.
        if (task == null) {
            throw new NullPointerException("The task argument can not be null.");
        }

        // Listen for progress updates.
        task.addTaskLifeCycleListener(this);

        // Make task name bold and large-ish.
        taskNameLabel.setFont(
                taskNameLabel.getFont().deriveFont(Font.BOLD, 16f));
        // Put line on bottom of task name label.
        taskNameLabel.setBorder(
                new SimpleLineBorder(0, 0, 1, 0, Color.LIGHT_GRAY));

        Container contentPane = super.getContentPane();

        // Manual layout for ultimate adjustments.
        contentPane.setLayout(new GridBagLayout());
        // One constraints object is reused for every row. Fields that are not reassigned carry
        // over, so weightx 1 and HORIZONTAL fill also apply to rows two and three.
        GridBagConstraints gbc = new GridBagConstraints();

        // Row one:
        // Task name label.
        gbc.gridy = 1;

        // Fill horizontal space.
        gbc.weightx = 1d;

        // Fill empty space on the edges.
        gbc.insets = new Insets(2, 2, 0, 2);

        // Fill horizontal.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Row numbers start at 1; only the relative order of the gridy values matters.
        contentPane.add(taskNameLabel, gbc);

        // Row two:
        // Primary progress label.
        gbc.gridy = 2;

        // Fill empty space on edges (with larger edge on top).
        gbc.insets = new Insets(8, 4, 0, 4);
        contentPane.add(taskProgressLabel, gbc);

        // Row three:
        // Progress bar.
        gbc.gridy = 3;

        // Fill empty space on edges.
        gbc.insets = new Insets(2, 4, 0, 4);
        contentPane.add(taskProgressBar, gbc);

        // Row four:
        // Progress indicator (text that is placed bellow the bar, like: '50%').
        gbc.gridy = 4;

        // Fill empty space on edges.
        gbc.insets = new Insets(2, 4, 2, 4);

        // Do not fill, but move to the east.
        gbc.fill = GridBagConstraints.NONE;
        // With fill NONE the label keeps its preferred width, so the EAST anchor can push it to
        // the right edge.
        gbc.anchor = GridBagConstraints.EAST;
        contentPane.add(taskProgressIndicator, gbc);

        // Row five:
        // Spring filler panel to move other components up.
        gbc.gridy = 5;

        // Grow the panel to fill the rest of the dialog.
        gbc.fill = GridBagConstraints.BOTH;
        // Only the filler has vertical weight, so all extra height goes to it and the rows above
        // stay at the top. The EAST anchor carried over from row four has no effect because the
        // filler fills both ways.
        gbc.weighty = 1d;
        contentPane.add(new JPanel(), gbc);
    }

    /*
     * (non-Javadoc)
     * @see com.cyrolin.dorvevo.event.TaskLifeCycleListener#taskCancelled(com.cyrolin.dorvevo.event.TaskProgressEvent)
     */
    @Override
    public void taskCancelled(TaskProgressEvent event) {

        // If the task is cancelled, this dialog should be as well.
        dispose();
    }

    /*
     * (non-Javadoc)
     * @see com.cyrolin.dorvevo.event.TaskLifeCycleListener#taskFinished(com.cyrolin.dorvevo.event.TaskProgressEvent)
     */
    @Override
    public void taskFinished(TaskProgressEvent event) {

        // If the task is finished, this dialog should be as well.
        dispose();
    }

    /*
     * (non-Javadoc)
     * @see com.cyrolin.dorvevo.event.TaskLifeCycleListener#taskPaused(com.cyrolin.dorvevo.event.TaskProgressEvent)
     */
    @Override
    public void taskPaused(TaskProgressEvent event) {
        // Does nothing.
    }

    /*
     * (non-Javadoc)
     * @see com.cyrolin.dorvevo.event.TaskLifeCycleListener#taskResumed(com.cyrolin.dorvevo.event.TaskProgressEvent)
     */
    @Override
    public void taskResumed(TaskProgressEvent event) {
        // Does nothing.
    }

    /*
     * (non-Javadoc)
     * @see com.cyrolin.dorvevo.event.TaskLifeCycleListener#taskStarted(com.cyrolin.dorvevo.event.TaskProgressEvent)
     */
    @Override
    public void taskStarted(TaskProgressEvent event) {

        // Display changes are queued on the event dispatch thread because lifecycle events may
        // arrive from the task's own thread.
        SwingUtilities.invokeLater(new DisplayUpdater(event));
    }

    /*
     * (non-Javadoc)
     * @see com.cyrolin.dorvevo.event.TaskLifeCycleListener#taskUpdated(com.cyrolin.dorvevo.event.TaskProgressEvent)
     */
    @Override
    public void taskUpdated(TaskProgressEvent event) {

        //  Schedule the task to run in the EDT.
        SwingUtilities.invokeLater(new DisplayUpdater(event));
    }

    /**
     * This runnable updates the ProgressDialog GUI with the
     * passed TaskProgressEvent data to show the user the status
     * of the running task.
     */
    private class DisplayUpdater implements Runnable {

        // The event that the user of this class shall invoke.
        private TaskProgressEvent event;

        /**
         * Creates an instance from the given event.
         * @param event Must not be <code>null</code>.
         */
        public DisplayUpdater(TaskProgressEvent event) {
            // Checked only when assertions are enabled; otherwise a null event fails later inside
            // run() on the event dispatch thread.
            assert event != null;

            this.event = event;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {

            // Update the task name.
            taskNameLabel.setText(event.getTaskName());

            // Update the primary stage progress label.
            taskProgressLabel.setText(event.getStageLabel());

            // The maximum progress can be zero, which indicates that
            // the task is running but it is not known how long it will
            // take to finish.
            if (event.getMaxProgress() != 0) {
                int min = event.getMinProgress();
                int current = event.getCurrentProgress();
                int max = event.getMaxProgress();

                // Set the progress bar to represent the progress.
                taskProgressBar.setIndeterminate(false);
                taskProgressBar.setMinimum(min);
                taskProgressBar.setValue(current);
                taskProgressBar.setMaximum(max);

                // Update the secondary stage progress indicator.
                taskProgressIndicator.setText(event.getExtraLabel());
            }
            else {
                // With an unknown length only the bar changes. Its old range and value, and the
                // extra label, keep whatever the last determinate update set.
                taskProgressBar.setIndeterminate(true);
            }
        }


    } // END class DisplayUpdater
}
