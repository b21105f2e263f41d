/*
 * Memo widget that shows a text from preferences in a TextView, falling back to a default text
 * from resources and applying a size setting. The memo is loaded once after inflation and again on
 * each onDataChanged.
 */
package com.velroria.homeguard.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.velroria.homeguard.R;

public class HgMemoWidget extends HgAbstractWidget {
	private TextView memoView;
	private Context context;
	
	
	public HgMemoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The view must be found before loadMemo, which uses it without a null check.
		memoView = findViewById(R.id.widget_memo);
		
		loadMemo();
	}
	
	private void loadMemo() {
		
		// 디폴트 글자 사이즈는 20 조절할 수 있도록 한다. 
		int textSize = prefs.getInt("com.velroria.homeguard.DEFAULT.MEMO_SIZE", 20);
		// setTextSize with a single number uses scaled-pixel (sp) units.
		memoView.setTextSize(textSize);
		
        String text = prefs.getString("com.velroria.homeguard.DEFAULT.MEMO_INPUT", context.getResources().getString(R.string.widget_memo_default_text));
		setMemoText(text);
		
	}
	
	public void setMemoText(String text) {
		memoView.setText(text);
	}
	
	public void onDataChanged() {
		
		Log.d("HomeGuard", "HgMemoWidget : onDataChanged..");
		
		loadMemo();
		
		invalidate();
	}
}
