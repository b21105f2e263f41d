/*
 * A panel with a settings button and a sound button whose label shows the current sound state.
 * Clicks go to listener objects created in onFinishInflate, sound state arrives through
 * setSoundOn, which DockBar.setSoundEnabled forwards to, and a single SoundToggleListener and the
 * owning DockBar are stored here for that other code to use.
 */
package com.velroria.homeguard.libs.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroria.homeguard.R;

public class DockScreen extends LinearLayout {
    Context context;
    /**
     * False until setSoundOn is called; updateSoundLabel reads it to pick the label text and icon.
     */
    boolean soundOn;

    SoundToggleListener listener;
    DockBar dockBar;

    private Drawable soundOffIcon;
    private Drawable soundOnIcon;
    private Drawable iconNormal;

    private TextView iconLabel;
    private TextView soundLabel;

    public DockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initResources();
    }

    /**
     * Disables the sound button's frame, not its label; the frame is looked up on each call, so
     * the layout must already be inflated.
     */
    public void disableSoundControl() {
        ((FrameLayout)findViewById(R.id.dock_toggles_sound)).setEnabled(false);
    }

    public void setDockBar(DockBar dockBar) {
        this.dockBar = dockBar;
    } 

    private void initResources() {
        soundOn = false;

        Resources res = context.getResources();

        iconNormal = res.getDrawable(R.drawable.dock_toggle_normal);

        soundOnIcon = res.getDrawable(R.drawable.dock_toggle_sound_off);
        soundOffIcon = res.getDrawable(R.drawable.dock_toggle_sound_on);
    }

    @Override
    protected void onFinishInflate() {
        iconLabel = findViewById(R.id.bar_dock_toggles_icon);
        soundLabel = findViewById(R.id.bar_dock_toggles_label);
        FrameLayout settingsBtn = findViewById(R.id.dock_toggles_icon);
        FrameLayout soundBtn = findViewById(R.id.dock_toggles_sound);
        // Runs after the labels are looked up, so the sound label matches any soundOn value set
        // before inflation.
        updateSoundLabel();

        settingsBtn.setOnClickListener(new OpenSettingsClickListener(this));
        soundBtn.setOnClickListener(new ModeToggleClickListener(this));

        iconLabel.setCompoundDrawablesWithIntrinsicBounds(iconNormal, null, null, null);

    }

    public interface SoundToggleListener {
        public void onSoundChanged(boolean soundOn);
    }

    public void setListener(SoundToggleListener listener) {
        // Only the first non-null listener is kept; once one is set, later calls are ignored.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public void setSoundOn(Boolean soundOn) {
        this.soundOn = soundOn;
        updateSoundLabel();
    }

    final void updateSoundLabel() {
        // Before inflation soundLabel is null and the update is skipped, and onFinishInflate
        // repeats it. When sound is on the label shows button_sound_off with soundOffIcon, and
        // button_sound_on with soundOnIcon otherwise.
        if (soundLabel != null) {
            if (soundOn) {
                soundLabel.setText(getResources().getString(R.string.button_sound_off));
                soundLabel.setCompoundDrawablesWithIntrinsicBounds(soundOffIcon, null, null, null);
            } else {
                soundLabel.setText(getResources().getString(R.string.button_sound_on));
                soundLabel.setCompoundDrawablesWithIntrinsicBounds(soundOnIcon, null, null, null);
            }
        }
    }
}
