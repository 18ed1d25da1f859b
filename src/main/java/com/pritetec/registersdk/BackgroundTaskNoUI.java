/*
 * Each execute call runs doInBackground on a new thread, in its own thread group with a requested
 * 32 KB stack, and returns without waiting for it.
 */
package com.pritetec.registersdk;

abstract public class BackgroundTaskNoUI {

    private void startBackground() {
        ThreadGroup mygroup = new ThreadGroup("BackgroundTaskNoUI");
        Thread backgroundThread = new Thread(mygroup, this::doInBackground, "BackGroundWorker", 32 * 1024);
        backgroundThread.start();
    }

    protected abstract void doInBackground();

    public void execute() {
        startBackground();
    }
}
