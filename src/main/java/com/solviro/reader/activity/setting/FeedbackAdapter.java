/*
 * Binds a list of feedback messages held as JSONObjects to chat-style rows for a ListView.
 * getItemViewType sorts each item by its "send" flag into a support-side or a user-side layout.
 * getView inflates that layout only for a new row and caches its child views in a ViewCache tag.
 * showTime compares each item's "time" with the item before it to decide whether the timestamp bar
 * is shown. The user's avatar URL is read from configuration once, in the constructor, and reused
 * for every user row.
 */
package com.solviro.reader.activity.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FeedbackAdapter extends BaseHomeAdapter {
	/**
	 * Type codes returned by getItemViewType; getView also uses them to pick the row layout.
	 */
	private final int ITEM_TYPE_ADMIN = 0;// 客服
	private final int ITEM_TYPE_USER = 1;// 用户
	private String iconUrl;// 用户头像链接
	private Bitmap userHead;

	public FeedbackAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		// The stored icon path is made absolute with the image server domain only when strNotNull
		// accepts it; otherwise getView loads no remote avatar.
		iconUrl = ConfigService.getStringValue("userIcon");
		if (StringUtil.strNotNull(iconUrl)) {
			iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
		}

		userHead = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.head_pic);
	}

	@Override
	public int getItemViewType(int position) {
		JSONObject jj = getItem(position);
		// A missing or false "send" flag counts as a received message and gets type 0; only true
		// gives type 1.
		boolean isReceivedMessage = !(JsonUtil.getBoolean(jj, "send"));
		return isReceivedMessage ? ITEM_TYPE_ADMIN : ITEM_TYPE_USER;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache holder = null;
		JSONObject jj = getItem(position);
		boolean isReceivedMessage = !(JsonUtil.getBoolean(jj, "send"));
		// A layout is inflated only when no recycled view is offered; the ListView recycles rows
		// per view type, so a reused row already has this position's layout.
		if (convertView == null) {
			int layoutId = 0;
			int itemViewType = getItemViewType(position);
			switch (itemViewType) {
			case ITEM_TYPE_ADMIN:// 客服
				layoutId = R.layout.feedback_item_admin;
				break;
			case ITEM_TYPE_USER:// 用户
				layoutId = R.layout.feedback_item_user;
				break;
			default:
				layoutId = R.layout.feedback_item_admin;
				break;
			}

			convertView = LayoutInflater.from(getContext()).inflate(layoutId,
					parent, false);

			holder = new ViewCache();
			// 图片头像或文本头像
			holder.headImageView = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.textBody = (TextView) convertView
					.findViewById(R.id.text_body);
			holder.textTime = (TextView) convertView
					.findViewById(R.id.text_time);
			holder.timeLine = (RelativeLayout) convertView
					.findViewById(R.id.time_line);
			// 缓存ViewHolder
			convertView.setTag(holder);
		} else {
			holder = (ViewCache) convertView.getTag();
		}
		// Only user rows load the remote avatar, and only when an icon URL was configured.
		if (!isReceivedMessage) {
			if (StringUtil.strNotNull(iconUrl)) {
				ImageLoader.getInstance().displayImage(iconUrl,
						holder.headImageView,
						ImageLoaderOptUtils.getFeedBackOpt());
			}
		}

		String body = JsonUtil.getString(jj, "content");
		holder.textBody.setText(EnumEmoticon.textToEmotion(body, getContext()),
				TextView.BufferType.SPANNABLE);
		// The time is read as epoch milliseconds, the same way new Date(time) reads it below.
		long time = JsonUtil.getLong(jj, "time");
		if (showTime(position, time)) {
			holder.timeLine.setVisibility(View.VISIBLE);
			holder.textTime.setText(DateUtils.getDate(new Date(time)));
		} else {
			holder.timeLine.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	public final class ViewCache {
		private ImageView headImageView;
		private TextView textBody;
		private TextView textTime;
		private RelativeLayout timeLine;
	}

	/**
	 * 与前一条消息间隔大于一分钟显示时间
	 */
	private boolean showTime(int position, long currTime) {
		// The first item always shows its time; a later one shows it only when it is more than
		// 60,000 ms after the previous item. For example, with a previous time of 1,000,000,
		// fixTime is 1,060,000: a current time of 1,060,000 hides the bar and 1,060,001 shows it.
		boolean showTime = true;
		int beforePosition = position - 1;
		if (beforePosition >= 0) {
			JSONObject lastItem = getItem(beforePosition);
			long lastTime = JsonUtil.getLong(lastItem, "time");
			long delim = 60 * 1000;
			long fixTime = lastTime + delim;
			if (currTime <= fixTime) {
				showTime = false;
			}
		}

		return showTime;
	}

}
