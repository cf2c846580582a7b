package com.cymevo.duyiguqin;

/**
 * The note closest to a detected pitch and how far the pitch lies from it, in cents (negative:
 * flat).
 */
class PitchDifference {
    final Note closest;
    final double deviation;

    PitchDifference(Note closest, double deviation) {
        this.closest = closest;
        this.deviation = deviation;
    }
}
