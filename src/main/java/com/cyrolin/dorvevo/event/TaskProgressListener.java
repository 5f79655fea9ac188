/*
 * Single callback for progress updates, widened by TaskLifeCycleListener.
 */
package com.cyrolin.dorvevo.event;

public interface TaskProgressListener {
    public void taskUpdated(TaskProgressEvent evt);
}
