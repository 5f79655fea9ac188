package com.cyrolin.dorvevo.event;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A task that can be monitored by a Services class. Use this class if you want to submit a
 * task to the services.
 */
public class MonitoredFutureTask<V> extends FutureTask<V> implements MonitoredTask {

    private final MonitoredCallable<V> monitored;
    private final boolean executeQuietly;
    /**
     * One support object per task, so listeners are not shared between tasks.
     */
    private TaskLifeCycleSupport tls = new TaskLifeCycleSupport(this);

    public MonitoredFutureTask(MonitoredCallable<V> callable, boolean hidden) {
        super(callable);
        monitored = callable;
        executeQuietly = hidden;
    }

    /**
     * Same as FutureTask.get(): anything thrown by the task, checked or not, arrives
     * wrapped in an ExecutionException, which the waiting wizards handle.
     * If the task was canceled a CancellationException is thrown.
     */
    @Override
    public V get() throws InterruptedException, ExecutionException {
        V result = null;
        try {
            result = super.get();
        } catch (ExecutionException ee) {
            unwrap(ee);
        }
        return result;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        V result = null;
        try {
            result = super.get(timeout, unit);
        } catch (ExecutionException ee) {
            unwrap(ee);
        }
        return result;
    }

    /**
     * Every cause is rethrown inside the original ExecutionException.
     */
    private void unwrap(ExecutionException ee) throws ExecutionException {
        throw ee;
    }

    @Override
    public void run() {
        // The started event fires on the running thread before super.run(). It fires even if the
        // task was already cancelled, since FutureTask.run then just returns.
        tls.fireTaskStartedEvent(monitored.getTaskLabel(), "Starting");
        super.run();
    }

    public MonitoredCallable<V> getMonitoredCallable() {
        return monitored;
    }

    public boolean executeQuietly() {
        return executeQuietly;
    }

    /**
     * A single registration receives both the life cycle events and the callable's progress
     * updates.
     */
    public void addTaskLifeCycleListener(TaskLifeCycleListener listener) {
        tls.addTaskLifeCycleListener(listener);
        monitored.addTaskProgressListener(listener);
    }

    public void removeTaskLifeCycleListener(TaskLifeCycleListener listener) {
        tls.removeTaskLifeCycleListener(listener);
        monitored.removeTaskProgressListener(listener);
    }

    @Override
    protected void done() {
        // done() runs once, on whichever thread completed or cancelled the task. A task that threw
        // also counts as finished here.
        if (isCancelled()) {
            tls.fireTaskCancelled(monitored.getTaskLabel(), "Cancelled");
        } else tls.fireTaskFinished(monitored.getTaskLabel(), "Finished");
    }
}
