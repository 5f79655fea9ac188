/*
 * Empty implementation of every listener callback, so a subclass overrides only the events it
 * needs, such as taskFinished.
 */
package com.cyrolin.dorvevo.event;

public class TaskLifeCycleAdapter implements TaskLifeCycleListener {

    public void taskUpdated(TaskProgressEvent evt) {
    }

    public void taskStarted(TaskProgressEvent evt) {
    }

    public void taskPaused(TaskProgressEvent evt) {
    }

    public void taskResumed(TaskProgressEvent evt) {
    }

    public void taskCancelled(TaskProgressEvent evt) {
    }

    public void taskFinished(TaskProgressEvent evt) {
    }
}
