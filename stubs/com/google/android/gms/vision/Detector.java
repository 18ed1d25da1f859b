// Stand-in for Play services' vision Detector base: holds the processor its detections would go to.
package com.google.android.gms.vision;

public abstract class Detector<T> {
    /** Receives a detector's results. */
    public interface Processor<T> {
    }

    /** One frame's results (the stand-in detector produces none). */
    public static class Detections<T> {
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }
}
