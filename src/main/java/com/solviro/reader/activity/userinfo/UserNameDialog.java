/*
 * Shows an edit box prefilled with the current nickname, plus two buttons that only report to the
 * listener; the dialog never closes itself.
 */
package com.solviro.reader.activity.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseDialog;

/**
 * Edits the nickname. "OK" hands the typed name to the listener, which closes the dialog once the
 * server took it; "cancel" asks the listener to close it.
 */
public class UserNameDialog extends BaseDialog implements View.OnClickListener {

	public interface IUserNameDialogListener {
		void ok(String username);

		void cancel();
	}

	private IUserNameDialogListener listener;
	private String username;
	private EditText editText;

	public void setListener(IUserNameDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called before the view is created, because onCreateView reads it once to prefill the
	 * box.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_user_name, container, false);
		editText = (EditText) view.findViewById(R.id.user_name_edit);
		if (username != null) {
			editText.setText(username);
			// Puts the cursor after the last character so typing appends to the name.
			editText.setSelection(username.length());
		}
		view.findViewById(R.id.user_name_ok).setOnClickListener(this);
		view.findViewById(R.id.user_name_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Without a listener both buttons do nothing and the dialog stays open.
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.user_name_ok) {
			// The name is trimmed and may be empty; checking it is left to the listener.
			listener.ok(editText.getText().toString().trim());
		} else {
			listener.cancel();
		}
	}
}
