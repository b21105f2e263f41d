/*
 * Base class for the sliding setting cards. A card starts invisible, is parked off the right edge
 * by its margins, and slides in or out over 300 ms. The animating flag makes calls made while it
 * is set do nothing. onFinishInflate loads the slide animations, hooks a swipe listener onto the
 * inner layout and opens the ".DEFAULT" preferences.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.page.PageGroup;

public class SettingCardLayout extends LinearLayout {

	/**
	 * -1 until setCardIndex is called. SettingActivity sets 2, 3 and 4.
	 */
	protected int cardIndex = -1;
    Context context;
    PageGroup pageGroup;
	boolean animating;
	
	Animation slideInAnimation;
	Animation slideOutAnimation;
	protected SettingCardInnerLayout innerLayout;
	SharedPreferences prefs;
	View anchorView;
	
	public SettingCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        // Cards start invisible, so none shows until one is opened.
        setVisibility(View.INVISIBLE);
	    animating = false;
	}
	
	public void setCardIndex(int index) {
		cardIndex = index;
	}
	
	public void setAnchorView(View v) {
		anchorView = v;
	}

	protected void setPageGroup(PageGroup pageGroup) {
		this.pageGroup = pageGroup;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.card_slide_in_animation);
		slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.card_slide_out_animation);

		innerLayout = findViewById(R.id.card_inner_layout);
		innerLayout.setSwipeListener(new SettingCardInnerListener(this));

		prefs = context.getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE);
	}

	public void hideCard() {
		// Example: for width 720, leftMargin becomes 720 and rightMargin -720. That shifts the
		// card fully off to the right and keeps its width. The cast assumes the parent is a
		// FrameLayout.
		int width = getWidth();
		setVisibility(View.INVISIBLE);
		
		// move the card off screen to the right
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin = width;
		params.rightMargin = -width;
		setLayoutParams(params);
	}

	public void showCard() {
		// Only the margins are reset here; visibility is not changed.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin = 0;
		params.rightMargin = 0;
		setLayoutParams(params);
	}
	
	public void animateOut() {
		// While animating is true, this call does nothing.
		if (!animating) {
			animating = true;
			int width = getWidth();

			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new AccelerateInterpolator());
			// Slides from the current spot to one card width to the right. The 300 ms here matches
			// the delay switchCard waits before showing the next card.
			set.addAnimation(new TranslateAnimation(0, width, 0, 0));
			set.setDuration(300);
			set.setFillBefore(true);
			set.setAnimationListener(new SettingCardFadeInListener(this));
			startAnimation(set);
		}
	}
	
	public void animateIn() {
		if (!animating) {
			animating = true;
			int width = getWidth();

			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new AccelerateInterpolator());
			// The mirror of animateOut: it slides in from one card width to the right to the
			// card's own position.
			set.addAnimation(new TranslateAnimation(width, 0, 0, 0));
			set.setDuration(300);
			set.setAnimationListener(new SettingCardFadeOutListener(this));
			startAnimation(set);
		}
	}

}
