// Stand-in for the QR scanner activity google.android.zxing.CaptureActivity (not served by Maven Central). The
// camera is the device's: it takes a picture through the system camera (MediaStore.ACTION_IMAGE_CAPTURE), decodes
// the returned bitmap (extra "data") with zxing core and finishes with RESULT_OK and the text in extra "result";
// RESULT_CANCELED when the camera is cancelled or missing, or no code is found.
package google.android.zxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	private static final int REQUEST_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
			} catch (ActivityNotFoundException e) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICTURE) {
			return;
		}
		Object picture = resultCode == RESULT_OK && data != null && data.getExtras() != null
				? data.getExtras().get("data") : null;
		String text = picture instanceof Bitmap ? decode((Bitmap) picture) : null;
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		}
		finish();
	}

	private static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
