/*
 * Holds the currently selected sound number in a LiveData that fragments sharing the
 * activity-scoped instance can observe. The constructor queues an initial value of 1 with
 * postValue, and setSoundNum replaces the value only once one is present.
 */
package com.cymevo.duyiguqin.metro;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MyViewModel extends ViewModel {

    public final MutableLiveData<SoundNum> mSoundNumLiveData = new MutableLiveData<>();

    public MyViewModel() {
        mSoundNumLiveData.postValue(new SoundNum(1));
    }

    /**
     * setValue must run on the main thread. If the initial posted value has not been delivered
     * yet, getValue is null and the new selection is dropped.
     */
    public void setSoundNum(SoundNum soundNum) {
        if (mSoundNumLiveData.getValue() != null) {
            mSoundNumLiveData.setValue(soundNum);
        }
    }

    public int getSoundNum(SoundNum soundNum) {
        return mSoundNumLiveData.getValue().getSoundNum();
    }

    public LiveData<SoundNum> getSelectMusic(){
        return mSoundNumLiveData;
    }
}
