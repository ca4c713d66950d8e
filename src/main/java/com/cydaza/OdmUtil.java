/*
 * Blocks the caller for ms milliseconds; an interrupt ends the wait early and sets the thread's
 * interrupt flag again.
 */
package com.cydaza;

/**
 * Small helpers shared by the device classes.
 */
public class OdmUtil {

    /**
     * Sleeps the calling thread for the given number of milliseconds.
     */
    public static void delayms(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
