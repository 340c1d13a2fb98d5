/*
 * Offers three buttons through one click handler. Only cancel acts inside the dialog; the two
 * picks are reported to the listener as an index.
 */
package com.solviro.reader.activity.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseDialog;

/**
 * Asks where a new avatar comes from: the listener gets 0 for the gallery, 1 for the camera. The
 * listener closes the dialog; "cancel" closes it here.
 */
public class PhotoDialog extends BaseDialog implements View.OnClickListener {

	public interface IPhotoDialogListener {
		void click(int index);
	}

	private IPhotoDialogListener listener;

	public void setListener(IPhotoDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_photo, container, false);
		view.findViewById(R.id.photo_gallery).setOnClickListener(this);
		view.findViewById(R.id.photo_camera).setOnClickListener(this);
		view.findViewById(R.id.photo_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_cancel) {
			dismiss();
		} else if (listener != null) {
			// Any view other than the gallery counts as the camera, and only the gallery and
			// camera buttons reach here, so 1 always means camera. With no listener set, the picks
			// do nothing and the dialog stays up.
			listener.click(v.getId() == R.id.photo_gallery ? 0 : 1);
		}
	}
}
