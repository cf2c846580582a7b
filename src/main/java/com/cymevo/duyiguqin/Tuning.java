/*
 * Supplies a tuning's notes and finds one of them by name.
 */
package com.cymevo.duyiguqin;

public interface Tuning {
    Note[] getNotes();
    Note findNote(String name);
}
