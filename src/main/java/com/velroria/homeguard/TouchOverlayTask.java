package com.velroria.homeguard;

import android.view.View;
import android.view.ViewGroup;

/**
 * Runnable that makes the activity's lockView forward touches to the first child of the content
 * frame and handle keys through a KeyDispatchListener.
 */
class TouchOverlayTask implements Runnable {
    final HgRunActivity activity;
    
    TouchOverlayTask(HgRunActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        ViewGroup contentFrame = activity.findViewById(android.R.id.content);
        View contentView = contentFrame.getChildAt(0);

        activity.lockView.setOnTouchListener(new TouchForwarder(this, contentView));
        activity.lockView.setOnKeyListener(new KeyDispatchListener(this));
    }
}
