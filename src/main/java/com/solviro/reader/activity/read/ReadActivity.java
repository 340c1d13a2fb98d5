/*
 * Hosts a full-screen reading screen around a ReadFragment and routes hardware keys to it. Volume
 * keys turn pages unless the chapter comment panel is open. Back closes, one layer per press, the
 * comment reply control, the drawer, the menu and the comment panel, and then hands off to the
 * fragment's own back handling. followBookDialog offers to add the current book to the shelf, and
 * bookFollow starts a background request whose reply arrives in handleMessage under
 * WHAT_BOOK_FOLLOW; that handler stores the book, broadcasts a shelf update and closes the
 * activity. The progress dialog and the sync thread are kept in fields so the reply handler can
 * dismiss the dialog and a new request can replace the thread.
 */
package com.solviro.reader.activity.read;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;

import java.util.Calendar;

import org.json.JSONObject;

/**
 *
 * 阅读
 * 
 * 
 */
public class ReadActivity extends BaseFragmentActivity {

	/**
	 * Message code the follow request carries; handleMessage switches on it to recognise the
	 * reply.
	 */
	public static final int WHAT_BOOK_FOLLOW = 5;
	private static final String TAG = "ReadActivity";
	/**
	 * Request code passed to the login activity when starting it for a result.
	 */
	private static final int RESULT_CHAPTER_REPLY = 10;// 回复评论
	private ReadFragment readFragment;
	private ProgressDialog pd;
	private Book book;

	private StringSyncThread followSyncThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_read);
		// Reuses a fragment already attached to the container, so a recreated activity does not
		// add a second ReadFragment.
		readFragment = (ReadFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_read);
		if (readFragment == null) {
			readFragment = new ReadFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_read, readFragment).commit();
		}

		// The book id doubles as the notification id, so opening a book dismisses the notification
		// posted under its id; with no extra the id is 0.
		int bookId = getIntent().getIntExtra("bookId", 0);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(bookId);

	}

	/**
	 * 
	 * 登录
	 */
	public void login() {
		Intent it = new Intent(this, UserLoginActivity.class);
		startActivityForResult(it, RESULT_CHAPTER_REPLY);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logd(TAG, "onDestroy");

		// Releases the reply control only if both the fragment and its control exist.
		if ( readFragment != null && readFragment.chapterReplyCtrl != null)
			readFragment.chapterReplyCtrl.destory();
	}

	// 保持屏幕不灭

	private void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 
	 * 按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean ret = true;
		// Volume keys turn pages only while the comment panel is closed; otherwise they fall
		// through to default handling. Both down and up events are consumed so the system volume
		// does not change, but the page turns only on ACTION_UP, so one press turns one page.
		if (!readFragment.chapterReplyCtrl.isOpen()) {
			switch (keyCode) {
			// 音量+键：向上翻页
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					readFragment.showPrev();
				}
				return ret;
				// 音量-键：向下翻页
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					readFragment.showNext();
				}
				return ret;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// 返回键退出
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0 ) {
			// 评论关闭
			 if(readFragment.chapterReplyCtrl.keyBack()){
				  return true;
			 }
			if (readFragment != null) {
				if (readFragment.isDrawerOpen()) {
					readFragment.closeDrawer();
					return ret;
				} else if (readFragment.hideMenu()) {
					return ret;
				}else if(readFragment.chapterReplyCtrl.isOpen()){
					readFragment.closeComment();
					return ret;
				}
				// With nothing left to close, the fragment decides how to leave the reader.
				readFragment.clickBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	public ReadFragment getReadFragment() {
		return readFragment;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each message is expected to carry the reply text as a String in obj.
		String content = (String) msg.obj;
		JSONObject jo = JsonUtil.getJSONObject(content);
		switch (msg.what) {
		case ReadActivity.WHAT_BOOK_FOLLOW:
			boolean result = JsonUtil.getBoolean(jo, "result");
			if (result) {
				JSONObject bookJson = JsonUtil.getJSONObject(jo, "data");
				Book book = BookService.getBook(bookJson);
				if (book != null) {
					// Stamps the shelf position with the current time in milliseconds before
					// saving.
					book.setPositionInShelf(Calendar.getInstance()
							.getTimeInMillis());
					BookService.addOrUpdateBook(book);
					// Tells "local_notify" listeners that this book id was added to the shelf,
					// using the SHELF_SHOW_ADD type value.
					Intent it = new Intent("local_notify");
					it.putExtra("bookId", book.getBookId());
					it.putExtra("type", EnumLocalTType.SHELF_SHOW_ADD.getValue());
					sendBroadcast(it);
				}
			} else {
				Toast.makeText(ReaderApplication.getContext(),
						R.string.follow_error, Toast.LENGTH_SHORT).show();
			}
			if (pd != null) {
				pd.dismiss();
			}
			// The reader closes after the follow reply whether it succeeded or failed.
			finish();
		}
		return super.handleMessage(msg);
	}

	/**
	 * Asks about following the book before leaving: the positive button runs bookFollow for the
	 * fragment's book id, and the negative one just closes the reader.
	 */
	public void followBookDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.read_back_dialog_title);
		ad.setMessage(R.string.read_back_dialog_message);
		ad.setPositiveButton(R.string.read_back_dialog_follow,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 加入书架
						bookFollow(readFragment.bookId);
					}
				});
		ad.setNegativeButton(R.string.read_back_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		ad.show();
	}

	/**
	 * 加入书架
	 * 
	 * @param bookId
	 */
	private void bookFollow(int bookId) {
		// app是否已经登录
		boolean isLogin = ReaderApplication.getInstance().userIsLogin();
		// Without a logged-in user nothing is sent and the reader stays open.
		if (!isLogin) {
			Toast.makeText(ReaderApplication.getContext(), "请先登录",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only a book not already stored locally is requested; if one is found, nothing happens
		// and the reader stays open.
		Book book = BookService.getBook(bookId);
		if (book == null) {
			boolean isConnected = ReaderApplication.getInstance()
					.isNetworkConnected();
			if (isConnected) {
				pd = ProgressDialog.show(this,
						this.getString(R.string.dialog_title),
						this.getString(R.string.follow_waiting), true, true);
				// Passes any earlier follow thread to cancelThread before replacing it, so the
				// field refers only to the newest request.
				cancelThread(followSyncThread);
				// The reply is posted to handler with WHAT_BOOK_FOLLOW, which handleMessage uses
				// to choose the follow branch.
				followSyncThread = new StringSyncThread(handler,
						NetUtil.getBookFollowRelUrl(bookId,
								getClass().getSimpleName()), WHAT_BOOK_FOLLOW);
				followSyncThread.execute();
			} else {
				Toast.makeText(ReaderApplication.getContext(),
						R.string.network_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
