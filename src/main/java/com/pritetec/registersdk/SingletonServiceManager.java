/*
 * Holds one lazily created instance and a static flag that USBActivity reads before it starts the
 * device service.
 */
package com.pritetec.registersdk;

public class SingletonServiceManager {

    private SingletonServiceManager() { }

    private static SingletonServiceManager instance;

    public static boolean isMyServiceRunning=false;

    public static void initInstance() {
        if (instance == null) {
            instance = new SingletonServiceManager();
        }
    }

    /**
     * Returns null until initInstance has run.
     */
    public static SingletonServiceManager getInstance() {
        return instance;
    }

}
