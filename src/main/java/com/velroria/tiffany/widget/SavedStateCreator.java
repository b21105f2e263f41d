/*
 * Acts as a Parcelable creator that builds each TFAbsSwitch.SavedState through its Parcel
 * constructor and sizes typed arrays for it; it keeps no state of its own.
 */
package com.velroria.tiffany.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TFAbsSwitch.SavedState from a Parcel.
 */
class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new TFAbsSwitch.SavedState(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new TFAbsSwitch.SavedState[size];
    }
}
