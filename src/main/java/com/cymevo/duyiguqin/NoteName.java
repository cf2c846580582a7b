package com.cymevo.duyiguqin;

/**
 * The seven note letters, each with its fixed-do solfège name; a sharp is carried by
 * Note.getSign().
 */
public enum NoteName {
    C("C", "Do"), D("D", "Re"), E("E", "Mi"), F("F", "Fa"), G("G", "Sol"), A("A", "La"), B("B", "Si");

    private final String scientific;
    private final String sol;

    NoteName(String scientific, String sol) {
        this.scientific = scientific;
        this.sol = sol;
    }

    public String getScientific() {
        return scientific;
    }

    public String getSol() {
        return sol;
    }
}
