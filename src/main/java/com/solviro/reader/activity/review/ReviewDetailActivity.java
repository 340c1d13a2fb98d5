/*
 * Shows one review with its replies and lets a logged-in user answer the review or a reply.
 * loadDataFromNet fetches the review and its first replies. handleMessage routes each result by
 * its what code: paging results, post results, and everything else, which it treats as that
 * initial load. The initial load calls renderPage, which builds the header and the adapter, and
 * then loadReplyToList. Scrolling to the bottom calls getMoreReply for the next page, and tapping
 * the header or a reply sets the target that performSend posts to. current_page, loadingMore and
 * current_status are shared by the scroll listener, the footer and setGetMoreStatus, and together
 * they decide when another page may be requested.
 */
package com.solviro.reader.activity.review;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.emoticon.EmoticonInputMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewDetailActivity extends BaseFragmentActivity implements ErrorView.IErrorViewListener, EmoticonInputMenu.OnInputMenuListener{
	private final int MAX_REPLY_CONTENT=1000;
	
	/**
	 * what codes passed to StringSyncThread so that handleMessage can tell a post result from a
	 * paging result.
	 */
	private final int WHAT_POST_REPLY = 1;
    private final int WHAT_GET_MORE_REPLY = 2;
    
    /**
     * Placed into the /reply/add/{type}/{id} path: REVIEW_TYPE answers the review itself,
     * REPLY_TYPE answers another reply.
     */
    private final int REVIEW_TYPE = 6;
    private final int REPLY_TYPE = 7;
	
	/**
	 * Footer states applied by setGetMoreStatus; only MORE_STATUS_GET leaves paging enabled, and
	 * MORE_STATUS_HID also removes the footer from the list.
	 */
	private final int MORE_STATUS_HID = -1;
    private final int MORE_STATUS_ERR = 0;
    private final int MORE_STATUS_GET = 1;
    private final int MORE_STATUS_END = 2;
    private final int MORE_STATUS_EMP = 3;
	
	private ListView replyListView;
    private ReviewDetailActivity.ReplyAdapter replyAa;
    private StringSyncThread moreSyncThread;
    private StringSyncThread sendSyncthread;
    
    private List<JSONObject> replyListData = new ArrayList<JSONObject>();
    
    private boolean isEnabledSubmit = false;
    private View footerView;
    /**
     * Read by the footer click handler, which retries only while this is MORE_STATUS_ERR.
     */
    private int current_status=MORE_STATUS_GET;
    /**
     * Incremented before each non-retry fetch, so the first scroll-triggered request asks for page
     * 2; page 1 is taken to come with the initial load.
     */
    private int current_page=1;
    private int count_per_page=10;
    private boolean isAsc=true;
    /**
     * Target of the next send; renderPage points it at the review, and setReply changes it when
     * the user taps a row.
     */
    private int target_reply_id;
    private int target_reply_type = REVIEW_TYPE;
    private JSONObject reviewDetailData;
    private ProgressBar progressBar;
    protected ErrorView errorView;
    private int reviewId;
    private ProgressDialog progressDialog; 
    /**
     * Read once when the activity is constructed; 0 is treated as logged out, which hides the
     * input menu and blocks replying.
     */
    private final int USER_ID = ReaderApplication.getInstance().getMyUserId();
    private String review_top_color;
    private String review_best_color;
    private String review_top_text;
    private String review_best_text;
    private Resources res;
    private LayoutInflater inflater;
    private EmoticonInputMenu inputMenu;
    private ImageView imageView_header;
    private int totalPage=0;
    /**
     * While true, onScroll requests nothing; it starts true so that no paging happens until the
     * first page result calls setGetMoreStatus(MORE_STATUS_GET).
     */
    private boolean loadingMore =true;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(false);
		setContentView(R.layout.activity_review_detail);
		inflater = getLayoutInflater();
		replyListView = (ListView) findViewById(R.id.replyList);
		// The footer is added here, before renderPage sets the adapter, because ListView on older
		// platform versions accepts header and footer views only before setAdapter.
		footerView = inflater.inflate(R.layout.infinite_footer_view, null);
		replyListView.addFooterView(footerView);
		View rootView = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView , toolBar,false);
	    setToobatTitle(getIntent().getExtras().getString("bookName"));
	    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	    inputMenu = (EmoticonInputMenu) findViewById(R.id.emoticon_input_menu);
	    inputMenu.setOnInputMenuListener(this);
	    inputMenu.setHint(R.string.review_edittext_hint);
	    inputMenu.bindToContent(replyListView);
	    this.imageView_header = inputMenu.getHeaderView();
	    List<EmoticonGroup> emoticonGroups = new ArrayList<EmoticonGroup>();
		final EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile,
				EnumEmoticon.getEmotionGroup_0());
		emoticonGroups.add(emoticonGroup0);
		inputMenu.init(this, emoticonGroups);
        // A logged-out user sees the review and replies but gets no input bar.
        if(USER_ID == 0 ){
        	inputMenu.setVisibility(View.GONE);
        }
		loadDataFromNet();
		res=getResources();
		review_top_color = res.getString(R.string.review_top_color);
		review_top_text = res.getString(R.string.review_top_text);
		review_best_color = res.getString(R.string.review_best_color);
		review_best_text = res.getString(R.string.review_best_text);

		replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				int lastInScreen = firstVisibleItem + visibleItemCount;
				String lastInScreenStr = Integer
						.toString(lastInScreen);
				String totalItemCountStr = Integer
						.toString(totalItemCount);

				// totalItemCount includes the header and footer rows, so this holds once the
				// footer row scrolls into view; e.g. first 3 + visible 7 = total 10.
				if (lastInScreen == totalItemCount) {
					// getMoreReply sets loadingMore before its 500 ms delay, so the repeated
					// onScroll callbacks in that window do not queue duplicate requests.
					if (!loadingMore) {
						getMoreReply(false);
					}
				}
			}
		});
		this.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap retries only after a failed page; it passes isReTry so the same page
				// number is requested again.
				if (current_status == MORE_STATUS_ERR) {
					getMoreReply(true);
					alert(res
							.getString(R.string.get_more_click_when_lose));
				}
			}
		});
		errorView=(ErrorView) findViewById(R.id.error_view);
		errorView.setListener(this);
		errorView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelThread(moreSyncThread);
		cancelThread(sendSyncthread);
	}
	@Override
	public void clickRefresh() {
		errorView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadDataFromNet();
	}
	
	// 获取更多
    public void getMoreReply(boolean isReTry) {
    	loadingMore = true;
        if (!isReTry) {
            this.current_page++;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreSyncThread = new StringSyncThread(handler , getReplyUrl(count_per_page , current_page , isAsc) , WHAT_GET_MORE_REPLY);
                moreSyncThread.execute();
            }

        } , 500);
    }

	/**
	 * Must run before loadReplyToList, because replyAa is created here and loadReplyToList calls
	 * notifyDataSetChanged on it. It fills the header from reviewDetailData, then registers the
	 * row click handling through bindForm.
	 */
	public void renderPage() {
		reviewId = JsonUtil.getInt(reviewDetailData, "reviewId");
		// By default a send answers the review itself until a reply row is tapped.
		target_reply_id = reviewId;
		// 获取xml生成视图
		View reviewDetailView = inflater.inflate(R.layout.review_detail_header,null);
		TextView v_name, v_mark, v_author, v_time, v_summary;
		ImageView vi_head, vi_author,vi_vip;
		v_name = (TextView) reviewDetailView.findViewById(R.id.title);
		v_mark = (TextView) reviewDetailView.findViewById(R.id.mark);
		v_author = (TextView) reviewDetailView.findViewById(R.id.author_name);
		v_time = (TextView) reviewDetailView.findViewById(R.id.time);
		v_summary = (TextView) reviewDetailView.findViewById(R.id.review_summary);
		vi_head = (ImageView) reviewDetailView.findViewById(R.id.author_head);
		vi_author = (ImageView) reviewDetailView.findViewById(R.id.author_icon);
		vi_vip = (ImageView) reviewDetailView.findViewById(R.id.vip_icon);

		// The author badge comes from the intent extra, not from the authorId in the JSON.
		boolean isAuthor = getIntent().getBooleanExtra("is_author", false);
		if (isAuthor) {
			vi_author.setVisibility(View.VISIBLE);
		} else {
			vi_author.setVisibility(View.GONE);
		}
		String name = JsonUtil.getString(reviewDetailData, "name"), author = JsonUtil
				.getString(reviewDetailData, "author"), author_head = JsonUtil
				.getString(reviewDetailData, "iconUrlSmall");
		String content = JsonUtil.getString(reviewDetailData, "content");
		long time = JsonUtil.getLong(reviewDetailData, "updateTime");
		int replyCount = JsonUtil.getInt(reviewDetailData, "replyCount");
		int bookId = JsonUtil.getInt(reviewDetailData, "bookId");
		int authorId = JsonUtil.getInt(reviewDetailData, "authorId");
		boolean isTop = JsonUtil.getBoolean(reviewDetailData, "top");
		boolean isBest = JsonUtil.getBoolean(reviewDetailData, "best");
		boolean isVip = JsonUtil.getBoolean(reviewDetailData, "vipUser");
		
		v_name.setText(name);
		// Builds the label from up to two coloured spans; e.g. a top and best review shows both
		// texts side by side, while a review that is neither gets an empty mark.
		v_mark.setText(Html
				.fromHtml((isTop ? ("<font color='" + review_top_color + "'>"
						+ review_top_text + "</font>") : "")
						+ (isBest ? "<font color='" + review_best_color + "'>"
								+ review_best_text + "</font>" : "")));
		v_author.setText(author);
		v_time.setText(DateUtils.format(new Date(time), "MM-dd HH:mm"));
		// A blank or whitespace-only summary leaves the view at its layout visibility.
		if(!"".equals(content.trim())){
			v_summary.setText(content);
			v_summary.setVisibility(View.VISIBLE);
		}
		vi_vip.setVisibility(isVip ? View.VISIBLE : View.GONE);

		// The header becomes list position 0, which the click listener in bindForm relies on to
		// tell the review from a reply.
		replyListView.addHeaderView(reviewDetailView);

		// No image request is made when the review has no avatar URL.
		if (!"".equals(author_head)) {
			ImageLoader.getInstance().displayImage(author_head, vi_head,
					ImageLoaderOptUtils.getHeaderOpt());
		}
		replyAa = new ReplyAdapter(this,
				R.layout.reply_item_view, replyListData);
		replyListView.setAdapter(replyAa);
		bindForm();
	}
	
	
	 
	// 读取用户头像
	public void bindForm() {
		if (imageView_header != null) {
			String iconUrl = ConfigService.getStringValue("userIcon");
			if (StringUtil.strNotNull(iconUrl)) {
				iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
				iconUrl = iconUrl.replace("@!us", "");
			}
			ImageLoader.getInstance().displayImage(iconUrl, imageView_header,ImageLoaderOptUtils.getHeaderOpt());
		}
		replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Kept per listener instance, so a logged-out user gets the login toast only on the
			// first tap.
			boolean notified = false;
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				if (USER_ID == 0) {
					if(!notified){
						notified = true;
						alert(res
							.getString(R.string.reply_item_click_when_not_login));
					}
				} else {
					// Position 0 is the header: it targets the review with an empty name, which
					// leaves no "回复@" prefix in the text.
					if (position == 0) {
						setReply(reviewId, REVIEW_TYPE, "");
					}else{
						// parent.getAdapter() is the ListView's header-wrapping adapter, so
						// getItem(position) already skips the header row.
						JSONObject reply = (JSONObject) parent.getAdapter()
								.getItem(position);
						int replyId = JsonUtil.getInt(reply, "replyId");
						int authorId = JsonUtil.getInt(reply, "authorId");
						// Tapping one's own reply does nothing.
						if (authorId != USER_ID) {
							String author = JsonUtil
									.getString(reply, "author");
							setReply(replyId, REPLY_TYPE, author);
						}
					}
				}
			}
		});
	}

	/**
	 * The request is started before the dialog is shown; handleMessage dismisses the dialog on any
	 * message that arrives.
	 */
	private void performSend(String content) {
		sendReply(target_reply_id, target_reply_type, content);
		hideIMM();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.dialog_title);
		progressDialog.setMessage("回复发送中，请稍后...");
		progressDialog.show();
		
	}

	/**
	 * Swaps the "回复@name：" prefix in the input. Example: with text "回复@A：hi", tapping B's reply
	 * gives "回复@B：hi", and tapping the header gives "hi". Because .* is greedy and . stops at a
	 * line break, the removed prefix runs to the last full-width colon on the first line. The
	 * cursor is then moved to the end and the keyboard is toggled.
	 */
	public void setReply(int id, int type, String name) {
		target_reply_id = id;
		target_reply_type = type;
		Pattern ptn = Pattern.compile("^(回复@.*：).*");
		String content = inputMenu.getEditTextString();
		String rep = "回复@" + name + "：";
		String exContent =  content;
		Matcher matcher = ptn.matcher(content);
		if(matcher.find()){
			String ret = matcher.group(1);
			exContent = content.replace(ret, "");
		}
		if(type == REPLY_TYPE){
			exContent = rep+exContent;
		}
		inputMenu.setText(exContent);
		final CharSequence text = inputMenu.getEditTextCharSeq();
		// Puts the cursor after the text so that typing continues after the prefix.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		inputMenu.requestFocusEditText();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Toggles the keyboard, so the result depends on whether the keyboard is already up.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Example: type 7 and id 42 post to "/reply/add/7/42" with the text in the "content"
	 * parameter; the result returns as WHAT_POST_REPLY.
	 */
	public void sendReply(int id, int type, String content) {
		String relUrl = "/reply/add/" + type + "/" + id;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		sendSyncthread = new StringSyncThread(this.handler, relUrl,
				WHAT_POST_REPLY, params);
		sendSyncthread.execute(EnumMethodType.POST);
	}

	// 发送成功之后往list里面添加数据
	public void addReplyToList(JSONObject reply) {
		// Appending at the end matches the ascending order (isAsc true) used for the pages.
		this.replyListData.add(reply);
		replyAa.notifyDataSetChanged();
	}

	public void hideIMM() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(replyListView.getWindowToken(), 0);
	}

	/**
	 * Binds reply JSON objects to reply_item_view rows, showing author, time and content with
	 * emoticon codes turned into images.
	 */
	public class ReplyAdapter extends BaseHomeAdapter {

		public ReplyAdapter(Context context, int res,
				List<JSONObject> listData) {
			super(context, res, listData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject reply = getItem(position);
			ViewCache viewCache;
			// Recycled rows carry their ViewCache in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView != null) {
				viewCache = (ViewCache) convertView.getTag();
			} else {
				convertView = ReviewDetailActivity.this.inflater.inflate(
						resourceItem, null);

				viewCache = new ViewCache();
				viewCache.author = (TextView) convertView
						.findViewById(R.id.author);
				viewCache.time = (TextView) convertView.findViewById(R.id.time);
				viewCache.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(viewCache);
			}
			String author = JsonUtil.getString(reply, "author"), content = JsonUtil
					.getString(reply, "content"), time = DateUtils.format(
					new Date(JsonUtil.getLong(reply, "updateTime")),
					"MM-dd HH:mm");

			viewCache.author.setText(author);
			viewCache.time.setText(time);
			viewCache.content.setText(EnumEmoticon.textToEmotion(content, getContext()));

			return convertView;
		}

		public final class ViewCache {
			public TextView author;
			public TextView time;
			public TextView content;
		}

	}

	public void alert(String message) {
		// A null message is silently ignored.
		if (message != null) {
			Toast.makeText(ReaderApplication.getContext(), message,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The review id comes from the intent extra and defaults to 0, which gives "/review/0".
	 */
	public String getRelUrl() {
		return "/review/"
				+ getIntent().getIntExtra("reviewId", 0);
	}

	/**
	 * Example: reviewId 5 with getReplyUrl(10, 2, true) gives
	 * "/review/5?pageSize=10&pageNo=2&isAsc=true".
	 */
	public String getReplyUrl(int pageSize, int pageNo, boolean isAsc) {
		return getRelUrl() + "?pageSize=" + pageSize + "&pageNo=" + pageNo
				+ "&isAsc=" + isAsc;
	}

	/**
	 * Records the status, sets loadingMore so that only MORE_STATUS_GET lets onScroll fetch, and
	 * writes the matching text into the footer, which must be a TextView at its root.
	 */
	public void setGetMoreStatus(int status) {
		String msg = "";
		this.current_status = status;
		switch (status) {
		case MORE_STATUS_ERR:
			loadingMore = true;
			msg = res.getString(R.string.get_more_when_lose);
			break;
		case MORE_STATUS_GET:
			loadingMore = false;
			msg = res.getString(R.string.loading_more);
			break;
		case MORE_STATUS_END:
			loadingMore = true;
			msg = res.getString(R.string.no_more);
			break;
		case MORE_STATUS_EMP:
			loadingMore = true;
			msg = res.getString(R.string.reply_is_empty);
			break;
		case MORE_STATUS_HID:
			loadingMore = true;
			// Nothing adds the footer back, so later status changes only update the detached view,
			// and loadingMore stays true, which stops scroll paging.
			replyListView.removeFooterView(footerView);
			break;
		}
		((TextView) footerView).setText(msg);
	}

	// 加载数据
	
	public void loadDataFromNet() {

		String relUrl = getRelUrl();

		if (StringUtil.strNotNull(relUrl)) {
			syncThread = new StringSyncThread(handler, relUrl);
			syncThread.execute();
		}
	}

	/**
	 * Appends a page of replies and sets the footer state. Example: with totalPage 3, pages 1 and
	 * 2 leave MORE_STATUS_GET and page 3 gives MORE_STATUS_END; a first load with totalPage 1 or 0
	 * hides the footer, and an empty first load shows MORE_STATUS_EMP. A later empty page changes
	 * no status, so loadingMore stays true from getMoreReply.
	 */
	public void loadReplyToList(JSONObject json, boolean isFirst) {
		if (json != null) {
			JSONArray list = JsonUtil.getJSONArray(json, "replyList");
			if (list != null) {
				int len = list.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject tmp = JsonUtil.getJSONObject(list, i);
						if (tmp != null) {
							this.replyListData.add(tmp);
						}
					}
					replyAa.notifyDataSetChanged();
					// This local shadows the field of the same name; only the comparison below
					// uses it.
					int totalPage = JsonUtil.getInt(json, "totalPage");
					if (totalPage != this.current_page && totalPage != 0) {
						setGetMoreStatus(MORE_STATUS_GET);
					} else {
						if (isFirst) {
							setGetMoreStatus(MORE_STATUS_HID);
						} else {
							setGetMoreStatus(MORE_STATUS_END);
						}
					}
					return;
				}
			}
			if (isFirst) {
				setGetMoreStatus(MORE_STATUS_EMP);
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg){
		if (!onDestory) {
            String str = (String) msg.obj;
            JSONObject json = JsonUtil.getJSONObject(str);
            if (progressDialog != null) {
				progressDialog.dismiss();
			}
            switch (msg.what){
                // On success the new reply is appended locally instead of being refetched, the
                // input is cleared, and the footer is removed, which also ends scroll paging.
                case  WHAT_POST_REPLY:
                    if (json != null) {
                        boolean result = JsonUtil.getBoolean(json , "result");
                        if(result){
                            JSONObject reply= JsonUtil.getJSONObject(json,"data");
                            addReplyToList(reply);
                            alert(res.getString(R.string.reply_success));
                            inputMenu.clearText();
                            inputMenu.hideKeyboard();
                            setGetMoreStatus(MORE_STATUS_HID);
                            if(totalPage > 1){
                            }
                        }else{
                            // On a rejected post, an open emoticon panel is closed and the
                            // server's message, if any, is shown.
                            if(inputMenu.getEmoticonMenu().isShown()){
                                inputMenu.hideKeyboard();
                            }
                            String message = JsonUtil.getString(json, "message");
                            if (!TextUtils.isEmpty(message)) {
                                alert(message);
                            }
                        }
                    }else{
                        alert(res.getString(R.string.reply_fail_when_lose));
                    }
                    break ;

                // A failed or unparseable page sets the error state; the footer tap then retries
                // the same page number.
                case WHAT_GET_MORE_REPLY:
                    if (json != null) {
                        this.totalPage =JsonUtil.getInt(json, "totalPage");
                        boolean result = JsonUtil.getBoolean(json,"result");
                        if(result){
                            loadReplyToList(json, false);
                        }else{
                            setGetMoreStatus(MORE_STATUS_ERR);
                        }
                    }else{
                        setGetMoreStatus(MORE_STATUS_ERR);
                    }
                    break ;

                default:
                    // Initial load: only the "result" flag decides whether the error view appears;
                    // when the response has no "data" object, no header is built.
                    progressBar.setVisibility(View.INVISIBLE);
                    this.totalPage =JsonUtil.getInt(json, "totalPage");
                    boolean error = false;
                    if (JsonUtil.getBoolean(json, "result")) {
                        reviewDetailData = JsonUtil.getJSONObject(json, "data");
                        if (reviewDetailData != null) {
                            renderPage();
                        }
                        this.loadReplyToList(json, true);
                    }else{
                        error=true;
                    }
                    errorView.setVisibility(error? View.VISIBLE:View.INVISIBLE);
                    break;
            }
            return true;
        }
        return false;
		
	}

	@Override
	public void clickSendButton(String content) {
		performSend(content);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back first closes the emoticon menu or keyboard if the input menu consumes it;
				// otherwise the key goes to normal back handling.
				if(inputMenu.interceptBackPress()){
					return true;
				}
				super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
