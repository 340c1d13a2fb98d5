/*
 * Runs the image cropper from its builder to its result. A fragment starts it for a result, and
 * the test picks up the started intent and builds the crop activity from it. One test crops a
 * blank 300 by 400 picture at 3:2 and checks the written file's size. The other points it at a
 * missing file and checks the error result.
 */
package com.solviro.reader.widget.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.solviro.reader.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageTest {

	/** Starts the crop screen as a fragment does and returns it once it is shown. */
	private CropImageActivity startCrop(File source, File output, int aspectX, int aspectY) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new Fragment();
		// commitNow attaches the fragment at once, so it can start an activity on the next line.
		host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
		CropImage.activity(Uri.fromFile(source)).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false)
				.setAspectRatio(aspectX, aspectY).setOutputUri(Uri.fromFile(output)).setOutputCompressQuality(80).start(fragment);
		// The builder starts the activity through the fragment, so the host's shadow holds the
		// intent with every option set above.
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
	}

	@Test
	public void writesTheWindowAtTheAskedRatioInsideThePicture() throws Exception {
		File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
		File source = new File(dir, "source.png");
		FileOutputStream out = new FileOutputStream(source);
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File output = new File(dir, "header.jpg");

		CropImageActivity crop = startCrop(source, output, 3, 2);
		crop.findViewById(R.id.crop_done).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the size of the written JPEG, without decoding its pixels.
		BitmapFactory.decodeFile(output.getPath(), bounds);
		// the widest 3:2 window of a 300 px wide picture, at 90 %
		assertEquals(270, bounds.outWidth);
		assertEquals(180, bounds.outHeight);
	}

	@Test
	public void answersTheErrorCodeWhenThePictureCannotBeRead() {
		File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
		CropImageActivity crop = startCrop(new File(dir, "missing.png"), new File(dir, "out.jpg"), 1, 1);

		assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop).getResultCode());
		// The result intent carries the error as well as the code.
		assertNotNull(CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getError());
	}
}
