/*
 * The constructor inflates the bar and wires the send button, the switch between keyboard and
 * emoticon panel, and the grid's item clicks. init(Activity, groups) must then be called to build
 * one tab per group, show the first group and start tracking the text for the send button's
 * enabled state. The grid's adapter reads the shown list, which showGroup replaces before
 * notifying the adapter. The toggle and hideKeyboard keep the keyboard and the emoticon panel from
 * showing at the same time.
 */
package com.solviro.reader.widget.emoticon;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.EmoticonGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Input bar with an emoticon panel: the user's head, a text field, an emoticon button and a send
 * button; below it the emoticons of the chosen group and a tab per group. Picking an emoticon puts
 * its code into the text. Send stays off until the text has the minimum length.
 */
public class EmoticonInputMenu extends LinearLayout {
	protected EditText editText;
	private ImageView headerView;
	private View sendButton;
	private View emoticonMenu;
	private GridView gridView;
	private LinearLayout tabs;
	private int minInputLimit;
	private OnInputMenuListener listener;
	/**
	 * Backs the grid's adapter; it starts empty, so the grid has no items until a group is shown.
	 */
	private List<EnumEmoticon> shown = new ArrayList<EnumEmoticon>();

	public EmoticonInputMenu(Context context) {
		super(context);
		init(context);
	}

	public EmoticonInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_emoticon_input_menu, this);
		editText = (EditText) findViewById(R.id.emoticon_edit);
		headerView = (ImageView) findViewById(R.id.emoticon_header);
		sendButton = findViewById(R.id.emoticon_send);
		emoticonMenu = findViewById(R.id.emoticon_menu);
		gridView = (GridView) findViewById(R.id.emoticon_grid);
		tabs = (LinearLayout) findViewById(R.id.emoticon_tabs);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length is checked again at click time, so a send never passes text that is
				// shorter than the limit once trimmed.
				if (listener != null && hasMinInput()) {
					// The untrimmed text is passed, although the limit counts the trimmed length.
					listener.clickSendButton(getEditTextString());
				}
			}
		});
		findViewById(R.id.emoticon_toggle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the panel hides the keyboard first; closing it brings the keyboard back
				// with the field focused.
				if (emoticonMenu.getVisibility() == VISIBLE) {
					emoticonMenu.setVisibility(GONE);
					showKeyboard();
				} else {
					hideIme();
					emoticonMenu.setVisibility(VISIBLE);
				}
			}
		});
		gridView.setAdapter(new EmoticonAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = shown.get(position).getCode();
				// getSelectionStart returns -1 when the field has no cursor, and the code then
				// inserts at the start.
				int start = Math.max(editText.getSelectionStart(), 0);
				// The picked code is passed through textToEmotion before insertion, the same
				// conversion setText applies.
				editText.getText().insert(start, EnumEmoticon.textToEmotion(code, getContext()));
			}
		});
	}

	public void init(Activity activity, List<EmoticonGroup> groups) {
		// the bar stays above the keyboard
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initEmoticons(groups);
	}

	protected void initEmoticons(List<EmoticonGroup> groups) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSendButton();
			}
		});
		// Sets the starting state, because the watcher fires only on later edits.
		updateSendButton();
		tabs.removeAllViews();
		for (final EmoticonGroup group : groups) {
			ImageView tab = new ImageView(getContext());
			tab.setImageResource(group.getIconResId());
			// The padding is in raw pixels, not dp.
			tab.setPadding(16, 8, 16, 8);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showGroup(group);
				}
			});
			tabs.addView(tab);
		}
		// With an empty group list no tab is made and the grid stays empty.
		if (groups.size() > 0) {
			showGroup(groups.get(0));
		}
	}

	private void showGroup(EmoticonGroup group) {
		shown = group.getEmoticons();
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
	}

	private void updateSendButton() {
		sendButton.setEnabled(hasMinInput());
	}

	private boolean hasMinInput() {
		// Counts the trimmed length, so spaces alone do not count. Example: limit 2 and text " a "
		// trims to "a" of length 1, so send stays off; with the default limit 0 even empty text
		// passes.
		return editText.getText().toString().trim().length() >= minInputLimit;
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setHint(int resId) {
		editText.setHint(resId);
	}

	public void setMinInputLimit(int minInputLimit) {
		this.minInputLimit = minInputLimit;
		// Applies the new limit at once to the text already typed.
		updateSendButton();
	}

	public void setOnInputMenuListener(OnInputMenuListener listener) {
		this.listener = listener;
	}

	/** Touching the content above closes the keyboard and the emoticon panel. */
	public void bindToContent(View content) {
		content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyboard();
				}
				// Returning false leaves the touch to the content view's own handling, such as
				// scrolling and clicks.
				return false;
			}
		});
	}

	public ImageView getHeaderView() {
		return headerView;
	}

	public View getEmoticonMenu() {
		return emoticonMenu;
	}

	public String getEditTextString() {
		return editText.getText().toString();
	}

	public CharSequence getEditTextCharSeq() {
		return editText.getText();
	}

	public void setText(String text) {
		// Codes in the given text are converted the same way as picked emoticons.
		editText.setText(EnumEmoticon.textToEmotion(text, getContext()));
	}

	public void clearText() {
		// Emptying the field fires afterTextChanged, which turns send off again whenever the limit
		// is above 0.
		editText.setText("");
	}

	public void requestFocusEditText() {
		editText.requestFocus();
	}

	/** Hides the keyboard and the emoticon panel. */
	public void hideKeyboard() {
		hideIme();
		emoticonMenu.setVisibility(GONE);
	}

	/** Back first closes an open emoticon panel. */
	public boolean interceptBackPress() {
		// Returns true only when the panel was open and has now been closed, telling the caller
		// the back press was used.
		if (emoticonMenu.getVisibility() == VISIBLE) {
			emoticonMenu.setVisibility(GONE);
			return true;
		}
		return false;
	}

	private void hideIme() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field's window token tells the input method manager which window's keyboard to hide.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void showKeyboard() {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	private class EmoticonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when the grid passes one; the cast holds because this
			// adapter only ever creates ImageViews.
			ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
			imageView.setImageResource(shown.get(position).getResId());
			return imageView;
		}
	}

	public interface OnInputMenuListener {
		void clickSendButton(String content);
	}
}
