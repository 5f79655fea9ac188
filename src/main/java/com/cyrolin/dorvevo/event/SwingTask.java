/*
 * Extends SwingWorker with name, phase and detail texts, each published as a bound property keyed
 * by the class name plus a suffix.
 */
package com.cyrolin.dorvevo.event;

import javax.swing.SwingWorker;

/**
 * A SwingWorker that additionally reports a name, phase and detail as bound properties.
 */

public abstract class SwingTask<T, V> extends SwingWorker<T, V> {

    public final static String STATE = "state";

    /**
     * STATE and PROGRESS equal the property names SwingWorker fires itself, so listeners can match
     * every property against one set of constants.
     */
    public final static String PROGRESS = "progress";

    public final static String NAME = SwingTask.class.getName() + ".name";

    public final static String PHASE = SwingTask.class.getName() + ".phase";

    public final static String DETAIL = SwingTask.class.getName() + ".detail";

    private String name;

    private String phase;

    private String detail;

    public String getName() {
        return name;
    }

    public String getPhase() {
        return phase;
    }

    public String getDetail() {
        return detail;
    }

    protected void setName(String taskName) {
        String oldName = name;
        name = taskName;
        // PropertyChangeSupport skips firing when old and new are equal and non-null, so setting
        // the same name twice notifies once.
        getPropertyChangeSupport().firePropertyChange(NAME, oldName, name);
    }

    protected void setPhase(String taskPhase) {
        String oldPhase = phase;
        phase = taskPhase;
        getPropertyChangeSupport().firePropertyChange(PHASE, oldPhase, phase);
    }

    protected void setDetail(String taskDetail) {
        String oldDetail = detail;
        detail = taskDetail;
        getPropertyChangeSupport().firePropertyChange(DETAIL, oldDetail, detail);
    }

    /**
     * Maps a fraction to SwingWorker's 0 to 100 range: 0.456 floors to 45, -0.2 clamps to 0 and
     * 1.7 to 100, since SwingWorker rejects values outside that range.
     */
    protected void setProgress(double progress) {
        int ip = (int) Math.floor(progress * 100);
        ip = Math.max(0, ip);
        ip = Math.min(100, ip);
        super.setProgress(ip);
    }
}
