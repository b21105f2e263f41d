/*
 * Memo card. After inflation it reads the saved memo text and size (20 when none is stored)
 * through its own preferences handle, ticks the matching size box and limits the editor to one
 * line of at most 20 characters. Size changes and animateOut call saveMemo, which writes text and
 * size in one commit and has the page group update this card's widget.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velroria.homeguard.R;

public class SettingMemoLayout extends SettingCardLayout {
    private EditText memoEditText;
    private CheckBox mSizeCheck_18;
    private CheckBox mSizeCheck_20;
    private CheckBox mSizeCheck_23;
    private RelativeLayout mSizeSettingButton_18;
    private RelativeLayout mSizeSettingButton_20;
    private RelativeLayout mSizeSettingButton_23;
    private int memoSize;
    private SharedPreferences memoPrefs;

    public SettingMemoLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.memoEditText = findViewById(R.id.memoedittext);
        this.mSizeCheck_18 = findViewById(R.id.memo_mode_18_check);
        this.mSizeSettingButton_18 = findViewById(R.id.memo_mode_18);
        this.mSizeSettingButton_18.setOnClickListener(new MemoMode18ClickListener(this));
        this.mSizeCheck_20 = findViewById(R.id.memo_mode_20_check);
        this.mSizeSettingButton_20 = findViewById(R.id.memo_mode_20);
        this.mSizeSettingButton_20.setOnClickListener(new MemoMode20ClickListener(this));
        this.mSizeCheck_23 = findViewById(R.id.memo_mode_23_check);
        this.mSizeSettingButton_23 = findViewById(R.id.memo_mode_23);
        this.mSizeSettingButton_23.setOnClickListener(new MemoMode23ClickListener(this));
        // Reads through its own handle to the named preferences file, opened in private mode.
        this.memoPrefs = this.context.getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE);
        // Sizes 18, 20 and 23 each have a box. Any other stored size leaves all three unticked.
        this.memoSize = this.memoPrefs.getInt("com.velroria.homeguard.DEFAULT.MEMO_SIZE", 20);
        selectMemoSizeBox(this.memoSize);
        String memo = this.memoPrefs.getString("com.velroria.homeguard.DEFAULT.MEMO_INPUT", this.context.getResources().getString(R.string.widget_memo_default_text));
        this.memoEditText.setText(memo);
        this.memoEditText.setSingleLine(true);
        // Puts the cursor after the last character of the loaded text.
        this.memoEditText.setSelection(memo.length());
        // The filter is installed after setText, so it limits later edits only. A longer stored
        // memo is shown in full until it is edited.
        this.memoEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The watcher is added last, so loading the stored text above does not trigger it.
        this.memoEditText.addTextChangedListener(new MemoTextWatcher(this));
    }

    public void setMemoSize(int size) {
        // All boxes are cleared first, so only the new size stays ticked.
        this.mSizeCheck_18.setChecked(false);
        this.mSizeCheck_20.setChecked(false);
        this.mSizeCheck_23.setChecked(false);
        this.memoSize = size;
        selectMemoSizeBox(this.memoSize);
        // Saving here also writes whatever text the editor holds at this moment.
        saveMemo();
    }

    public void saveMemo() {
        String memo = this.memoEditText.getText().toString();
        SharedPreferences.Editor editor = this.memoPrefs.edit();
        editor.putString("com.velroria.homeguard.DEFAULT.MEMO_INPUT", memo);
        editor.putInt("com.velroria.homeguard.DEFAULT.MEMO_SIZE", this.memoSize);
        editor.commit();
        // pageGroup and cardIndex come from SettingCardLayout, and pageGroup must be set before
        // any save.
        this.pageGroup.updateWidget(this.cardIndex);
    }

    @Override
    public void animateOut() {
        // Saving after the parent's animateOut stores the text each time the card leaves.
        super.animateOut();
        saveMemo();
    }

    private void selectMemoSizeBox(int size) {
        switch (size) {
            case 18:
                this.mSizeCheck_18.setChecked(true);
                return;
            case 20:
                this.mSizeCheck_20.setChecked(true);
                return;
            case 23:
                this.mSizeCheck_23.setChecked(true);
                return;
            default:
                return;
        }
    }
}
