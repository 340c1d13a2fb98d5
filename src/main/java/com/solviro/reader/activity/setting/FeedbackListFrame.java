/*
 * Shows the feedback conversation and sends new messages. onCreateView builds the list over a
 * shared jsonList, sets up the emoticon input menu and its avatar, and onActivityCreated then
 * loads the first page. A list load and a send each start a StringSyncThread with the fragment's
 * handler and their own what code. handleMessage switches on that code, appends the returned items
 * to jsonList and scrolls to the end. The progress dialog field links a send to its reply so it
 * can be closed there.
 */
package com.solviro.reader.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.emoticon.EmoticonInputMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 反馈界面 功能界面
 */

public class FeedbackListFrame extends BaseNetListFragment implements
		View.OnClickListener, EmoticonInputMenu.OnInputMenuListener {
	/**
	 * Page size sent as the size query parameter of each list request.
	 */
	private static final int PAGE_SIZE = 20;
	private ListView listView;
	private StringSyncThread addSyncThread;
	private EmoticonInputMenu inputMenu;
	private ImageView imageView_header;// 输入框用户头像
	/**
	 * The what codes that tag replies; list loads and sends share one handler, and handleMessage
	 * tells them apart by these.
	 */
	private static final int WHAT_FEEDBACK_LIST = 1;
	private static final int WHAT_FEEDBACK_ADD = 2;
	/**
	 * Shown while a send is in flight; handleMessage dismisses it whether the send succeeded,
	 * failed or came back unparsable.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container,
				false);
		listView = (ListView) view.findViewById(R.id.listView_feedback);
		// Created here and wrapped by the adapter; handleMessage appends to this same list and
		// then notifies the adapter, so both must refer to one object.
		jsonList = new ArrayList<JSONObject>();
		listAdapter = new FeedbackAdapter(getActivity(), jsonList);
		listView.setAdapter(listAdapter);
		inputMenu = (EmoticonInputMenu) view
				.findViewById(R.id.emoticon_input_menu);
		inputMenu.setHint(R.string.feedback_say_hint);
		// Matches the two-character minimum that performSend checks again.
		inputMenu.setMinInputLimit(2);
		inputMenu.setOnInputMenuListener(this);
		inputMenu.bindToContent(listView);
		imageView_header = inputMenu.getHeaderView();
		if (imageView_header != null) {
			String iconUrl = ConfigService
					.getStringValue("userIcon");
			if (StringUtil.strNotNull(iconUrl)) {
				iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
				// The header avatar drops the "@!us" part of the URL, which the adapter's row
				// avatars keep.
				iconUrl = iconUrl.replace("@!us", "");
			}
			ImageLoader.getInstance().displayImage(iconUrl, imageView_header,
					ImageLoaderOptUtils.getHeaderOpt());
		}

		errorView = (ErrorView) view.findViewById(R.id.error_view);
		errorView.setListener(this);
		setLoadingView(view);

		// 初始化表情框
		List<EmoticonGroup> emoticonGroups = new ArrayList<EmoticonGroup>();
		EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile,
				EnumEmoticon.getEmotionGroup_0());
		emoticonGroups.add(emoticonGroup0);
		inputMenu.init(getActivity(), emoticonGroups);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page loads here, after onCreateView, because clickRefresh uses loadingView and
		// errorView, which are set up there.
		clickRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A send still in flight is cancelled when the fragment is destroyed.
		cancelThread(addSyncThread);
	}

	/**
	 * 读取列表
	 */
	private void loadDateFromNet(int id) {
		// Builds the request path; for example, id 0 gives "/feedback?size=20&lastFeedbackId=0".
		syncThread = new StringSyncThread(handler,
				"/feedback" + "?size=" + PAGE_SIZE
						+ "&lastFeedbackId=" + id, WHAT_FEEDBACK_LIST);
		syncThread.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Replies that arrive after destruction are ignored.
		if (onDestory) {
			return false;
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		String result = (String) msg.obj;
		JSONObject jj = JsonUtil.getJSONObject(result);
		// A reply that does not parse as JSON shows a toast, closes the sending dialog of a send
		// and returns false.
		if (jj == null) {
			showToast(R.string.network_fail);
			if (msg.what == WHAT_FEEDBACK_ADD && pd != null) {
				pd.dismiss();
			}
			return false;
		} else {
			switch (msg.what) {
			case WHAT_FEEDBACK_LIST:
				// Items from "data" are appended to what jsonList already holds, without clearing
				// it first; entries that are not JSON objects are skipped.
				if (JsonUtil.getBoolean(jj, "result")) {
					listView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.INVISIBLE);
					JSONArray array = JsonUtil.getJSONArray(jj, "data");
					if (array == null) {
						// A successful reply without a "data" array returns early and skips the
						// scroll below.
						return false;
					}
					for (int i = 0; i < array.length(); i++) {
						try {
							if (array.optJSONObject(i) != null) {
								jsonList.add(array.optJSONObject(i));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					listAdapter.notifyDataSetChanged();
				} else {
					// A failed list load hides the list and shows the error view in its place.
					listView.setVisibility(View.INVISIBLE);
					errorView.setVisibility(View.VISIBLE);
				}
				break;
			case WHAT_FEEDBACK_ADD:
				// On a successful send, the message object the server returns becomes a new row;
				// without "data" the input is still cleared, but no row is added.
				if (JsonUtil.getBoolean(jj, "result")) {
					inputMenu.clearText();
					JSONObject m = JsonUtil.getJSONObject(jj, "data");
					if (m != null) {
						jsonList.add(m);
						listAdapter.notifyDataSetChanged();
					}
				} else {
					if (isAdded()) {
						Toast.makeText(getActivity(), R.string.send_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (pd != null) {
					pd.dismiss();
				}
				break;
			default:
				break;
			}

			// After either reply the list jumps to its last row, which is the most recently
			// appended one; an empty list is left as it is.
			int count = listAdapter.getCount();
			if (count > 0) {
				listView.setSelection(count - 1);
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public String getRelUrl() {
		return null;
	}

	/** 重新加载列表 */
	@Override
	public void clickRefresh() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.INVISIBLE);
		// Every refresh asks with lastFeedbackId 0.
		loadDateFromNet(0);
	}

	@Override
	public void clickSendButton(String text) {
		performSend(text);
	}

	/**
	 * 执行发送
	 */
	private void performSend(String text) {
		// A send needs a network connection and text of at least two characters; if either check
		// fails, a toast is shown, and only while the fragment is attached.
		if (ReaderApplication.getInstance().isNetworkConnected()) {
			if (StringUtil.strNotNull(text) && text.length() >= 2) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("content", text);
				// The remark field sends the application's handset info along with the content.
				params.put("remark", ReaderApplication.getInstance()
						.getHandSetInfo());
				addSyncThread = new StringSyncThread(handler,
						"/feedback", WHAT_FEEDBACK_ADD, params);
				addSyncThread.execute(EnumMethodType.POST);
				// The dialog is cancelable, so the user can close it while the POST continues.
				pd = ProgressDialog.show(getActivity(), "提示", "正在发送", true,
						true);
			} else {
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.please_2_words, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.network_check_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public boolean interceptBackPress() {
		// FeedbackActivity calls this on the back key; true means the input menu took the press,
		// and with no menu the press goes on to the activity.
		if (inputMenu != null) {
			return inputMenu.interceptBackPress();
		}
		return false;
	}
}
