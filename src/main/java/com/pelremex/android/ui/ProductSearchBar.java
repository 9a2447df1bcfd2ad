/*
 * Inflates an input field and a button and keeps the button label in step with whether the field
 * has text. Searches and cancels are reported through OnSearchBarListener, and every text change
 * is also forwarded to an optional OnTextChangedListener after the label is set.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.android.R;

/**
 * 搜索栏：输入框加一个按钮。输入框为空时按钮为"取消"，有内容时为"搜索"；
 * 点按钮或输入法的搜索键即提交。
 */
public class ProductSearchBar extends LinearLayout {

	public interface OnSearchBarListener {
		void onSearch(String query);

		void onCancel();
	}

	public interface OnTextChangedListener {
		void onTextChanged(Editable s);
	}

	private EditText mEditText;
	private TextView mButton;

	private OnSearchBarListener mOnSearchBarListener;
	private OnTextChangedListener mOnTextChangedListener;

	public ProductSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_search_bar, this);
		mEditText = (EditText) findViewById(R.id.search_edittext);
		mButton = (TextView) findViewById(R.id.search_btn);

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including setQuery, so a label set through setButtonText is
				// replaced at the next change.
				mButton.setText(s.length() > 0 ? R.string.search_begin_search : R.string.search_cancel);
				// The listener runs after the default text, so it may set its own.
				if (mOnTextChangedListener != null) {
					mOnTextChangedListener.onTextChanged(s);
				}
			}
		});

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String query = getQuery();
					// The search key does nothing while the field is empty.
					if (!TextUtils.isEmpty(query) && mOnSearchBarListener != null) {
						mOnSearchBarListener.onSearch(query);
					}
					// Returning true consumes the search action even when nothing was sent, so the
					// keyboard action is not handled any further.
					return true;
				}
				// Any other action falls through to the default handling.
				return false;
			}
		});

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the button does nothing, not even cancel.
				if (mOnSearchBarListener == null) {
					return;
				}
				String query = getQuery();
				// Unlike the search key, an empty field here means cancel. Whitespace counts as
				// text, so "  " is passed to onSearch.
				if (TextUtils.isEmpty(query)) {
					mOnSearchBarListener.onCancel();
				} else {
					mOnSearchBarListener.onSearch(query);
				}
			}
		});
	}

	private String getQuery() {
		return mEditText.getText().toString();
	}

	public void setQuery(String query) {
		mEditText.setText(query);
		// Moves the cursor after the last character so that typing continues at the end.
		mEditText.setSelection(mEditText.getText().length());
	}

	public void setHint(String hint) {
		mEditText.setHint(hint);
	}

	public void setButtonText(String text) {
		mButton.setText(text);
	}

	public void setOnSearchBarListener(OnSearchBarListener listener) {
		mOnSearchBarListener = listener;
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		mOnTextChangedListener = listener;
	}
}
