/*
 * Keeps the life-cycle listeners for one source object and fans each kind of event out to them.
 * Each fire method builds a single TaskProgressEvent with that source and hands the same instance
 * to every listener in registration order. Only the updated event carries an extra label and a
 * progress range; the others carry just task and stage labels.
 */
package com.cyrolin.dorvevo.event;

import java.util.LinkedList;
import java.util.List;

/**
 * A class for dispatching task life cycle events.
 */
public class TaskLifeCycleSupport {

    private final Object supported;
    /**
     * Listeners must not add or remove listeners from inside a callback, because the fire loops
     * iterate this list directly and its iterator then throws ConcurrentModificationException.
     */
    private List<TaskLifeCycleListener> listeners = new LinkedList<>();

    public TaskLifeCycleSupport(Object supportedObject) {
        supported = supportedObject;
    }

    public void addTaskLifeCycleListener(TaskLifeCycleListener listener) {
        // contains compares with equals, so a listener registered twice is kept once and notified
        // once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeTaskLifeCycleListener(TaskLifeCycleListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    public void fireTaskStartedEvent(String taskLabel, String stageLabel) {
        TaskProgressEvent evt = new TaskProgressEvent(supported, taskLabel, stageLabel);
        // An exception thrown by a listener leaves this loop, and the listeners after it are not
        // notified.
        for (TaskLifeCycleListener listener : listeners)
            listener.taskStarted(evt);
    }

    public void fireTaskUpdatedEvent(String taskLabel, String stageLabel, String extraLabel,
            int minProgress, int currentProgress, int maxProgress) {
        TaskProgressEvent evt = new TaskProgressEvent(supported, taskLabel, stageLabel, extraLabel,
                minProgress, currentProgress, maxProgress);
        for (TaskLifeCycleListener listener : listeners)
            listener.taskUpdated(evt);
    }

    public void fireTaskPaused(String taskLabel, String stageLabel) {
        TaskProgressEvent evt = new TaskProgressEvent(supported, taskLabel, stageLabel);
        for (TaskLifeCycleListener listener : listeners)
            listener.taskPaused(evt);
    }

    public void fireTaskResumed(String taskLabel, String stageLabel) {
        TaskProgressEvent evt = new TaskProgressEvent(supported, taskLabel, stageLabel);
        for (TaskLifeCycleListener listener : listeners)
            listener.taskResumed(evt);
    }

    public void fireTaskCancelled(String taskLabel, String stageLabel) {
        TaskProgressEvent evt = new TaskProgressEvent(supported, taskLabel, stageLabel);
        for (TaskLifeCycleListener listener : listeners)
            listener.taskCancelled(evt);
    }

    public void fireTaskFinished(String taskLabel, String stageLabel) {
        TaskProgressEvent evt = new TaskProgressEvent(supported, taskLabel, stageLabel);
        for (TaskLifeCycleListener listener : listeners)
            listener.taskFinished(evt);
    }
}
