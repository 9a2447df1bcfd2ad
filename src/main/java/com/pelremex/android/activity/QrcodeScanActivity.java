/*
 * A full-screen barcode scanner built on ScannerView, with a transparent hovering action bar over
 * the camera view. The activity forwards resume, pause and stop to the scan view. On a successful
 * decode it plays a shutter sound, opens the result screen with the text and a linear-barcode
 * flag, and finishes without a transition. The scan view aligns its scan area with a view from its
 * inflated torch layout, and switches the torch from an icon.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelremex.android.R;
import com.google.zxing.Result;
import com.lee.android.app.ActionBar;
import com.lee.android.app.ActionBarBaseActivity;
import com.lee.android.app.barcode.BarcodeType;
import com.lee.android.app.barcode.ScannerView;
import com.lee.android.app.barcode.decode.DecodeSource;
import com.lee.android.app.barcode.ui.MovingScanLine;
import com.lee.android.app.barcode.ui.QRCodeViewfinder;
import com.lee.android.app.barcode.ui.ScanLine;
import com.lee.android.app.barcode.ui.Viewfinder;
import com.lee.android.app.barcode.utils.SoundPlayer;
import com.lee.android.utils.DensityUtils;

public class QrcodeScanActivity extends ActionBarActivity {

    private QrcodeScanView mScanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hover mode plus the transparent background set below let the camera view show behind the
        // action bar.
        setActionBarMode(ActionBarBaseActivity.ActionBarMode.HOVER);
        mScanView = new QrcodeScanView(this);
        setContentView(mScanView);

        mScanView.setOnBarcodeDecodeListener(new ScannerView.OnBarcodeDecodeListener() {
            @Override
            public boolean onDecodeSuccess(DecodeSource from, Result result) {
                handleDecodeSuccess(result);
                // Both callbacks return false. Successes are handled by handleDecodeSuccess, and
                // failed decodes are ignored.
                return false;
            }

            @Override
            public boolean onDecodeFailed(DecodeSource from, Result result) {
                return false;
            }
        });

        setActionBarTitle(R.string.qrcode_title);
        showActionBarShadow(false);
        ActionBar actionBar = getBdActionBar();
        if(actionBar != null) {
            actionBar.setTemplate(ActionBar.ActionBarTemplate.WHITE_TITLE_TEMPLATE);
            actionBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mScanView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScanView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mScanView.onStop();
    }
    
    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition whenever this screen finishes,
        // including right after a successful scan.
        this.overridePendingTransition(0, 0);
    }

    private void handleDecodeSuccess(Result result) {
        // A null result is ignored and the scanner stays open.
        if (result != null) {
            String text = result.getText();
            // The flag is true only when the decoded type is BAR_CODE, the same type the scan view
            // reports from getBarcodeType.
            boolean isBarCode = (result.getBarcodeType() == BarcodeType.BAR_CODE);

            SoundPlayer.play(this, R.raw.qrcode_shutter);
            QrcodeScanResultActivity.launchBarcodeScanResultActivity(this, text, isBarCode);
            finish();
        }
    }

    private static class QRCodeViewfinderWrapper extends QRCodeViewfinder {
        private View mViewfinder;
        
        public QRCodeViewfinderWrapper(Context context) {
            super(context);
            this.setViewFinderDrawable(null);
        }

        public void setViewfinder(View viewfider) {
            mViewfinder = viewfider;
        }

        @Override
        protected ScanLine onCreateScanLine(Context context) {
            MovingScanLine scanLine = new MovingScanLine(context);
            scanLine.setMovingLineDrawable(context.getResources().getDrawable(R.drawable.qrcode_camera_line));
            return scanLine;
        }
        
        @Override
        public void calcPreviewRect(int width, int height, int previewWidth, int previewHeight, Rect rect) {
            if(mViewfinder != null) {
                rect.left = mViewfinder.getLeft(); 
                rect.top = mViewfinder.getTop();
                rect.right = mViewfinder.getRight();
                rect.bottom = mViewfinder.getBottom();
            } else {
                width = previewWidth - width;
                final int viewfinderTopMargin = DensityUtils.dip2px(getContext(), 108);
                final int viewfinderWidth = DensityUtils.dip2px(getContext(), 260);
                final int viewfinderHeight = viewfinderWidth;
                rect.left = (width - viewfinderWidth) / 2;
                rect.top = viewfinderTopMargin;
                rect.right = rect.left + viewfinderWidth;
                rect.bottom = rect.top + viewfinderHeight;
            }
        }
    }

    private static class QrcodeScanView extends ScannerView {
        private QRCodeViewfinderWrapper mQRCodeViewfinder;
        private ImageView mTorchIcon;
        private TextView mTorchText;
        /**
         * Holds the last successfully applied torch state; a failed toggle leaves it unchanged.
         */
        private boolean mTorchOn = false;

        public QrcodeScanView(Context context) {
            super(context);
            init();
        }

        public QrcodeScanView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public QrcodeScanView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        @Override
        public BarcodeType getBarcodeType() {
            return BarcodeType.BAR_CODE;
        }

        @Override
        protected Viewfinder createViewfinder() {
            // Keeps the wrapper so that init can hand it the viewfinder view from the inflated
            // layout.
            mQRCodeViewfinder = new QRCodeViewfinderWrapper(getContext());
            return mQRCodeViewfinder;
        }

        private void init() {
            // Inflating with this as root attaches the torch layout to the scan view and returns
            // the scan view itself, so the lookups below search its whole tree.
            View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.qrcode_torch_layout, this);
            mTorchIcon = (ImageView) rootView.findViewById(R.id.qrcode_torch_icon);
            mTorchText = (TextView) rootView.findViewById(R.id.qrcode_torch_textview);

            View scanViewfinder = rootView.findViewById(R.id.qrcode_scan_viewfiner);
            // Requires createViewfinder to have run already, since mQRCodeViewfinder is
            // dereferenced here. From then on, calcPreviewRect takes its bounds from this view.
            mQRCodeViewfinder.setViewfinder(scanViewfinder);

            mTorchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean switchSucceed;
                    if (mTorchOn) {
                        switchSucceed = onTourchSwitch(false);
                    } else {
                        switchSucceed = onTourchSwitch(true);
                    }

                    if (switchSucceed)
                        mTorchOn = !mTorchOn;
                }
            });
        }

        /**
         * Returns whether ScannerView.toggleTorch succeeded, and changes the icon and label only
         * on success. The label names the opposite action, so while the light is on it shows the
         * turn-off text.
         */
        private boolean onTourchSwitch(boolean lightOn) {
            boolean isSucceed = super.toggleTorch(lightOn);
            if (isSucceed) {
                if (lightOn) {
                    mTorchIcon.setImageResource(R.drawable.qrcode_light_on);
                    mTorchText.setText(R.string.qrcode_torch_off);
                } else {
                    mTorchIcon.setImageResource(R.drawable.qrcode_light_off);
                    mTorchText.setText(R.string.qrcode_torch_on);
                }
            }

            return isSucceed;
        }
    }
}
