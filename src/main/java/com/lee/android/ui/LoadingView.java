/*
 * Inflates a loading layout into itself and lets callers change its text. show and dismiss only
 * switch visibility between VISIBLE and GONE, so a dismissed view takes no space.
 */
package com.lee.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lee.android.R;

/**
 * 加载中提示：居中的进度条和一行文字，覆盖在内容之上。
 */
public class LoadingView extends FrameLayout {

	private TextView mTextView;

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.lib_layout_loading, this);
		// Looked up once. setText depends on the inflated layout having a TextView with this id.
		mTextView = (TextView) findViewById(R.id.loading_text);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}
}
