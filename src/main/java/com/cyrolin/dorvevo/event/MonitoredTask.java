package com.cyrolin.dorvevo.event;

/**
 * An interface for this package that makes sure that all monitored task
 * work inside it. That is implementing this interface guarantees that a task
 * can be monitored by a TaskProgressDialog or any other class with that capacity.
 */
public interface MonitoredTask {
 
    /**
     * The listener type extends TaskProgressListener, so one registration can cover progress
     * updates as well.
     */
    public void addTaskLifeCycleListener(TaskLifeCycleListener listener);
    
    public void removeTaskLifeCycleListener(TaskLifeCycleListener listener);
}
