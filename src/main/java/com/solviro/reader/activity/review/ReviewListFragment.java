/*
 * Shows a book's reviews in a scrolling list and loads further pages as the user reaches the
 * bottom. Responses arrive as JSON strings through the shared handler into handleMessage. A
 * more-page response appends items to jsonList and sets the footer status. Any other message goes
 * to the base class first, and then bookUserId and totalPage are read from it. The footer status
 * and loadingMore decide whether scrolling may start another request, and tapping the footer after
 * an error retries the same page. ReviewAdapter draws each row, and a review returned from another
 * activity is added at the top.
 */
package com.solviro.reader.activity.review;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewListFragment extends BaseNetListFragment {
	public static final int REQUEST_CODE = 100;
	/**
	 * Message codes for the shared handler; handleMessage treats only WHAT_GET_MORE_REVIEW
	 * specially, and every other code takes the default branch.
	 */
	private final int WHAT_REVIEW_NEWEST = 0;
	private final int WHAT_REVIEW_BEST = 1;
	private final int WHAT_GET_MORE_REVIEW = 2;

	/**
	 * Footer states kept in current_status; setGetMoreStatus maps each one to the footer text and
	 * to the loadingMore flag.
	 */
	private final int MORE_STATUS_HID = -1;
	private final int MORE_STATUS_ERR = 0;
	private final int MORE_STATUS_GET = 1;
	private final int MORE_STATUS_END = 2;
	private final int MORE_STATUS_EMP = 3;

	private String bookName = "";
	private int bookUserId = 0;
	private int showType = 0;
	private View footerView;
	private int current_status = MORE_STATUS_GET;
	private FragmentManager ft;
	/**
	 * Page number of the last page requested; getMoreReview raises it before each request that is
	 * not a retry.
	 */
	private int current_page = 1;
	private int count_per_page = 10;
	private LayoutInflater inflater;
	private StringSyncThread moreSyncThread;
	/**
	 * Starts true so scrolling cannot load more until a response sets status GET or HID.
	 */
	private boolean loadingMore = true;
	/**
	 * Page count reported by the server; it is rewritten by every response that handleMessage
	 * reads.
	 */
	private int totalPage = 0;
	private String review_top_color;
	private String review_top_text;
	private String review_best_color;
	private String review_best_text;
	private Resources res;

	/**
	 * Loads an image for review titles from a local file path, sized to its natural dimensions;
	 * without setBounds the drawable would have no size to draw in.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			Drawable drawable = Drawable.createFromPath(source);
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			return drawable;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read before super.onCreate, so showType and bookName are already set
		// while the base class's onCreate runs.
		Bundle bundle = getArguments();
		if (bundle != null) {
			showType = bundle.getInt("showType");
			bookName = bundle.getString("bookName");
		}
		super.onCreate(savedInstanceState);
		ft = getFragmentManager();
		// The adapter wraps the shared jsonList, so rows appended or prepended elsewhere appear
		// after notifyDataSetChanged.
		listAdapter = new ReviewAdapter(getActivity(), R.layout.review_item_view,jsonList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the pending more-page request so its result is not delivered to a destroyed
		// fragment.
		cancelThread(moreSyncThread);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListViewStyle(STYLE_LIGHT_BROWN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listView.setFooterDividersEnabled(false);
		// The footer must exist before setGetMoreStatus runs, because that method changes its text
		// and visibility.
		footerView = inflater.inflate(R.layout.infinite_footer_view, null);
		res = getResources();
		review_top_color = res.getString(R.string.review_top_color);
		review_top_text = res.getString(R.string.review_top_text);
		review_best_color = res.getString(R.string.review_best_color);
		review_best_text = res.getString(R.string.review_best_text);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row, footer included, is on screen when this sum equals the item count;
				// for example, first 5 plus 6 visible equals a total of 11.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount) {
					if (!loadingMore) {
						// Loads only while pages remain; for example, current_page 2 with
						// totalPage 3 fetches page 3.
						if (current_page < totalPage && totalPage >= 1)
							getMoreReview(false);
					}
				}
			}
		});

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only in the error state, and it retries the page number that failed.
				if (current_status == MORE_STATUS_ERR) {
					getMoreReview(true);
					alert(res.getString(R.string.get_more_click_when_lose));
				}
			}
		});
		this.inflater = inflater;
		return view;
	}

	public void alert(String msg) {
		if (isAdded() && msg != null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unchecked")
	public void getMoreReview(boolean isReTry) {
		// Set before the 500 ms delay so scroll callbacks during the wait do not queue another
		// request.
		loadingMore = true;
		// A retry keeps the page number already raised by the attempt that failed.
		if (!isReTry)
			current_page++;
		handler.postDelayed(new Runnable() {
			public void run() {
				// The URL is built when the runnable runs, so it uses current_page as it stands at
				// that moment.
				moreSyncThread = new StringSyncThread(handler,getReviewUrl(count_per_page, current_page),WHAT_GET_MORE_REVIEW);
				moreSyncThread.execute();
			}
		}, 500);
	}

	@Override
	public String getRelUrl() {
		if (isAdded()) {
			int bookId = getActivity().getIntent().getIntExtra("bookId", 0);
			// bookId comes from the host activity's intent, defaulting to 0; showType 1 asks for
			// best reviews, and any other value asks for newest.
			return "/book/" + bookId + "/review?showType="+ (showType == 1 ? "best" : "newest");
		} else
			return null;

	}

	public String getReviewUrl(int pageSize, int pageNo) {
		// getRelUrl already starts the query string, so the paging parameters are joined with '&'.
		return getRelUrl() + "&pageSize=" + pageSize + "&pageNo=" + pageNo;
	}

	public void setGetMoreStatus(int s) {
		String msg = "";
		current_status = s;
		// HID falls through into GET: it hides the footer and also clears loadingMore. ERR, END
		// and EMP set loadingMore, which stops scroll loading.
		switch (s) {
		case MORE_STATUS_HID:
			footerView.setVisibility(View.GONE);
			// falls through
		case MORE_STATUS_GET:
			loadingMore = false;
			msg = res.getString(R.string.loading_more);
			break;
		case MORE_STATUS_ERR:
			loadingMore = true;
			msg = res.getString(R.string.get_more_when_lose);
			break;
		case MORE_STATUS_END:
			loadingMore = true;
			msg = res.getString(R.string.no_more);
			break;
		case MORE_STATUS_EMP:
			loadingMore = true;
			msg = res.getString(R.string.review_is_empty);
			break;
		}
		((TextView) footerView).setText(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// onDestory comes from the base class; after destruction, messages are reported as not
		// handled.
		if (!onDestory) {
			String content = (String) msg.obj;
			JSONObject json = JsonUtil.getJSONObject(content);
			switch (msg.what) {
			case WHAT_GET_MORE_REVIEW:
				totalPage = JsonUtil.getInt(json, "totalPage");
				if (JsonUtil.getBoolean(json, "result")) {
					JSONArray reviewList = JsonUtil.getJSONArray(json, "data");
					if (reviewList != null) {
						int len = reviewList.length();
						if (len > 0) {
							for (int i = 0; i < len; i++) {
								JSONObject tmp = JsonUtil.getJSONObject(reviewList, i);
								if (tmp != null) jsonList.add(tmp);
							}
							listAdapter.notifyDataSetChanged();
							// A short page marks the end, so the footer is hidden; for example, 7
							// items with 10 per page. A full page on the last page (or totalPage
							// 0) shows END, and otherwise the list waits for more.
							if (len < count_per_page) {
								setGetMoreStatus(MORE_STATUS_HID);
							} else if (totalPage == current_page || totalPage == 0) {
								setGetMoreStatus(MORE_STATUS_END);
							} else {
								setGetMoreStatus(MORE_STATUS_GET);
							}
							// Leaves the switch so EMP is skipped; EMP is set only when "data" is
							// missing or empty, and ERR only when "result" is false.
							break;
						}
					}
					setGetMoreStatus(MORE_STATUS_EMP);
				} else
					setGetMoreStatus(MORE_STATUS_ERR);
				break;
			default:
				super.handleMessage(msg);
				// bookUserId decides the author badges in the rows and in onItemClick; with
				// current_page still 1, a totalPage of 0 or 1 marks the list as ended.
				if (JsonUtil.getBoolean(json, "result")) {
					bookUserId = JsonUtil.getInt(json, "bookUserId");
					totalPage = JsonUtil.getInt(json, "totalPage");
					if (totalPage == current_page || totalPage == 0) {
						setGetMoreStatus(MORE_STATUS_END);
					} else {
						setGetMoreStatus(MORE_STATUS_GET);
					}
				}
				break;
			}
			return true;
		} else
			return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows come before the footer, so a row's position is also its index in jsonList.
		JSONObject object = jsonList.get(position);
		int reviewId = JsonUtil.getInt(object, "reviewId");
		int authorId = JsonUtil.getInt(object, "authorId");
		boolean isAuthor = false;
		if (authorId == bookUserId) {
			isAuthor = true;
		}
		openReview(reviewId,isAuthor);
	}

	protected void openReview(int reviewId, boolean isAuthor) {
		Intent intent = new Intent(getActivity(),ReviewDetailActivity.class);
		intent.putExtra("reviewId", reviewId);
		intent.putExtra("bookName", bookName);
		intent.putExtra("is_author", isAuthor);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled only when both requestCode and resultCode equal 100; the returned "review" JSON
		// becomes the first row.
		if (requestCode == ReviewListFragment.REQUEST_CODE && resultCode == ReviewListFragment.REQUEST_CODE) {
			String review = data.getStringExtra("review");
			JSONObject json = JsonUtil.getJSONObject(review);
			jsonList.add(0, json);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	public class ReviewAdapter extends BaseHomeAdapter {
		private ImageLoader imageLoader;
		private LruCache<String,Bitmap> lruCache;
		public ReviewAdapter(Context context, int resourceItem, List<JSONObject> data) {
			super(context, resourceItem, 0, data);
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			//返回的是resourceItem指向的布局
			JSONObject review = getItem(position);
			// Row views are looked up once and kept in the view's tag for recycled rows.
			ViewCache holder;
			if (view == null) {
				// Uses the inflater that onCreateView saved in the fragment.
				view = inflater.inflate(resourceItem, null);
				holder = new ViewCache();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.author = (TextView) view.findViewById(R.id.author_name);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.summary = (TextView) view.findViewById(R.id.review_summary);
				holder.mark = (TextView) view.findViewById(R.id.mark);
				holder.authorHead = (ImageView) view.findViewById(R.id.author_head);
				holder.authorIcon = (ImageView) view.findViewById(R.id.author_icon);
				holder.vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
				holder.replys = new ArrayList<TextView>();
				holder.replys.add((TextView) view.findViewById(R.id.reply_1));
				holder.replys.add((TextView) view.findViewById(R.id.reply_2));
				holder.replys.add((TextView) view.findViewById(R.id.reply_3));
				// Slot 3 is the "view all" link that is used when there are more than three
				// replies.
				holder.replys.add((TextView) view.findViewById(R.id.reply_more));
				view.setTag(holder);
			} else {
				holder = (ViewCache) view.getTag();
			}
			int replyCount = JsonUtil.getInt(review, "replyCount");
			int authorId = JsonUtil.getInt(review, "authorId");
			JSONArray replys = JsonUtil.getJSONArray(review, "replyList");
			boolean isTop = JsonUtil.getBoolean(review, "top");
			boolean isBest = JsonUtil.getBoolean(review, "best");
			boolean isAuthor = bookUserId == authorId ? true : false;
			boolean isVip = JsonUtil.getBoolean(review, "vipUser");
			String timeStr = JsonUtil.getString(review, "updateTimeStr");
			String title = JsonUtil.getString(review, "name");
			String content = JsonUtil.getString(review, "content");
			String userName = JsonUtil.getString(review, "author");
			String userHead = JsonUtil.getString(review, "iconUrlSmall");
			holder.title.setText(Html.fromHtml(title,imgGetter,null));
			// The top and best labels can both appear, each coloured from string resources; when
			// neither flag is set, the mark is empty.
			holder.mark.setText(Html.fromHtml((isTop ? "<font color='" + review_top_color+ "'>" + review_top_text + "</font>" : "")
					+ (isBest ? "<font color='" + review_best_color+ "'>" + review_best_text + "</font>" : "")));
			holder.author.setText(userName);
			// Drops the first five characters of the time text, so a "yyyy-MM-dd HH:mm" value
			// shows as "MM-dd HH:mm".
			holder.time.setText(timeStr.substring(5));
			holder.vipIcon.setVisibility(isVip ? View.VISIBLE : View.GONE);
			holder.authorIcon.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
			// A summary that is blank after trimming is hidden instead of shown empty.
			if ("".equals(content.trim())) {
				holder.summary.setVisibility(View.GONE);
			} else {
				TextView tv = holder.summary;
				tv.setVisibility(View.VISIBLE);
				tv.setText(EnumEmoticon.textToEmotion(content,getContext()));
			}
			// Recycled rows may still show another review's replies, so every slot is hidden
			// before being filled again.
			for (TextView tv : holder.replys) {
				tv.setVisibility(View.GONE);
			}
			if (replyCount > 0) {
				int len = replys.length();
				// Entries in replyList fill the slots in order, each showing the author name in
				// the reply colour followed by the content with emoticons.
				for (int i = 0; i < len; i++) {
					JSONObject reply = JsonUtil.getJSONObject(replys, i);
					if (reply != null) {
						String name = JsonUtil.getString(reply, "author");
						String summary = JsonUtil.getString(reply,"content");
						TextView tv = holder.replys.get(i);
						tv.setText(Html.fromHtml("<font color=\""+getString(R.string.review_reply_namecolor)+ "\">" + name + "：</font>"));
						tv.append(EnumEmoticon.textToEmotion(summary, getContext()));
						tv.setVisibility(View.VISIBLE);
					}
				}
				// The total count goes into the "view all N replies" link; for example, replyCount
				// 7 gives "view all 7 replies".
				if (replyCount > 3) {
					TextView tv = holder.replys.get(3);
					tv.setText(Html.fromHtml("查看全部<font color=\"#ff6600\">" + replyCount + "</font>条回复"));
					tv.setVisibility(View.VISIBLE);
				}

			}
			// The avatar is loaded asynchronously into the recycled ImageView using the shared
			// header display options.
			ImageLoader.getInstance().displayImage(userHead, holder.authorHead, ImageLoaderOptUtils.getHeaderOpt());
			return view;
		}
		/**
		 * Holds one row's views so getView can fill a recycled row without calling findViewById
		 * again.
		 */
		public final class ViewCache {
			public TextView title;
			public TextView author;
			public TextView time;
			public TextView summary;
			public List<TextView> replys;
			public TextView mark;
			public ImageView authorHead;
			public ImageView vipIcon;
			public ImageView authorIcon;
		}
	}
}
