/*
 * Tests PickerDialog's WheelView: the initial selection from setDatas, centring of the selected
 * row with its neighbours shown, a drag that settles on the next row, a direct setSelection, and
 * the positive button handing the position back. mPicked starts at -2 so a listener that never ran
 * cannot be mistaken for a real position.
 */
package com.lee.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.lee.android.R;
import com.lee.android.ui.WheelView;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

    private int mPicked = -2;

    @Test
    public void wheelShowsItemsMovesAndConfirmHandsBackThePosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> datas = Arrays.asList("订单问题", "商品问题", "配送问题", "其他");
        // The second argument is the initial position, so 商品问题 at index 1 starts selected.
        PickerDialog.Builder builder = new PickerDialog.Builder(activity).setDatas(datas, 1);
        builder.setTitle("反馈类型")
                .setNegativeButton(AlertDialog.Builder.DIALOG_NEGATIVE_TEXT_CANCEL, null)
                .setPositiveButton(AlertDialog.Builder.DIALOG_POSITIVE_TEXT_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPicked = ((PickerDialog) dialog).getSelectedPostion();
                            }
                        });
        PickerDialog dialog = (PickerDialog) builder.show();
        ShadowLooper.idleMainLooper();

        // The wheel is the first child of the dialog's custom content area.
        WheelView wheel = (WheelView) ((ViewGroup) dialog.findViewById(R.id.dialog_custom_content))
                .getChildAt(0);
        // 选中项在中间，上下各露出相邻的条目
        assertEquals(1, dialog.getSelectedPostion());
        TextView selected = (TextView) wheel.getSelectedView();
        assertEquals("商品问题", selected.getText().toString());
        // The selected row's centre must sit on the wheel's centre; the delta of 1 absorbs
        // rounding from halving odd heights.
        assertEquals(wheel.getHeight() / 2, selected.getTop() + selected.getHeight() / 2, 1);
        assertEquals("订单问题", ((TextView) wheel.getChildAt(0)).getText().toString());
        assertEquals("配送问题", ((TextView) wheel.getChildAt(2)).getText().toString());

        // 向上拖动略多于一行，松手后停在下一项的正中
        int x = wheel.getWidth() / 2;
        int y = wheel.getHeight() / 2;
        int row = selected.getHeight();
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            // Four moves 10 ms apart each add a quarter of row + 8 pixels, so the finger ends row
            // + 8 above the start, a little past one row.
            touch(wheel, t + i * 10, MotionEvent.ACTION_MOVE, x, y - (row + 8) * i / 4);
        }
        // The last point is repeated 1 s later, so the drag ends with the finger held still before
        // the up.
        touch(wheel, t + 1000, MotionEvent.ACTION_MOVE, x, y - row - 8);
        touch(wheel, t + 1010, MotionEvent.ACTION_UP, x, y - row - 8);
        // One second of looper time lets any posted settling run out before the position is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, dialog.getSelectedPostion());
        selected = (TextView) wheel.getSelectedView();
        assertEquals("配送问题", selected.getText().toString());
        assertEquals(wheel.getHeight() / 2, selected.getTop() + selected.getHeight() / 2, 1);

        // Moves straight to index 3 without touch input.
        wheel.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals("其他", ((TextView) wheel.getSelectedView()).getText().toString());

        dialog.findViewById(R.id.positive_button).performClick();
        assertFalse(dialog.isShowing());
        // The listener reads getSelectedPostion, so mPicked is the wheel's position at the moment
        // of confirming.
        assertEquals(3, mPicked);
    }

    private static void touch(WheelView wheel, long time, int action, int x, int y) {
        // Down time and event time are both the given time; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }
}
