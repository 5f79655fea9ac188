/*
 * Immutable event that pairs the object raising it with a task label.
 */
package com.cyrolin.dorvevo.event;

import java.util.EventObject;

public class TaskLifeCycleEvent extends EventObject {

    private static final long serialVersionUID = 8656089876605624350L;

    private final String taskLabel;

    public TaskLifeCycleEvent(Object source, String label) {
        super(source);
        taskLabel = label;
    }

    public String getTaskLabel() {
        return taskLabel;
    }
}
