/*
 * Base for a Callable that reports its progress. Each instance owns a TaskProgressSupport that
 * holds its listeners, and fireTaskUpdated stamps every event it sends with the task label fixed
 * at construction.
 */
package com.cyrolin.dorvevo.event;

import java.util.concurrent.Callable;

/**
 * The job to monitor. Subclasses report their progress to registered
 * task progress listeners through fireTaskUpdated.
 */
public abstract class MonitoredCallable<V> implements Callable<V> {

    private final String taskLabel;
    /**
     * The support is given this callable as its event source, so listeners see the callable itself
     * as the origin of each update.
     */
    private final TaskProgressSupport tps = new TaskProgressSupport(this);

    protected MonitoredCallable(String taskName) {
        // A null label is rejected up front because every progress event carries it.
        if (taskName == null) throw new NullPointerException("The taskName argument can not be null.");
        taskLabel = taskName;
    }

    public String getTaskLabel() {
        return taskLabel;
    }

    public void addTaskProgressListener(TaskProgressListener listener) {
        tps.addProgressListener(listener);
    }

    public void removeTaskProgressListener(TaskProgressListener listener) {
        tps.removeProgressListener(listener);
    }

    public void fireTaskUpdated(String stageLabel, String extraLabel,
            int minProgress, int currentProgress, int maxProgress) {

        tps.fireTaskUpdated(taskLabel, stageLabel, extraLabel, minProgress, currentProgress, maxProgress);
    }
}
