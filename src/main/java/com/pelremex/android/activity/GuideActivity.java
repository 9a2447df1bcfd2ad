/*
 * Shows a four-page swipeable introduction and then moves on to the main screen. The pages are
 * GuideView instances handed to a GuideViewLayout together with page-indicator drawables, and the
 * action bar is hidden. Tapping the last page or pressing Back both go through enterMainActivity.
 * That method opens the main screen, closes this one and marks the guide as seen in the app
 * settings.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelremex.android.AppContext;
import com.pelremex.android.R;
import com.lee.android.ui.guide.GuideViewLayout;

import java.util.ArrayList;

public class GuideActivity extends ActionBarActivity {
	
	private AppContext mAppSettings;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppSettings = AppContext.getInstance();
		
		GuideViewLayout guideLayout = new GuideViewLayout(this);
		guideLayout.setGuideViews(generateGuideViews());
		guideLayout.setPointDrawable(R.drawable.banner_point, 
				R.drawable.banner_point_on);
		setContentView(guideLayout);
		
		showActionBar(false);
		showActionBarShadow(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and skips ahead to the main screen instead of closing, so leaving by
		// Back also records the guide as seen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			enterMainActivity();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void enterMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		// The flag is set after finish(), which only schedules the close, so this call still runs.
		mAppSettings.setAppGuide(true);
	}
	
	private ArrayList<View> generateGuideViews() {
		ArrayList<View> views = new ArrayList<View>();
		
		GuideView guideView01 = new GuideView(this);
		GuideView guideView02 = new GuideView(this);
		GuideView guideView03 = new GuideView(this);
		GuideView guideView04 = new GuideView(this);
		
		guideView01.setImage(R.drawable.guide_image01);
		guideView02.setImage(R.drawable.guide_image02);
		guideView03.setImage(R.drawable.guide_image03);
		// Only the last page gets a click listener; the first three just show their image.
		guideView04.setImage(R.drawable.guide_image04)
				.setButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterMainActivity();
					}
					
				});
		views.add(guideView01);
		views.add(guideView02);
		views.add(guideView03);
		views.add(guideView04);
		
		return views;
	}
	
	/**
	 * Each page inflates guide_page_layout into itself. The setters return the view so calls can
	 * be chained.
	 */
	public static class GuideView extends FrameLayout {

		public GuideView(Context context) {
			super(context);
			init(context);
		}

		public GuideView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public GuideView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}
		
		private void init(Context context) {
			LayoutInflater.from(context).inflate(R.layout.guide_page_layout, this);
		}
		
		/**
		 * Relies on the inflated layout containing guide_imageview, which init supplies in every
		 * constructor.
		 */
		public GuideView setImage(int resId) {
			ImageView imageView = (ImageView) findViewById(R.id.guide_imageview);
			imageView.setImageResource(resId);
			return this;
		}
		
		public GuideView setButtonClickListener(View.OnClickListener listener) {
			// The listener is set on the whole page, so a tap anywhere on it fires.
			setOnClickListener(listener);
			return this;
		}
		
		public GuideView setContainerBackground(int resId) {
			setBackgroundResource(resId);
			return this;
		}
	}

}
