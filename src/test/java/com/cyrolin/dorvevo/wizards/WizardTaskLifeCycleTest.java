/*
 * Runs a callable that reports progress once and then throws, through a WizardProgressPanel that
 * stands alone with no wizard window. The test thread first blocks on the future to receive the
 * exception. It then flushes the event queue again and again until a label reads Finished, showing
 * that the end notice reaches the panel even when the task fails.
 */
package com.cyrolin.dorvevo.wizards;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;

import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A wizard's progress panel hears its task start and end, and a task failing with an unchecked
 * exception reaches the waiting descriptor as the ExecutionException it handles.
 */
public class WizardTaskLifeCycleTest {

    @Test
    public void progressPanelHearsTheEndOfAFailingTaskWhoseFailureArrivesWrapped() throws Exception {
        WizardProgressPanel panel = new WizardProgressPanel("Working", "", "");
        final IllegalStateException failure = new IllegalStateException("broken");
        MonitoredFutureTask<Boolean> future = panel.setTask(new MonitoredCallable<Boolean>("Failing") {
            public Boolean call() {
                // One update is sent before failing, so the panel hears a start and an update
                // before the end.
                fireTaskUpdated("Halfway", null, 0, 1, 2);
                throw failure;
            }
        });
        panel.executeTask();
        try {
            future.get();
            fail("The failure was lost");
        } catch (ExecutionException expected) {
            // assertSame requires the cause to be the very exception thrown, not a copy of it.
            assertSame(failure, expected.getCause());
        }
        boolean finished = false;
        // Up to 100 rounds of 20 ms. Each empty invokeAndWait lets the event-thread updates queued
        // before it run first, then the labels are scanned.
        for (int i = 0; i < 100 && !finished; i++) {
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
            for (JLabel label : EditorWindowFixture.findAll(panel, JLabel.class)) {
                finished |= "Finished".equals(label.getText());
            }
            Thread.sleep(20);
        }
        assertTrue(finished);
    }
}
