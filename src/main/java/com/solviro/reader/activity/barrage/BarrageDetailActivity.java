/*
 * Shows the comments (barrages) left on one paragraph of a chapter and lets the user post a new
 * one. The paragraph, book and chapter come in the intent extras, and pmd5 and chapterId key both
 * the list request and the post. getComment and sendComment each start a request on the shared
 * handler, show the loading view and block touches. handleMessage restores touches, hides the
 * loading view and dispatches on the message's what. A successful post reloads the list and
 * broadcasts the posted text, and a failed load offers a retry through the error view.
 */
package com.solviro.reader.activity.barrage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Barrage;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.ExpandableTextView;
import com.solviro.reader.widget.emoticon.EmoticonInputMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarrageDetailActivity extends BaseFragmentActivity implements ErrorView.IErrorViewListener,EmoticonInputMenu.OnInputMenuListener {

    /**
     * These come from the intent extras. With no extras the ints stay 0 and the strings null, and
     * the list is still requested with them.
     */
    private int bookId;
    private int chapterId;
    private String bookCover;
    private String bookName;
    private String chapterName;
    private String content;
    private String pmd5;

    private TextView  textView_count;
    private View toolBar;
    private ImageView imageView_header;
    private ImageView imageView_cover;
    private ImageView imageView_back;
    private TextView textView_bookName;
    private TextView  textView_chapterName;
    private ExpandableTextView et_content;

    private ListView listView;
    private ListAdapterParagraphComment adapter;
    private TextView emptyView;
    /**
     * Holds only the most recent request, since getComment and sendComment both overwrite it.
     * onDestroy cancels this one.
     */
    private StringSyncThread syncThread;
    private ErrorView errorView;
    private View loadingView;
    private EmoticonInputMenu inputMenu;
    private TextView textView_loadingView;

    /**
     * The same list instance is given to the adapter, so handleMessage fills it in place and
     * notifyDataSetChanged redraws the rows.
     */
    private List<Barrage> barrageList = new ArrayList<Barrage>();
    private View rootView;
    private TextView textView;

    /**
     * Message codes passed to the request threads and matched in handleMessage.
     */
    private final int WHAT_BARRAGE_SEND = 58;
    private final int WHAT_BARRAGE = 59;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉信息栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barrage_detail);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            bookId = bundle.getInt("bookId");
            chapterId = bundle.getInt("chapterId");
            bookCover = bundle.getString("bookCover");
            bookName = bundle.getString("bookName");
            chapterName= bundle.getString("chapterName");
            content = bundle.getString("content");
            pmd5 = bundle.getString("pmd5");
        }

        rootView = this.findViewById(R.id.root);
        toolBar = findViewById(R.id.toolbar);
        textView_count = (TextView) findViewById(R.id.textView_comment_count);
        textView_bookName = (TextView)findViewById(R.id.title);
        textView_chapterName= (TextView)findViewById(R.id.textView_chapter_name);
        imageView_cover = (ImageView)findViewById(R.id.img_book_cover);
        imageView_back = (ImageView)findViewById(R.id.img_back);
        imageView_header = (ImageView)findViewById(R.id.img_head);

        loadingView = findViewById(R.id.loading_view);
        if (loadingView != null){
            textView_loadingView = (TextView)loadingView.findViewById(R.id.text_view);
        }

        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);

        listView = (ListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.empty_view);

        adapter = new ListAdapterParagraphComment(this, barrageList);
        listView.setAdapter(adapter);

        //输入框
        inputMenu = (EmoticonInputMenu)findViewById(R.id.emoticon_input_menu);
        inputMenu.setHint("输入吐槽内容");
        inputMenu.setMinInputLimit(1);
        inputMenu.setOnInputMenuListener(this);

        View v = findViewById(R.id.list_container);
        inputMenu.bindToContent(v);
        List<EmoticonGroup> groups = new ArrayList<EmoticonGroup>();
        EmoticonGroup emoticonGroup = new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0());
        groups.add(emoticonGroup);
        inputMenu.init(this, groups);

        et_content = (ExpandableTextView)findViewById(R.id.expand_text_view);

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_content.setText(content);
        textView_bookName.setText(bookName);
        textView_chapterName.setText(chapterName);

        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(bookCover, imageView_cover, ImageLoaderOptUtils.getBookCoverOpt());
        }

        // The stored icon path is made absolute with the image domain and its "@!us" suffix
        // removed, so "u/5.png@!us" becomes the domain followed by "u/5.png". Without a stored
        // path, the value goes to the loader unchanged.
        String iconUrl = ConfigService.getStringValue("userIcon");
        if(StringUtil.strNotNull(iconUrl)){
            iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
            //修改缩略图为小图
            iconUrl = iconUrl.replace("@!us", "");
        }

        ImageLoader.getInstance().displayImage(iconUrl, imageView_header, ImageLoaderOptUtils.getHeaderOpt());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
         }

        getComment(pmd5);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After destroy, a late reply is ignored before any view is touched.
        if(onDestory){
            return false;
        }
        // Touches are restored and the loading view hidden for every reply, success or failure,
        // since both request methods block them.
        enableClick();
        String callbackStr = (String)msg.obj;
        JSONObject json = JsonUtil.getJSONObject(callbackStr);
        String message = JsonUtil.getString(json, "message");
        String code = JsonUtil.getString(json, "code");

        if(loadingView!= null){
            loadingView.setVisibility(View.GONE);
        }
        switch (msg.what) {
          case WHAT_BARRAGE_SEND:
            // The broadcast text is read from the reply's barrage object, not from the input
            // field, which is cleared just after.
            String content = JsonUtil.getString(JsonUtil.getJSONObject(json,"barrage"), "content");
            if(JsonUtil.getBoolean(json,"result")) {
               showToast("发送成功");
               inputMenu.clearText();
               // Reloading replaces syncThread with the list request, so the counter and rows
               // include the new comment once that reply arrives.
               getComment(pmd5);
                // 广播通知弹幕已发送, 并携带弹幕内容
                Intent intent = new Intent();
                intent.setAction("action_send_danmaku_complete");
                intent.putExtra("content", content);
                sendBroadcast(intent);
             } else {
               // Error code "ac-62", or a logged-out user, sends the user to the login screen
               // instead of showing the server message.
               if((StringUtil.strNotNull(code) && "ac-62".equals(code)) || !ReaderApplication.getInstance().userIsLogin()) {
                 showToast("请先登录");
                 Intent intent = new Intent(this, UserLoginActivity.class);
                 startActivity(intent);
               } else {
                 if (StringUtil.strNotNull(message)) {
                   showToast(message);
                 } else {
                   showToast("发送失败");
                 }
               }
             }
             break;

           case WHAT_BARRAGE:
              if(JsonUtil.getBoolean(json, "result")) {
               // The old rows are cleared only on a successful reply, so a failed reload keeps
               // showing the previous list.
               barrageList.clear();
               JSONArray ary = JsonUtil.getJSONArray(json, "datas");
               // A reply without the array counts as one with no barrages, so the cleared rows and
               // the count are shown as empty.
               if (ary == null) {
                  ary = new JSONArray();
               }

               for (int i = 0; i < ary.length(); i++) {
                 Barrage barrage = new Barrage();
                 JSONObject object = JsonUtil.getJSONObject(ary, i);
                 // Null entries are skipped, and the count below is of the rows added. Five
                 // entries with one null show "4" over four rows.
                 if (object == null) {
                   continue;
                 }
                 barrage.bookId = JsonUtil.getInt(object, "bookId");
                 barrage.status = JsonUtil.getInt(object, "status");
                 barrage.userId = JsonUtil.getInt(object, "userId");
                 barrage.hostId = JsonUtil.getInt(object, "hostId");

                 barrage.content = JsonUtil.getString(object, "content");
                 barrage.id = JsonUtil.getString(object, "id");
                 barrage.iconUrlSmall = JsonUtil.getString(object, "iconUrlSmall");
                 barrage.userName = JsonUtil.getString(object, "userName");
                 barrage.pmd5 = JsonUtil.getString(object, "pmd5");
                 barrage.showTime = JsonUtil.getString(object, "showTime");
                 barrageList.add(barrage);
               }
               textView_count.setText(String.valueOf(barrageList.size()));
               adapter.notifyDataSetChanged();

               // The empty view is shown only when no rows were added, and hidden otherwise.
               if (barrageList.isEmpty()) {
                 if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                 }
               } else {
                 if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                 }
               }
             } else {
               // An empty reply is treated as a network failure and shows the error view, whose
               // refresh button calls clickRefresh. A non-empty failed reply only shows a toast.
               if(StringUtil.strIsNull(callbackStr)){
                 if(errorView != null){
                    errorView.setVisibility(View.VISIBLE);
                 }
               } else {
                 if(StringUtil.strNotNull(message)){
                   showToast(message);
                 } else {
                   showToast("加载失败");
                 }
               }
             }
             break;
        }

        // After this screen's own handling, the message is still passed to the base activity.
        return super.handleMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelThread(syncThread);
    }

    /**
     * 发送弹幕
     */
    private void sendComment(final String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        params.put("pmd5", pmd5);
        params.put("content", content);

        // The post goes out as POST with bookId, chapterId, pmd5 and the typed content.
        syncThread = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE_SEND, WHAT_BARRAGE_SEND, params);
        syncThread.execute(EnumMethodType.POST);

        if(loadingView!= null){
            loadingView.setVisibility(View.VISIBLE);
            // Touches are blocked only when the layout has a loading view, but handleMessage
            // clears the block in either case.
            disableClick();
            if(textView_loadingView != null){
                textView_loadingView.setText(R.string.sending);
            }
        }
    }

    private void getComment(String pmd5){
        // The list URL carries the chapter id in the path and pmd5 as a query, so chapter 12 with
        // pmd5 "abc" requests ANDROID_URL_BARRAGE followed by "/12?pmd5=abc".
        String url = Constants.ANDROID_URL_BARRAGE + "/" + chapterId + "?pmd5=" + pmd5;
        syncThread = new StringSyncThread(handler, url, WHAT_BARRAGE);
        syncThread.execute(EnumMethodType.GET);

        if(loadingView!= null){
            loadingView.setVisibility(View.VISIBLE);
            disableClick();
            if(textView_loadingView != null){
                textView_loadingView.setText(R.string.loading);
            }
        }
    }

    public void disableClick() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore taps until enableClick clears it, so
        // taps are ignored while a request runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    public void enableClick() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clickRefresh() {
        // The error view is hidden and the same paragraph's list is requested again.
        errorView.setVisibility(View.INVISIBLE);
        getComment(pmd5);
    }

    @Override
    public void clickSendButton(String content) {
        // Called by the input menu with the typed text; its minimum input limit was set to 1 in
        // onCreate.
        sendComment(content);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back goes first to the input menu. When interceptBackPress returns true the
                    // press is consumed and the activity stays open.
                    if (inputMenu.interceptBackPress()) {
                        return true;
                    } else {
                        super.onKeyDown(keyCode,event);
                    }

                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
