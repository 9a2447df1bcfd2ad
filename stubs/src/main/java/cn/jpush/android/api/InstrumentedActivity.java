// Stand-in for the JPush push SDK's InstrumentedActivity (the SDK can't be had): a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
