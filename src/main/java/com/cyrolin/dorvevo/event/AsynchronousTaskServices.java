package com.cyrolin.dorvevo.event;

import com.google.common.base.Throwables;
import com.cyrolin.dorvevo.dialog.TaskProgressDialog;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * A service for concurrently operations in a single threaded environment. Different types of
 * execution methods are supported along with the ability to fire task progress events.
 *
 */
public class AsynchronousTaskServices {

    private DialogServices dServices;
    private ThreadPoolExecutor executor;

    public AsynchronousTaskServices(DialogServices dialogServices) {
        dServices = dialogServices;
        executor = new ServicesExecutor(dialogServices);
    }

    /**
     * Stop the services. If waitForRunningTasks is specified then already submitted tasks
     * are still run, otherwise running tasks are interrupted and queued tasks are dropped.
     */
    public void stopServices(boolean waitForRunningTasks) {
        if (waitForRunningTasks) {
            executor.shutdown();
        } else executor.shutdownNow();
    }

    /**
     * Shows a progress dialog while the callable runs.
     */
    public <T> void execute(MonitoredCallable<T> command) {
        execute(command, false);
    }

    /**
     * Creates a quiet task but does not submit it, so listeners can be attached before passing it
     * to execute(MonitoredFutureTask).
     */
    public <T> MonitoredFutureTask<T> prepare(MonitoredCallable<T> callable) {
        return new MonitoredFutureTask<>(callable, true);
    }

    public <T> void executeQuietly(MonitoredCallable<T> command) {
        execute(command, true);
    }

    public <T> void execute(MonitoredFutureTask<T> future) {
        executeFutureTask(future);
    }

    private <T> void execute(MonitoredCallable<T> command, boolean hidden) {
        MonitoredFutureTask<T> future = new MonitoredFutureTask<>(command, hidden);
        executeFutureTask(future);
    }

    private <T> void executeFutureTask(MonitoredFutureTask<T> task) {
        executor.execute(task);
    }

    /**
     * Runs the task and blocks until it has finished executing or was canceled. Anything thrown
     * by the task arrives wrapped in an ExecutionException; if the task was canceled while waiting
     * a CancellationException is thrown.
     */
    public <T> T executeAndWait(MonitoredCallable<T> callable) throws ExecutionException {
        return executeAndWait(callable, false);
    }

    public <T> T executeAndWaitQuietly(MonitoredCallable<T> callable) throws ExecutionException {
        return executeAndWait(callable, true);
    }

    /**
     * A non-quiet task's dialog is shown through invokeLater, so it cannot appear while the caller
     * is blocking the Swing event thread.
     */
    public <T> T executeAndWait(MonitoredCallable<T> callable, boolean hidden) throws ExecutionException {
        T result = null;
        MonitoredFutureTask<T> future = new MonitoredFutureTask<>(callable, hidden);
        executor.execute(future);
        boolean finished = false;
        // keep waiting through interrupts until the result has been fetched or the task was canceled
        while (!finished && !future.isCancelled()) {
            try {
                result = future.get();
                finished = true;
            } catch (InterruptedException ie) {
            }
        }
        return result;
    }

    /**
     * Runs the task and blocks all user input for its duration.
     */
    public <T> T executeAndBlockUserInput(MonitoredCallable<T> command) throws ExecutionException {
        // The task runs on its own thread, outside the executor, so it does not wait behind queued
        // tasks and beforeExecute shows no second dialog.
        T result = null;
        MonitoredFutureTask<T> future = new MonitoredFutureTask<>(command, true);
        Thread t = new Thread(future);
        TaskProgressDialog dialog = dServices.getTaskProgressDialog(future);
        // A modal setVisible blocks until the dialog closes, so the thread has to be started
        // first, or the task would never run.
        dialog.setModal(true);
        dialog.pack();
        t.start();
        dialog.setVisible(true);
        try {
            result = future.get();
        } catch (InterruptedException e) {
        }
        return result;
    }

    private class ServicesExecutor extends ThreadPoolExecutor {

        private final static int EXECUTABLE_TASKS = 1;

        private final DialogServices services;

        public ServicesExecutor(DialogServices services) {
            // Core and maximum size are both one and the queue is unbounded, so the keep-alive
            // time has no effect.
            super(EXECUTABLE_TASKS, EXECUTABLE_TASKS, 0, TimeUnit.SECONDS, new LinkedBlockingQueue());
            this.services = services;
        }

        @Override
        public void beforeExecute(Thread t, Runnable command) {
            // Every path that submits to this executor passes a MonitoredFutureTask.
            final MonitoredFutureTask<?> task = (MonitoredFutureTask) command;
            if (!task.executeQuietly()) {
                final TaskProgressDialog dialog = services.getTaskProgressDialog(task);
                if (dialog != null)
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dialog.setModal(false);
                            dialog.pack();
                            dialog.setVisible(true);
                        }
                    });
            }
            super.beforeExecute(t, command);
        }

        @Override
        public void afterExecute(Runnable command, Throwable t) {
            if (command instanceof MonitoredFutureTask) {
                final MonitoredFutureTask<?> task = (MonitoredFutureTask) command;
                try {
                    // afterExecute runs after run() has returned, so get() does not wait here.
                    task.get();
                } catch (InterruptedException ie) {
                } catch (ExecutionException ee) {
                    // An unchecked failure goes on to the worker's uncaught-exception handler.
                    Throwables.propagateIfPossible(ee.getCause());
                }
            }
        }
    }
}
