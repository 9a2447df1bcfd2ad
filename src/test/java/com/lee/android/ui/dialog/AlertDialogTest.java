/*
 * Tests the AlertDialog built through AlertDialog.Builder: title, optional message, the two
 * buttons' texts and visibility, and their clicks. One listener is shared by both buttons and
 * records each which value in mClicks, so the order of clicks can be checked once both dialogs are
 * closed.
 */
package com.lee.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.lee.android.R;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    private final List<Integer> mClicks = new ArrayList<Integer>();

    private final DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mClicks.add(which);
        }
    };

    /**
     * Builds and shows a dialog titled 删除地址 with OK and Cancel buttons; a null message skips
     * setMessage, which the second test relies on. Idling the looper lets work posted by show run
     * before the asserts.
     */
    private AlertDialog show(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("删除地址")
                .setPositiveButton(AlertDialog.Builder.DIALOG_POSITIVE_TEXT_OK, mListener)
                .setNegativeButton(AlertDialog.Builder.DIALOG_NEGATIVE_TEXT_CANCEL, mListener);
        if (message != null) {
            builder.setMessage(message);
        }
        AlertDialog dialog = builder.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void titleMessageAndButtonsReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = show(activity, "确定要删除这个地址吗？");
        assertTrue(dialog.isShowing());
        assertEquals("删除地址", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_message_content).getVisibility());
        assertEquals("确定要删除这个地址吗？",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        TextView positive = (TextView) dialog.findViewById(R.id.positive_button);
        assertEquals("确定", positive.getText().toString());
        // With both buttons set, divider3 is expected visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.divider3).getVisibility());

        positive.performClick();
        // A button click dismisses the dialog as well as calling the listener.
        assertFalse(dialog.isShowing());

        // A second dialog is needed because the first was dismissed by its click.
        dialog = show(activity, "确定要删除这个地址吗？");
        TextView negative = (TextView) dialog.findViewById(R.id.negative_button);
        assertEquals("取消", negative.getText().toString());
        negative.performClick();
        assertFalse(dialog.isShowing());
        // The positive click came first, so index 0 is BUTTON_POSITIVE and index 1
        // BUTTON_NEGATIVE.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) mClicks.get(0));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) mClicks.get(1));
    }

    @Test
    public void withoutMessageTheMessageAreaStaysOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = show(activity, null);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_message_content).getVisibility());
    }
}
