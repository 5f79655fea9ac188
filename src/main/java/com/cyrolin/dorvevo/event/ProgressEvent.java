/*
 * Immutable progress snapshot: a state text and its detail, plus a task count and a current count,
 * e.g. 3 of 10.
 */
package com.cyrolin.dorvevo.event;

import java.util.EventObject;

public class ProgressEvent extends EventObject {

    private final String state, stateDetail;
    private final int tasks, current;

    public ProgressEvent(Object source, String state, String detail, int taskCount, int completedTasks) {
        super(source);
        this.state = state;
        stateDetail = detail;
        // taskCount becomes getTasks and completedTasks becomes getCurrent; nothing keeps current
        // within tasks.
        tasks = taskCount;
        current = completedTasks;
    }

    public String getState() {
        return state;
    }

    public String getStateDetail() {
        return stateDetail;
    }

    public int getTasks() {
        return tasks;
    }

    public int getCurrent() {
        return current;
    }
}
