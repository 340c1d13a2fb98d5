/*
 * onCreate decodes the source Uri at reduced size into the bitmap field and sets up the view from
 * the Intent's extras. onClick then either cancels or cuts the view's crop rectangle out of that
 * same bitmap and writes it to the output Uri. Because the rectangle is in the decoded bitmap's
 * pixels, the output has the downsampled size, not the original file's size. Any failure while
 * reading or writing ends the screen through finishWithError with result code 204.
 */
package com.solviro.reader.widget.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen CropImage starts: shows the picked picture with a crop window of the asked
 * ratio, and on "done" writes the window's pixels as a JPEG of the asked quality to the output Uri.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/** Pictures are read at most this many pixels on their long side. */
	private static final int MAX_SIDE = 2048;

	private CropImageView cropImageView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_activity);
		cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
		findViewById(R.id.crop_done).setOnClickListener(this);

		Intent intent = getIntent();
		try {
			bitmap = decode((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE));
		} catch (IOException | RuntimeException e) {
			// RuntimeExceptions are caught as well, so failures from the resolver or decoder that
			// are not IOExceptions still produce an error result.
			finishWithError(e);
			return;
		}
		// decodeStream returns null for data it cannot decode, and that is reported as a failure
		// too.
		if (bitmap == null) {
			finishWithError(new IOException("无法读取图片"));
			return;
		}
		cropImageView.setImageBitmap(bitmap);
		CropImageView.Guidelines guidelines = (CropImageView.Guidelines) intent.getSerializableExtra(CropImage.EXTRA_GUIDELINES);
		if (guidelines != null) {
			cropImageView.setGuidelines(guidelines);
		}
		cropImageView.setMultiTouchEnabled(intent.getBooleanExtra(CropImage.EXTRA_MULTI_TOUCH, false));
		// Missing extras fall back to a 1:1 ratio and no multi-touch, and the view's own guideline
		// default stays when none is given.
		cropImageView.setAspectRatio(intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
	}

	private Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the dimensions without allocating pixels; the stream is then
		// reopened because the first read used it up.
		bounds.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size until the long side divided by it is at most 2048. Example: 5000
		// x 3000 gives 5000/2 = 2500, still too large, then 5000/4 = 1250, so inSampleSize is 4.
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_cancel) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
		// Quality defaults to 90 when the caller set none.
		int quality = getIntent().getIntExtra(CropImage.EXTRA_QUALITY, 90);
		try {
			Rect rect = cropImageView.getCropRect();
			// getCropRect keeps the rectangle within the bitmap, which createBitmap requires.
			Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			finishWithError(e);
			return;
		}
		// A success carries an ActivityResult with a null error, which lets callers tell it apart
		// from a cancel, whose answer has no Intent.
		setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(null)));
		finish();
	}

	private void finishWithError(Exception e) {
		setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
				new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(e)));
		finish();
	}
}
