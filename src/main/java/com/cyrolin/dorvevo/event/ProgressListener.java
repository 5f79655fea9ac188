/*
 * Callback interface that receives each ProgressEvent through progressChanged.
 */
package com.cyrolin.dorvevo.event;

public interface ProgressListener {
    public void progressChanged(ProgressEvent evt);
}
