/*
 * Lets the user write a title and body for a review of the book whose id comes in the intent
 * extras, and posts it. Both text fields share one watcher that reruns validateForm after every
 * change. Validation stores the trimmed texts and a valid flag, and enables the send button to
 * match. A click on send posts the stored texts in a background thread when the form is valid, and
 * shows a progress dialog. handleMessage then dismisses the dialog and either returns the server's
 * data to the caller and finishes, or shows an error.
 */
package com.solviro.reader.activity.review;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.EnumResultType;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditReviewActivity extends BaseFragmentActivity implements
		OnClickListener {
	private View rootView;
	private View toolBar;
	// 发送
	private View button_send;
	private EditText titleView, contentView;
	/**
	 * Set only by validateForm; onClick sends only while it is true.
	 */
	private boolean valid;
	private ProgressDialog progressDialog;
	/**
	 * Trimmed texts captured by the latest validateForm; sendReview posts these, not the live
	 * field contents.
	 */
	private String s_title, s_content;
	private int bookId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_edit_review);
		rootView = findViewById(R.id.root);
		toolBar = findViewById(R.id.toolbar);
		button_send = findViewById(R.id.button_send);
		button_send.setOnClickListener(this);
		setToolBarHeight(rootView, toolBar);
		setToobatTitle("写评论");
		// Expects the intent to carry extras; a missing bookId reads as 0, which validateForm
		// treats as a nonexistent book.
		bookId = getIntent().getExtras().getInt("bookId");
		titleView = (EditText) findViewById(R.id.title);
		contentView = (EditText) findViewById(R.id.content);

		// One watcher serves both fields, so editing either one revalidates the whole form.
		TextWatcher mTextWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				validateForm();
			}
		};
		titleView.addTextChangedListener(mTextWatcher);
		contentView.addTextChangedListener(mTextWatcher);

	}

	public void alert(String str) {
		Toast.makeText(ReaderApplication.getContext(), str, Toast.LENGTH_SHORT)
				.show();
	}

	/***
	 * 表单校验
	 */
	public void validateForm() {
		// Checked first, so with no book id the form never becomes valid and every edit shows the
		// alert again.
		if (bookId == 0) {
			alert("作品不存在");
			valid = false;
			setButtonEnabled(false);
			return;
		}
		s_title = titleView.getText().toString().trim();
		s_content = contentView.getText().toString().trim();
		// A title or content rejected by StringUtil.strIsNull makes the form invalid without an
		// alert; only the length limits produce one.
		if (StringUtil.strIsNull(s_title) || StringUtil.strIsNull(s_content)) {
			valid = false;
		} else {
			// Limits count chars of the trimmed text. For example, a 21-char title is invalid and
			// alerts about the title even if the content is fine, and the content limit of 2000 is
			// only checked once the title passes.
			if (s_title.length() > 20) {
				valid = false;
				alert("标题最多20字");
			} else if (s_content.length() > 2000) {
				valid = false;
				alert("内容最多2000字");
			} else {
				valid = true;
			}
		}
		setButtonEnabled(valid);
	}

	public void sendReview() {
		// The book id goes in the path, and the texts go as the name and content POST parameters.
		String relUrl = "/review/add/" + bookId;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", s_title);
		params.put("content", s_content);
		syncThread = new StringSyncThread(handler, relUrl, params);
		syncThread.execute(EnumMethodType.POST);

		// handleMessage dismisses this dialog when the reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_title);
		progressDialog.setMessage("评论提交中，请稍后...");
		progressDialog.show();
	}

	public void sendOk(String review) {
		alert("评论发表成功");
		Intent it = new Intent();
		it.putExtra("review", review);
		// Returns the server's data under "review", using ReviewListFragment.REQUEST_CODE as the
		// result code.
		setResult(ReviewListFragment.REQUEST_CODE,it);
		finish();
	}

	/**
	 * 设置输入框是否可用
	 * 
	 * @param isEnabled
	 */
	public void setEditEnabled(boolean isEnabled) {
		if (isEnabled) {
			titleView.setEnabled(true);
			contentView.setEnabled(true);
		} else {
			titleView.setEnabled(false);
			contentView.setEnabled(false);
		}
	}

	/**
	 * 设置按钮是否可用
	 * 
	 * @param isEnabled
	 */
	public void setButtonEnabled(boolean isEnabled) {
		button_send.setEnabled(isEnabled);
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		// Once onDestory is set, the reply is ignored and false is returned.
		if (onDestory) {
			ret = false;
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String content = (String) msg.obj;
			JSONObject jo = JsonUtil.getJSONObject(content);
			boolean result = JsonUtil.getBoolean(jo, "result");
			if (result) {
				String data = JsonUtil.getString(jo, "data");
				sendOk(data);
			} else {
				// Error text falls back in order: the description mapped from the result code,
				// then the server's message, then a generic network failure text.
				int code = JsonUtil.getInt(jo, "code");
				String err = EnumResultType.getHumanDesc(code);
				if (StringUtil.strIsNull(err)) {
					err = JsonUtil.getString(jo, "message");
				}
				if (StringUtil.strIsNull(err)) {
					err = "网络请求失败";
				}
				Toast.makeText(ReaderApplication.getContext(), err,
						Toast.LENGTH_LONG).show();
			}
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_send:
			// 表单校验
			if (valid) {
				sendReview();
			}
			break;

		default:
			break;
		}
	}
}
