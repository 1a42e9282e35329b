/*
 * Returns true on every 100th tick and then stores the rate as 100000 over the elapsed
 * milliseconds; 100 frames in 2000 ms gives 50.
 */
package com.calculator.ui;

class FpsCounter {
    private int countdown;
    private long lastTimeMillis;
    private int framesPerSecond;

    boolean tick() {
        if (--countdown <= 0) {
            countdown = 100;

            long timeMillis = System.currentTimeMillis();
            framesPerSecond = Math.round(100000.0F / (timeMillis - lastTimeMillis));
            lastTimeMillis = timeMillis;

            return true;
        }

        return false;
    }
}
