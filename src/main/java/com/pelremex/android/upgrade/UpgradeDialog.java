/*
 * A custom dialog built in one of two layouts, chosen once at construction. The progressing layout
 * provides only a container and a message text. The holo layout adds a title, three buttons and
 * two dividers, and forwards button clicks to listener interfaces. Every setter null-checks the
 * view it touches, so a call that does not fit the chosen style does nothing; for example,
 * setTitle on a progressing dialog is ignored. Listeners live in fields and are read at click
 * time, so they can be set or changed after the dialog is shown.
 */
package com.pelremex.android.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.android.R;

/**
 * 美化dialog<br/>
 */
public class UpgradeDialog extends Dialog {

	/**
	 * Used by init to pick a layout. Any other value sets no content view and leaves every view
	 * field null, which turns all the setters into no-ops.
	 */
	public static final int DIALOG_STYLE_PROGRESSING = 0;
	public static final int DIALOG_STYLE_HOLO = 1;

	private Button positiveButton;
	private Button neutralButton;
	private Button negativeButton;
	private ImageView negativeDivider;
	private ImageView neutralDivider;

	/**
	 * Public, so callers can reach the container directly. It is null when the style was not
	 * recognised.
	 */
	public LinearLayout dialogLayout;
	private TextView dialogTitle;
	private TextView dialogMessage;

	private BeautyDialogPositiveButtonListener positiveButtonListener;
	private BeautyDialogNegativeButtonListener negativeButtonListener;
	private BeautyDialogNeutralButtonListener neutralButtonListener;

	private BeautyCanceledListener canceledListener;

	/**
	 * Touching outside does not cancel the dialog by default;
	 * setBeautyDialogCanceledOnTouchOutside can turn this back on.
	 */
	public UpgradeDialog(Context context, int style) {
		super(context, R.style.Baidu_Upgrade_Dialog);
		setCanceledOnTouchOutside(false);
		init(style);
	}

	private void init(int style) {

		switch (style) {
		case DIALOG_STYLE_PROGRESSING:

			initProgressingDialog();
			break;

		case DIALOG_STYLE_HOLO:

			initHoloDialog();
			break;
		default:
			break;
		}
	}

	private void initProgressingDialog() {

		// The content view must be set before the findViewById calls, or every lookup returns
		// null.
		setContentView(R.layout.baidu_upgrade_dialog_progressing);
		dialogLayout = (LinearLayout) findViewById(R.id.beauty_dialog_progressing_layout);
		dialogMessage = (TextView) findViewById(R.id.beauty_dialog_progressing_text);
	}
	
	private void initHoloDialog() {
		
		setContentView(R.layout.dialog_upgrade);
		dialogLayout = (LinearLayout) findViewById(R.id.beauty_dialog_holo_layout);
		dialogTitle = (TextView) findViewById(R.id.beauty_dialog_holo_title_text);
		dialogMessage = (TextView) findViewById(R.id.beauty_dialog_holo_message_text);
		// The setOnClickListener calls below dereference these buttons without a check, so the
		// holo layout must contain all three button ids.
		positiveButton = (Button) findViewById(R.id.dialog_positive_button);
		neutralButton = (Button) findViewById(R.id.dialog_neutral_button);
		negativeButton = (Button) findViewById(R.id.dialog_negative_button);
		negativeDivider = (ImageView) findViewById(R.id.dialog_negative_divider);
		neutralDivider = (ImageView) findViewById(R.id.dialog_neutral_divider);

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is looked up on each click. A button without one does nothing, and
				// no button dismisses the dialog on its own.
				if (positiveButtonListener != null) {
					positiveButtonListener.onPositiveButtonDown();
				}
			}
		});
		
		neutralButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (neutralButtonListener != null) {
					neutralButtonListener.onNeutralButtonDown();
				}
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (negativeButtonListener != null) {
					negativeButtonListener.onNegativeButtonDown();
				}
			}
		});
	}

	/**
	 * Changes only outside-touch cancelling; it does not affect onKeyDown.
	 */
	public void setBeautyDialogCanceledOnTouchOutside(boolean cancel) {

		setCanceledOnTouchOutside(cancel);
	}

	public void setDialogBackgroundResource(int resid) {
		
		if (dialogLayout != null) {
			dialogLayout.setBackgroundResource(resid);
		}
	}

	public void setDialogBackgroundColor(int color) {
		
		if (dialogLayout != null) {
			dialogLayout.setBackgroundColor(color);
		}
	}

	/**
	 * These overloads write to the layout's title view instead of the window title and have no
	 * effect in the progressing style.
	 */
	public void setTitle(String title) {
		
		if (dialogTitle != null) {
			dialogTitle.setText(title);
		}
	}

	@Override
	public void setTitle(int res) {
		
		if (dialogTitle != null) {
			dialogTitle.setText(res);
		}
	}
	
	public void setTitleColor(ColorStateList colors) {
		
		if (dialogTitle != null) {
			dialogTitle.setTextColor(colors);
		}
	}

	public void setTitleColor(int color) {
		
		if (dialogTitle != null) {
			dialogTitle.setTextColor(color);
		}
	}
	
	public void setTitleSize(float size) {
		
		if (dialogTitle != null) {
			dialogTitle.setTextSize(size);
		}
	}

	public void setTitleSize(int unit, float size) {
		
		if (dialogTitle != null) {
			dialogTitle.setTextSize(unit, size);
		}
	}

	/**
	 * UpgradeAgent uses this to show download progress on the progressing dialog.
	 */
	public void setMessage(String message) {
		
		if (dialogMessage != null) {
			dialogMessage.setText(message);
		}
	}

	public void setMessage(int res) {
		
		if (dialogMessage != null) {
			dialogMessage.setText(res);
		}
	}
	
	public void setMessageColor(ColorStateList colors) {
		if (dialogMessage != null) {
			dialogMessage.setTextColor(colors);
		}
	}

	public void setMessageColor(int color) {
		if (dialogMessage != null) {
			dialogMessage.setTextColor(color);
		}
	}
	
	public void setMessageSize(float size) {
		if (dialogMessage != null) {
			dialogMessage.setTextSize(size);
		}
	}

	public void setMessageSize(int unit, float size) {
		if (dialogMessage != null) {
			dialogMessage.setTextSize(unit, size);
		}
	}

	/**
	 * Each button is updated independently, so buttons missing from the layout are simply skipped.
	 */
	public void setButtonTextColor(ColorStateList colors) {
		if (positiveButton != null) {
			positiveButton.setTextColor(colors);
		}
		if (negativeButton != null) {
			negativeButton.setTextColor(colors);
		}
		if (neutralButton != null) {
			neutralButton.setTextColor(colors);
		}
	}
	
	public void setButtonTextColor(int color) {
		if (positiveButton != null) {
			positiveButton.setTextColor(color);
		}
		if (negativeButton != null) {
			negativeButton.setTextColor(color);
		}
		if (neutralButton != null) {
			neutralButton.setTextColor(color);
		}
	}
	
	public void setButtonTextSize(float size) {
		
		if (positiveButton != null) {
			positiveButton.setTextSize(size);
		}
		if (negativeButton != null) {
			negativeButton.setTextSize(size);
		}
		if (neutralButton != null) {
			neutralButton.setTextSize(size);
		}
	}
	
	public void setButtonTextSize(int unit, float size) {
		
		if (positiveButton != null) {
			positiveButton.setTextSize(unit, size);
		}
		if (negativeButton != null) {
			negativeButton.setTextSize(unit, size);
		}
		if (neutralButton != null) {
			neutralButton.setTextSize(unit, size);
		}
	}

	public void setPositiveButtonBackgroundResource(int resid) {
		
		if (positiveButton != null) {
			positiveButton.setBackgroundResource(resid);
		}
	}

	public void setNegativeButtonBackgroundResource(int resid) {

		if (negativeButton != null) {
			negativeButton.setBackgroundResource(resid);
		}
	}
	
	public void setNeutralButtonBackgroundResource(int resid) {
	
		if (neutralButton != null) {
			neutralButton.setBackgroundResource(resid);
		}
	}
	
	/**
	 * Unlike the negative and neutral setters, this does not change the button's visibility. The
	 * listener is stored only when the button exists, so in the progressing style it is dropped.
	 */
	public void setPositiveButton(String text, BeautyDialogPositiveButtonListener listener) {
		
		if (positiveButton != null) {
			positiveButton.setText(text);
			this.positiveButtonListener = listener;
		}
	}

	/**
	 * Shows the button together with its divider, so the two always become visible as a pair.
	 */
	public void setNegativeButton(String text, BeautyDialogNegativeButtonListener listener) {

		if (negativeButton != null) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(text);
			if (negativeDivider != null) {
				negativeDivider.setVisibility(View.VISIBLE);
			}
			this.negativeButtonListener = listener;
		}
	}

	/**
	 * Works like setNegativeButton but uses the neutral button and divider. The text is set before
	 * the listener is stored.
	 */
	public void setNeutralButton(String text, BeautyDialogNeutralButtonListener listener) {

		if (neutralButton != null) {
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(text);
			if (neutralDivider != null) {
				neutralDivider.setVisibility(View.VISIBLE);
			}
			this.neutralButtonListener = listener;
		}
	}

	/**
	 * The listener replaces dismiss() in the back-key branch of onKeyDown.
	 */
	public void setCanceledListener(BeautyCanceledListener listener) {

		this.canceledListener = listener;
	}

	/**
	 * In the back-key branch, a registered cancel listener is called instead of dismiss(), which
	 * leaves closing the dialog to that listener. In every case the event is then passed on to
	 * Dialog's own onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (event.getAction()) {
	    case KeyEvent.KEYCODE_BACK:
	 	   if (canceledListener != null) {
	 		   canceledListener.onCanceled();
			} else {			
				dismiss();
			}
	        break;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each button interface has a single no-argument callback that the matching button's click
	 * handler invokes.
	 */
	public interface BeautyDialogPositiveButtonListener {
		
		public void onPositiveButtonDown();
	}
	
	public interface BeautyDialogNegativeButtonListener {
		
		public void onNegativeButtonDown();
	}
	
	public interface BeautyDialogNeutralButtonListener {
		
		public void onNeutralButtonDown();
	}
	
	/**
	 * It receives no event details; whether the dialog closes is up to the implementation.
	 */
	public interface BeautyCanceledListener {
		
		public void onCanceled();
	}
}
