/*
 * Inflates an icon-and-text hint into itself and offers setters for the text, the icon's
 * visibility and its own visibility.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelremex.android.R;

/**
 * 无数据时显示的提示，图标加文字
 */
public class EmptyView extends FrameLayout {

	private View mImageView;
	private TextView mTextView;

	public EmptyView(Context context) {
		super(context);
		init(context);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this view as root attaches the layout's views as children, which is why
		// findViewById below can find them.
		LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
		mImageView = findViewById(R.id.empty_view_image);
		mTextView = (TextView) findViewById(R.id.empty_view_text);
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setText(int resId) {
		mTextView.setText(resId);
	}

	public void showImage(boolean show) {
		// GONE is used rather than INVISIBLE, so a hidden icon also gives up its space.
		mImageView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}
}
