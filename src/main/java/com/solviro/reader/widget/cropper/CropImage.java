/*
 * ActivityBuilder builds the Intent for CropImageActivity, with each setter storing one extra
 * under the keys declared here, and getActivityResult unpacks the answer the activity returns. The
 * keys are package-private, so only this class and the activity share them. The caller watches for
 * request code 203 in onActivityResult and then reads getActivityResult; its error is null on
 * success.
 */
package com.solviro.reader.widget.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Starts the crop screen (CropImageActivity) and reads what it answers. The screen answers
 * RESULT_OK once the cropped image is written to the output Uri, or 204 with the error.
 */
public final class CropImage {

	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	/**
	 * These keys are the contract with CropImageActivity, which reads each one with its own
	 * default when it is absent.
	 */
	static final String EXTRA_SOURCE = "crop_source";
	static final String EXTRA_GUIDELINES = "crop_guidelines";
	static final String EXTRA_MULTI_TOUCH = "crop_multi_touch";
	static final String EXTRA_ASPECT_X = "crop_aspect_x";
	static final String EXTRA_ASPECT_Y = "crop_aspect_y";
	static final String EXTRA_OUTPUT = "crop_output";
	static final String EXTRA_QUALITY = "crop_quality";
	static final String EXTRA_RESULT = "crop_result";

	private CropImage() {
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/**
	 * The result the crop screen put in its answer, or null when it sent none (cancelled).
	 */
	public static ActivityResult getActivityResult(Intent data) {
		// The Serializable extra is cast back to ActivityResult; an answer Intent without that
		// extra also yields null.
		return data != null ? (ActivityResult) data.getSerializableExtra(EXTRA_RESULT) : null;
	}

	public static final class ActivityBuilder {
		/**
		 * Extras build up on one Intent and the target class is set only in start, so the setters
		 * may be called in any order.
		 */
		private final Intent intent = new Intent();

		private ActivityBuilder(Uri source) {
			// The source Uri is the only extra every request carries; all the others are optional.
			intent.putExtra(EXTRA_SOURCE, source);
		}

		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
			intent.putExtra(EXTRA_GUIDELINES, guidelines);
			return this;
		}

		public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
			intent.putExtra(EXTRA_MULTI_TOUCH, multiTouchEnabled);
			return this;
		}

		/**
		 * Values of 0 or less are ignored by CropImageView.setAspectRatio, which then keeps its
		 * 1:1 default.
		 */
		public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
			intent.putExtra(EXTRA_ASPECT_X, aspectRatioX);
			intent.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
			return this;
		}

		public ActivityBuilder setOutputUri(Uri outputUri) {
			intent.putExtra(EXTRA_OUTPUT, outputUri);
			return this;
		}

		public ActivityBuilder setOutputCompressQuality(int quality) {
			intent.putExtra(EXTRA_QUALITY, quality);
			return this;
		}

		/**
		 * The answer comes to the fragment's onActivityResult with request code 203.
		 */
		public void start(Fragment fragment) {
			// The fragment must be attached, because its activity supplies the context for the
			// explicit Intent.
			Context context = fragment.getActivity();
			intent.setClass(context, CropImageActivity.class);
			fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * Serializable so it can travel as an Intent extra; the Exception it holds is serialized with
	 * it.
	 */
	public static final class ActivityResult implements Serializable {
		private final Exception error;

		ActivityResult(Exception error) {
			this.error = error;
		}

		/** Why the crop failed; null when it succeeded. */
		public Exception getError() {
			return error;
		}
	}
}
