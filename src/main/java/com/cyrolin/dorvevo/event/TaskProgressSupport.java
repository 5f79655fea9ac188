/*
 * Holds the progress listeners for one source object and, for each fireTaskUpdated call, sends the
 * same TaskProgressEvent to every listener in registration order.
 */
package com.cyrolin.dorvevo.event;

import java.util.LinkedList;
import java.util.List;

public class TaskProgressSupport {

    /**
     * Each event is built with this object as its source, e.g. the MonitoredCallable that owns the
     * support.
     */
    private Object supported = null;

    private List<TaskProgressListener> listeners = new LinkedList<>();

    public TaskProgressSupport(Object supportedObject) {
        supported = supportedObject;
    }

    public void addProgressListener(TaskProgressListener listener) {
        // Duplicates by equals are ignored, so a listener added twice is notified once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeProgressListener(TaskProgressListener listener) {
        listeners.remove(listener);
    }

    public void fireTaskUpdated(String taskName, String stageLabel, String extraLabel,
            int minProgress, int currentProgress, int maxProgress) {
        TaskProgressEvent evt = new TaskProgressEvent(supported, taskName, stageLabel, extraLabel,
                minProgress, currentProgress, maxProgress);
        for (TaskProgressListener listener : listeners)
            listener.taskUpdated(evt);
    }
}
