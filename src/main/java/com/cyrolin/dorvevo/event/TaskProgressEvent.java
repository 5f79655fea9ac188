/*
 * Immutable progress report: a task name, optional stage and extra labels, and a min, current and
 * max progress triple. The shorter constructors delegate to the full one, filling missing labels
 * with null and missing progress values with 0.
 */
package com.cyrolin.dorvevo.event;

import java.util.EventObject;

public class TaskProgressEvent extends EventObject {

    private static final long serialVersionUID = -1805019526370988089L;

    /**
     * The constructors' taskName parameter fills taskLabel, which getTaskName returns.
     */
    private final String taskLabel, stageLabel, extraLabel;

    /**
     * Nothing checks how the three values relate. A fraction is (current - min) / (max - min),
     * e.g. 5 in 0 to 20 gives 0.25, but the label-only constructors produce 0, 0, 0, where max
     * equals min.
     */
    private final int minProgress, currentProgress, maxProgress;

    public TaskProgressEvent(Object source, String taskName, String stageLabel, String extraLabel,
            int minProgress, int currentProgress, int maxProgress) {
        super(source);
        taskLabel = taskName;
        this.stageLabel = stageLabel;
        this.extraLabel = extraLabel;
        this.minProgress = minProgress;
        this.currentProgress = currentProgress;
        this.maxProgress = maxProgress;
    }

    public TaskProgressEvent(Object source, String taskName) {
        this(source, taskName, null, null, 0, 0, 0);
    }

    public TaskProgressEvent(Object source, String taskName, String stageLabel) {
        this(source, taskName, stageLabel, null, 0, 0, 0);
    }

    public TaskProgressEvent(Object source, String taskName, int minProgress, int currentProgress,
            int maxProgress) {
        this(source, taskName, null, null, minProgress, currentProgress, maxProgress);
    }

    public String getTaskName() {
        return taskLabel;
    }

    public String getStageLabel() {
        return stageLabel;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public int getMinProgress() {
        return minProgress;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }
}
