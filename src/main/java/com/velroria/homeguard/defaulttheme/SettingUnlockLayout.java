/*
 * Unlock-type card. After inflation it wires the two type rows to their click listeners, reads the
 * stored type (0 when none is stored) and ticks its box. setUnlockType moves the tick to the
 * chosen box, then saveUnlockType writes the type in one commit and has the page group update this
 * card's widget.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.velroria.homeguard.R;

/**
 * Settings card for the unlock type. Type 0 maps to mUnlockCheck_0 and type 1 to mUnlockCheck_1.
 */
public class SettingUnlockLayout extends SettingCardLayout {
    private CheckBox mUnlockCheck_1;
    private CheckBox mUnlockCheck_0;
    private int unlockType;
    private RelativeLayout unlockTypeSettingButton_0;
    private RelativeLayout unlockTypeSettingButton_1;

    public SettingUnlockLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mUnlockCheck_0 = findViewById(R.id.unlock_type_0_check);
        this.unlockTypeSettingButton_0 = findViewById(R.id.unlock_type_0);
        this.unlockTypeSettingButton_0.setOnClickListener(new UnlockType0ClickListener(this));
        this.mUnlockCheck_1 = findViewById(R.id.unlock_type_1_check);
        this.unlockTypeSettingButton_1 = findViewById(R.id.unlock_type_1);
        this.unlockTypeSettingButton_1.setOnClickListener(new UnlockType1ClickListener(this));
        // Replaces the inherited prefs with a handle on the named file in private mode, so the
        // read below and every later save use that file.
        this.prefs = this.context.getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE);
        this.unlockType = this.prefs.getInt("com.velroria.homeguard.DEFAULT.UNLOCK_TYPE", 0);
        // A stored type other than 0 or 1 leaves both boxes unticked.
        selectUnlockCheck(this.unlockType);
    }

    public void setUnlockType(int type) {
        // Both boxes are cleared first, so only the new type's box stays ticked.
        this.mUnlockCheck_0.setChecked(false);
        this.mUnlockCheck_1.setChecked(false);
        this.unlockType = type;
        selectUnlockCheck(this.unlockType);
        saveUnlockType();
    }

    private void selectUnlockCheck(int type) {
        switch (type) {
            case 0:
                this.mUnlockCheck_0.setChecked(true);
                return;
            case 1:
                this.mUnlockCheck_1.setChecked(true);
                return;
            default:
                return;
        }
    }

    public void saveUnlockType() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("com.velroria.homeguard.DEFAULT.UNLOCK_TYPE", this.unlockType);
        editor.commit();
        // pageGroup must already be set when a save runs.
        this.pageGroup.updateWidget(this.cardIndex);
    }
}
