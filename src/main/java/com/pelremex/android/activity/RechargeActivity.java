/*
 * Sets its content to the layout_my_message layout and holds no state or logic of its own.
 */
package com.pelremex.android.activity;

import android.os.Bundle;

import com.pelremex.android.R;

public class RechargeActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_message);
	}

}
