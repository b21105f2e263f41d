/*
 * At the start of the animation it resets the anchor menu item to its normal background and check
 * image. At the end it hides the card and clears animating.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.velroria.homeguard.R;

class SettingCardFadeInListener implements Animation.AnimationListener {
    final SettingCardLayout layout;

    SettingCardFadeInListener(SettingCardLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.layout.hideCard();
        // The flag is cleared only after hideCard, so it stays true through the whole animation.
        this.layout.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.layout.anchorView.setBackgroundResource(R.drawable.ser_snb_bg_normal);
        ImageView checkIcon = this.layout.anchorView.findViewById(R.id.menucheckicon);
        // An anchor item without a menucheckicon child only gets its background reset.
        if (checkIcon != null) {
            checkIcon.setImageResource(R.drawable.ser_snb_check_b_f);
        }
    }
}
