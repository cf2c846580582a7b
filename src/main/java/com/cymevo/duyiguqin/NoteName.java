package com.cymevo.duyiguqin;

/**
 * The seven note letters; a sharp is carried by Note.getSign().
 */
public enum NoteName {
    C("C"), D("D"), E("E"), F("F"), G("G"), A("A"), B("B");

    private final String scientific;

    NoteName(String scientific) {
        this.scientific = scientific;
    }

    public String getScientific() {
        return scientific;
    }
}
