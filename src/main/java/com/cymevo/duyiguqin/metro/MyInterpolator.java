/*
 * Arcsine curve from 0 to 1, slowest mid-way; v = 0.25 gives 1/3.
 */
package com.cymevo.duyiguqin.metro;

import android.animation.TimeInterpolator;

public class MyInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float v) {
        // f(v) = 0.5 + asin(2v - 1) / π
        return (float) (0.5 + (Math.asin(2 * v - 1) / Math.PI));
    }
}
