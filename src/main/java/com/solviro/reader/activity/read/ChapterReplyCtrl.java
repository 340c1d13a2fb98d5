/*
 * Runs the chapter comment panel for ReadFragment. init inflates the panel into the given layout
 * and sets two touch listeners: one on the reading view, which tracks an upward pull and opens the
 * panel, and one on the reply list, which closes it. Replies are fetched on a StringSyncThread
 * that posts to the fragment's handler, and the fragment passes each result to getData. Call init
 * before anything else, because the views are looked up there.
 */
package com.solviro.reader.activity.read;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.EnumInfo;
import com.solviro.reader.util.GestureDirection;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ReadSendDanmakuView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chapter comment panel under the reader's page. Pulling the page up far enough opens it (the
 * fragment slides the page away and then asks for the list); back, a pull down from the top of the
 * list or the close button shuts it.
 * Comments are sent through the fragment; a successful send reloads the list, a send refused for
 * want of a login opens the login screen.
 */
public class ChapterReplyCtrl implements ReadSendDanmakuView.IReadSendDanmakuViewListener {
	/** the reply list; the reader's own replies use other what codes */
	private static final int WHAT_REPLY_LIST = 90;
	/** as ReadFragment.changeReadViewPosition: the page follows 0.6 of the pull, 120 px opens */
	private static final float PULL_RATIO = 0.6f;
	/**
	 * For example, a 200 px pull counts as 120 (200 × 0.6), which is just enough, so about 200 px
	 * of finger travel is needed either way.
	 */
	private static final int PULL_OPEN = 120;

	private ReadFragment fragment;
	private Handler handler;
	private RelativeLayout comments;
	private ListView listView;
	private TextView emptyView;
	private ReadSendDanmakuView sendView;
	private List<JSONObject> replies = new ArrayList<JSONObject>();
	private ReplyAdapter adapter = new ReplyAdapter();
	private StringSyncThread listThread;
	/**
	 * loadReplyList sets it and closeReplyList clears it; send results are handled only while it
	 * is set.
	 */
	private boolean open;
	/**
	 * The chapter of the last list request, which is reloaded after a successful send.
	 */
	private int chapterId;

	private float downX, downY;
	/**
	 * True once the current drag on the page has been taken as a pull up; from then on the page
	 * follows the finger and the events are consumed.
	 */
	private boolean pulling;
	/** where a drag on the list began while the list was at its top, else -1 */
	private float listDownY = -1;
	private GestureDirection.GestureInfo gestureInfo = new GestureDirection.GestureInfo();

	public ChapterReplyCtrl(ReadFragment fragment, Handler handler, RelativeLayout comments) {
		this.fragment = fragment;
		this.handler = handler;
		this.comments = comments;
	}

	public ChapterReplyCtrl init() {
		LayoutInflater.from(comments.getContext()).inflate(R.layout.layout_chapter_reply, comments, true);
		listView = (ListView) comments.findViewById(R.id.reply_list);
		emptyView = (TextView) comments.findViewById(R.id.reply_empty);
		sendView = (ReadSendDanmakuView) comments.findViewById(R.id.reply_send);
		sendView.setListener(this);
		listView.setAdapter(adapter);
		// The system's touch slop keeps small finger movements from being read as a pull.
		final int touchSlop = ViewConfiguration.get(comments.getContext()).getScaledTouchSlop();
		fragment.readView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return pull(event, touchSlop);
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return pullDown(event);
			}
		});
		return this;
	}

	/** A downward drag from the top of the list, released as far as a pull up opens, closes the panel. */
	private boolean pullDown(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The list counts as at its top when it is empty or its first row is fully below the
			// padding; a drag that starts anywhere else is never read as a close.
			boolean atTop = listView.getChildCount() == 0
					|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
			listDownY = atTop ? event.getY() : -1;
			return false;
		case MotionEvent.ACTION_UP:
			// For example, a press at y=100 and a release at y=320 give 220 × 0.6 = 132, which is
			// at least 120 and closes the panel; a release at y=280 gives 108, and the list just
			// scrolls.
			if (listDownY >= 0 && (event.getY() - listDownY) * PULL_RATIO >= PULL_OPEN) {
				listDownY = -1;
				fragment.closeComment();
				return true;
			}
			break;
		}
		return false;
	}

	/** An upward drag moves the page with it; released far enough, the panel opens. */
	private boolean pull(MotionEvent event, int touchSlop) {
		// Positive when the finger is above where it started. It is computed before the switch, so
		// on ACTION_DOWN it uses the previous drag's start and is not used.
		float up = downY - event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only when the finger has moved up more than the slop, and more up than
			// sideways, while readView.isShowing() is false.
			if (!pulling && up > touchSlop && up > Math.abs(event.getX() - downX) && !fragment.readView.isShowing()) {
				pulling = true;
			}
			if (pulling) {
				// the distance pulled up, which is how far the page moves up
				gestureInfo.offsetY = Math.max(0, up);
				fragment.changeReadViewPosition(gestureInfo);
			}
			// Until a pull starts, move events are not consumed, so the reading view's own
			// handling still receives them.
			return pulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			// A cancel never opens the panel, however far it was pulled.
			if (up * PULL_RATIO >= PULL_OPEN && event.getAction() == MotionEvent.ACTION_UP) {
				fragment.openComment();
			} else {
				// The pull was too short, so the page goes back to its place and the status line
				// is hidden.
				gestureInfo.offsetY = 0;
				fragment.changeReadViewPosition(gestureInfo);
				fragment.openStatusView.setVisibility(View.INVISIBLE);
			}
			// The release is consumed, so the reading view does not receive the end of a pull.
			return true;
		}
		return false;
	}

	/** Sees each reply of the fragment first; true when it was the panel's own. */
	public boolean getData(int what, JSONObject json) {
		if (what == WHAT_REPLY_LIST) {
			// On success the list is replaced, not appended to, because each request fetches the
			// whole page of replies at once.
			if (JsonUtil.getBoolean(json, "result")) {
				replies.clear();
				JSONArray data = JsonUtil.getJSONArray(json, "data");
				for (int i = 0; data != null && i < data.length(); i++) {
					replies.add(JsonUtil.getJSONObject(data, i));
				}
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(replies.isEmpty() ? View.VISIBLE : View.GONE);
				fragment.setStatusText(ReadFragment.REPLY_STATUS_COMPLETE);
			} else {
				fragment.setStatusText(ReadFragment.REPLY_STATUS_ERROR);
			}
			return true;
		}
		// A send result is acted on only while the panel is open, and false is returned even then,
		// so the fragment still handles it as well.
		if (what == BaseReadFragmentSuper.WHAT_BARRAGE_SEND_CHAPTER && open) {
			if (JsonUtil.getBoolean(json, "result")) {
				sendView.clearText();
				// Reloading shows the new comment; loadReplyList also cancels any list request
				// still running.
				loadReplyList(chapterId);
			} else if (EnumInfo.getEnum(JsonUtil.getString(json, "code")) == EnumInfo.ACCOUNTS_NO_LOGIN) {
				((ReadActivity) fragment.getActivity()).login();
			} else {
				String message = JsonUtil.getString(json, "message");
				Toast.makeText(comments.getContext(), StringUtil.strNotNull(message) ? message : "发送失败",
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	public void loadReplyList(int chapterId) {
		this.chapterId = chapterId;
		open = true;
		// Cancels any request still running, so listThread only ever holds the newest one.
		cancel();
		// Asks for up to 100 replies in one page; the result reaches getData through the handler
		// as WHAT_REPLY_LIST.
		listThread = new StringSyncThread(handler, "/reply/list/" + chapterId + "/4?pageSize=100&isAsc=false",
				WHAT_REPLY_LIST);
		listThread.execute(EnumMethodType.GET);
	}

	public void cancel() {
		if (listThread != null) {
			listThread.cancel(true);
			listThread = null;
		}
	}

	public void hideIMM() {
		InputMethodManager imm = (InputMethodManager) comments.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sendView.getEditText().getWindowToken(), 0);
	}

	/** After the page is back: the status line goes below the screen until the next pull. */
	public void closeReplyList() {
		open = false;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.openStatusView.getLayoutParams();
		// A top margin equal to the screen height puts the status line just below the visible
		// area.
		params.topMargin = fragment.getScreenHeight();
		fragment.openStatusView.setLayoutParams(params);
	}

	/** A new chapter starts with an empty list. */
	public void clearReplyList() {
		// Leaves open and the empty text as they are; the next successful list reply sets the
		// empty text again.
		replies.clear();
		adapter.notifyDataSetChanged();
	}

	public boolean isOpen() {
		return open;
	}

	/** Back first leaves the comment field, if it is being typed in. */
	public boolean keyBack() {
		// Returns false when the field has no focus, leaving the key to the caller.
		if (open && sendView.getEditText().hasFocus()) {
			hideIMM();
			sendView.getEditText().clearFocus();
			return true;
		}
		return false;
	}

	public void destory() {
		// Stops only the running request; the touch listeners stay on the views.
		cancel();
	}

	@Override
	public void clickSend(String content) {
		fragment.clickSend(content);
	}

	@Override
	public void clickClose() {
		fragment.closeComment();
	}

	private class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_paragraph_comment, parent, false);
			}
			JSONObject reply = replies.get(position);
			((TextView) convertView.findViewById(R.id.user_name)).setText(JsonUtil.getString(reply, "author"));
			((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.getDate(new Date(JsonUtil.getLong(reply, "updateTime"))));
			((TextView) convertView.findViewById(R.id.review_summary)).setText(
					EnumEmoticon.textToEmotion(JsonUtil.getString(reply, "content"), parent.getContext()));
			return convertView;
		}
	}
}
