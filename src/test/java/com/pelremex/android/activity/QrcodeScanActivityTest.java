/*
 * Covers barcode scanning end to end. QrcodeScanActivity decodes camera frames, BarcodeReader
 * decodes bitmaps, a device without a camera gets the error view, and QrcodeScanResultActivity
 * looks the code up against ShopServer. The camera test registers a back camera with ShadowCamera
 * and starts the preview by calling surfaceCreated itself. It then feeds a frame built by nv21
 * from a zxing EAN-13 encoding, and follows the decode through the result screen to product
 * detail. tearDown settles pending work before stopping the server.
 */
package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lee.android.app.barcode.BarcodeType;
import com.lee.android.app.barcode.ScannerView;
import com.lee.android.app.barcode.decode.BarcodeReader;
import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class QrcodeScanActivityTest {

	private ShopServer mServer;

	@Before
	public void setUp() {
		mServer = ShopServer.start();
	}

	@After
	public void tearDown() {
		ScreenTestSupport.settle();
		mServer.stop();
	}

	/** A camera frame holding the apple's EAN-13 is decoded and opens the apple's page; the torch toggles; leaving frees the camera. */
	@Test
	public void cameraFrameOpensTheScannedProduct() throws Exception {
		// Without a registered camera info the scanner finds no camera and shows the error view,
		// as noCameraShowsErrorView relies on.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ActivityController<QrcodeScanActivity> controller = Robolectric.buildActivity(QrcodeScanActivity.class).setup();
		QrcodeScanActivity activity = controller.get();
		ScannerView scanView = ScreenTestSupport.findByClass(activity.getWindow().getDecorView(), ScannerView.class);
		SurfaceView surface = (SurfaceView) scanView.findViewById(R.id.barcode_surface_view);
		// The surface callback is invoked directly so the camera opens and the preview starts.
		scanView.surfaceCreated(surface.getHolder());
		ShadowLooper.idleMainLooper();
		// The opened camera is read from the scanner's camera manager through private fields.
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanView, "mCameraManager"), "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());

		TextView torchText = (TextView) activity.findViewById(R.id.qrcode_torch_textview);
		// The icon toggles the flash between torch and off; while the torch is on, the label
		// offers to turn it off.
		activity.findViewById(R.id.qrcode_torch_icon).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(activity.getString(R.string.qrcode_torch_off), torchText.getText().toString());
		activity.findViewById(R.id.qrcode_torch_icon).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		// the preview is 640x480 (ShadowCamera's); the code sits in the middle of the frame
		shadowOf(camera).invokePreviewCallback(nv21(new EAN13Writer().encode("6900001270072", BarcodeFormat.EAN_13, 300, 90), 640, 480));
		ScreenTestSupport.waitFor("the decode", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(activity.isFinishing());
		// Pausing the scan screen must release the camera.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		QrcodeScanResultActivity result = ScreenTestSupport.startedActivity(QrcodeScanResultActivity.class);

		// The result screen looks up the scanned EAN-13 and opens product 1001's detail, then
		// finishes.
		ScreenTestSupport.waitFor("the product lookup", () -> shadowOf(result).peekNextStartedActivity() != null);
		Intent product = shadowOf(result).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1001", product.getStringExtra("key_product_id"));
		assertTrue(result.isFinishing());
	}

	/** A QR code in a picture decodes through zxing core; a URL is a QR result, so no product is looked up. */
	@Test
	public void qrCodeInBitmapDecodesToUrl() throws Exception {
		String url = "http://gateway.shop.example/page/about";
		BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Each set module becomes a black pixel and every other pixel white, so the bitmap
				// matches the encoded matrix.
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		Result result = new BarcodeReader().decode(bitmap);
		assertEquals(url, result.getText());
		assertEquals(BarcodeType.QR_CODE, result.getBarcodeType());
		assertEquals(url, ((URIParsedResult) result.getParsedResult()).getURI());

		// A QR result is passed with the barcode flag false, so the result screen does no product
		// lookup.
		QrcodeScanResultActivity.launchBarcodeScanResultActivity(RuntimeEnvironment.getApplication(), url,
				result.getBarcodeType() == BarcodeType.BAR_CODE);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		QrcodeScanResultActivity screen = Robolectric.buildActivity(QrcodeScanResultActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		assertFalse(screen.isFinishing());
		// No screen is started and the result screen stays open.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** A device with no camera shows the camera error view. */
	@Test
	public void noCameraShowsErrorView() {
		// No camera info is registered in this test.
		QrcodeScanActivity activity = Robolectric.buildActivity(QrcodeScanActivity.class).setup().get();
		ScannerView scanView = ScreenTestSupport.findByClass(activity.getWindow().getDecorView(), ScannerView.class);
		scanView.surfaceCreated(((SurfaceView) scanView.findViewById(R.id.barcode_surface_view)).getHolder());
		ShadowLooper.idleMainLooper();
		assertTrue(scanView.findViewById(R.id.camera_error_root).isShown());
	}

	/** A barcode the shop doesn't sell shows the server's message and closes the result screen. */
	@Test
	public void unknownBarcodeShowsServerMessage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeScanResultActivity.class)
				.putExtra("extra_key_result", "6900000000000").putExtra("extra_key_result_type", true);
		QrcodeScanResultActivity screen = Robolectric.buildActivity(QrcodeScanResultActivity.class, intent).setup().get();
		ScreenTestSupport.waitFor("the lookup", screen::isFinishing);
		assertEquals("未找到该商品", ScreenTestSupport.toast());
	}

	/** The matrix in the middle of a white NV21 frame: luminance plane, then neutral chroma. */
	private static byte[] nv21(BitMatrix matrix, int width, int height) {
		// NV21 takes width × height luminance bytes plus half as many interleaved chroma bytes;
		// for 640×480 that is 307200 + 153600 = 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		// Luminance 0xff makes the whole frame white.
		Arrays.fill(frame, 0, width * height, (byte) 0xff);
		// 0x80 is the neutral chroma value, so the frame carries no colour.
		Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
		int left = (width - matrix.getWidth()) / 2;
		int top = (height - matrix.getHeight()) / 2;
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					// A set module becomes a black luminance byte at row top + y, column left + x
					// of the frame.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}
}
