/*
 * Ties a SettingMemoLayout to text edits. Only afterTextChanged acts, calling saveMemo once per
 * edit; the before and during callbacks are empty, so each keystroke or paste leads to exactly one
 * save.
 */
package com.velroria.homeguard.defaulttheme;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves the memo after every change, so the stored memo and the preview follow the typing.
 */
class MemoTextWatcher implements TextWatcher {
    final SettingMemoLayout layout;

    MemoTextWatcher(SettingMemoLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.layout.saveMemo();
    }
}
