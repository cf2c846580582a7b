/*
 * Describes a note by its name, octave number and sign string.
 */
package com.cymevo.duyiguqin;

public interface Note {

    NoteName getName();

    int getOctave();

    String getSign();
}
