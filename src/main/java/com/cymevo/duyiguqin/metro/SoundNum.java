/*
 * Mutable Serializable holder for one int sound number, carried through MyViewModel's LiveData and
 * changed in place by ThirdFragment.
 */
package com.cymevo.duyiguqin.metro;

import java.io.Serializable;

class SoundNum implements Serializable {
    public int soundNum;

    public SoundNum(int soundNum) {
        this.soundNum = soundNum;
    }

    public int getSoundNum() {
        return soundNum;
    }

    public void setSoundNum(int soundNum) {
        this.soundNum = soundNum;
    }
}
