/*
 * Adds start, pause, resume, cancel and finish notifications to the progress callback, all
 * receiving a TaskProgressEvent.
 */
package com.cyrolin.dorvevo.event;

public interface TaskLifeCycleListener extends TaskProgressListener {

    public void taskStarted(TaskProgressEvent evt);

    public void taskPaused(TaskProgressEvent evt);

    public void taskResumed(TaskProgressEvent evt);

    public void taskCancelled(TaskProgressEvent evt);

    public void taskFinished(TaskProgressEvent evt);
}
