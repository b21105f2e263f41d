/*
 * Keeps the on/off flag and an optional change listener for switch views, and saves and restores
 * the flag across view state saves. Subclasses read and write the protected fields directly; setOn
 * is the path that notifies the listener, and restoring state goes through setOn, so a subclass
 * override sees the restored value.
 */
package com.velroria.tiffany.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base class for two-state toggle switches.
 *
 */
public abstract class TFAbsSwitch extends FrameLayout {
    /**
     * Interface definition for a callback to be invoked when the on/off
     * state changed.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the on/off state has been changed.
         *
         * @param aSwitchView The switch view whose state has changed.
         * @param on The new on/off state.
         */
        void onCheckedChanged(TFAbsSwitch aSwitchView, boolean on);
    }

    /**
     * Current on/off value; writing it directly, as a subclass may, skips the listener.
     */
    protected boolean on;
    protected OnCheckedChangeListener listener;

    public TFAbsSwitch(Context context) {
        super(context);
    }

    public TFAbsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TFAbsSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOn(boolean on) {
		Log.d("HomeGuard", "TFAbsSwitch - setOn : " + on);

        // Only a real change sets the flag and calls the listener, so setting the same value twice
        // notifies once.
        if (this.on != on) {
            this.on = on;
            if (listener != null) listener.onCheckedChanged(this, on);
        }
    }

    public boolean isOn() {
        return on;
    }

    @Override public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ourState = new SavedState(superState);
        ourState.on = on;
        return ourState;
    }

    @Override public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState built by onSaveInstanceState; any other Parcelable
        // fails this cast.
        SavedState ourState = (SavedState)state;
        super.onRestoreInstanceState(ourState.getSuperState());
        setOn(ourState.on);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
    }

    static class SavedState extends View.BaseSavedState {
        boolean on;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Reads the flag as an int, 1 for on, in the same order writeToParcel writes it after
            // the parent state.
            on = in.readInt() == 1;
        }

        @Override public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(on ? 1 : 0);
        }

        @Override public String toString() {
            return "TFAbsSwitch.SavedState{" +
                    Integer.toHexString(System.identityHashCode(this)) +
                    " isOn=" + on + "}";
        }

        public static final Parcelable.Creator CREATOR =
                new SavedStateCreator();
    }
}
