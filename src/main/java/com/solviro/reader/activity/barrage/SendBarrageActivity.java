/*
 * Lets the user type a comment with emoticons for one chapter, post it to the server, and then
 * closes. onCreate reads the chapter id from the launching intent and wires the close button, the
 * emoticon input menu and the header image. The menu reports its send button through
 * clickSendButton, which checks the input and passes it to sendDanmaku. sendDanmaku starts a POST
 * on a background thread, shows the loading view and blocks touches. handleMessage gets the reply,
 * restores input, and then either broadcasts the posted content and finishes, opens login, or
 * shows an error toast.
 */
package com.solviro.reader.activity.barrage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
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
import com.solviro.reader.widget.emoticon.EmoticonInputMenuForDanmaku;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendBarrageActivity extends BaseFragmentActivity implements View.OnClickListener,EmoticonInputMenuForDanmaku.OnInputMenuListener {

    private EditText editText;
    /**
     * Message code given to the request thread and matched in handleMessage's switch, so a send
     * reply is told apart from any other message the handler receives.
     */
    private final int WHAT_BARRAGE_SEND_CHAPTER = 64;
    private StringSyncThread syncThread;
    private final int MAX_REPLY_CONTENT = 200;
    private View loadingView;
    private View imageView_close;
    private ImageView imageView_header;
    private EmoticonInputMenuForDanmaku inputMenu;
    /**
     * Chapter the comment is posted to, read from the "chapterId" extra; a missing extra gives 0,
     * which clickSendButton treats as unable to send.
     */
    private int chapterId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_barrage);
        editText = (EditText) findViewById(R.id.editText);
        imageView_header = (ImageView) findViewById(R.id.img_head);
        imageView_close = findViewById(R.id.button_close);

        loadingView = findViewById(R.id.loading_view);
        // The label may be absent from the loading view, hence the null check; when present it
        // reads "sending" while a request runs.
        TextView loadingText = (TextView) loadingView.findViewById(R.id.text_view);
        if(loadingText != null) loadingText.setText(R.string.sending);

        imageView_close.setOnClickListener(this);

        // The menu is bound to the container and the edit text, and it calls clickSendButton
        // because this activity registers as its listener. It gets a single emoticon group built
        // from EnumEmoticon.
        inputMenu = (EmoticonInputMenuForDanmaku) findViewById(R.id.emoticon_input_menu_danmaku);
        inputMenu.setOnInputMenuListener(this);
        inputMenu.bindToContent(findViewById(R.id.container));
        List<EmoticonGroup> emoticonGroups = new ArrayList<EmoticonGroup>();
        EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0());
        emoticonGroups.add(emoticonGroup0);
        inputMenu.init(editText,emoticonGroups);




        Intent intent = getIntent();
        chapterId = intent.getIntExtra("chapterId", 0);


        // The header is loaded only when the application allows images. A non-empty stored icon
        // path is prefixed with the image domain and has any "@!us" removed; an empty or null path
        // goes to the loader unchanged.
        if (ReaderApplication.getInstance().showImage()) {
            String iconUrl = ConfigService.getStringValue("userIcon");
            if(StringUtil.strNotNull(iconUrl)) {
                iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
                iconUrl = iconUrl.replace("@!us", "");
            }
            ImageLoader.getInstance().displayImage(iconUrl, imageView_header, ImageLoaderOptUtils.getHeaderOpt());
        }

        popupInputMethodWindow(100);

    }

    /**
     * Runs with the send reply. Once the activity is flagged destroyed, nothing is touched.
     * Otherwise the loading view is hidden and touches are re-enabled before parsing, so any
     * reply, successful or not, undoes what sendDanmaku set.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (onDestory) {
            return false;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        enableClick();
        String callbackStr = (String) msg.obj;

        JSONObject json = JsonUtil.getJSONObject(callbackStr);

        String message = JsonUtil.getString(json, "message");
        String code = JsonUtil.getString(json,"code");
        JSONObject data = JsonUtil.getJSONObject(json,"data");
        // The broadcast carries the server's data.content, not the text that was typed.
        String content = JsonUtil.getString(data,"content");

        switch (msg.what) {


            case WHAT_BARRAGE_SEND_CHAPTER:
                if (JsonUtil.getBoolean(json, "result")) {
                    showToast("发送成功");
                    // Finishing waits 200 ms so the toast and the rest of this branch run first;
                    // the exit uses the same fade animation as the close button and the back key.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, R.anim.activity_anim_top_bottom);
                        }
                    }, 200);
                    editText.setText(null);
                    Intent intent = new Intent();
                    intent.setAction("action_send_danmaku_complete");
                    intent.putExtra("content",content);
                    sendBroadcast(intent);
                } else if(StringUtil.strNotNull(code) && "ac-62".equals(code) || !ReaderApplication.getInstance().userIsLogin()) {
                    showToast("请先登录");
                    Intent intent = new Intent(this,UserLoginActivity.class);
                    startActivity(intent);
                } else if(StringUtil.strNotNull(message)) {
                    showToast(message);
                } else {
                    showToast("发送失败");
                }
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_close:
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.activity_anim_top_bottom);
                break;

        }
    }


    /**
     * Sends the comment as "content" to "/reply/add/4/" plus the chapter id; for example, chapter
     * 123 gives "/reply/add/4/123". The window then ignores touches until handleMessage runs, so
     * send cannot be tapped again while a request is pending.
     */
    public void sendDanmaku(int chapterId, String comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", comment);
        syncThread = new StringSyncThread(handler, "/reply/add/4/" + chapterId, WHAT_BARRAGE_SEND_CHAPTER, params);
        syncThread.execute(EnumMethodType.POST);
        if(loadingView != null) loadingView.setVisibility(View.VISIBLE);
        disableClick();
    }

    //显示提示
    private void showToast(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touch input until enableClick clears it.
     */
    public void disableClick() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableClick() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key leaves with the same exit animation as the close button, and the event is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, R.anim.activity_anim_top_bottom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty text asks for content. A chapter id of 0 means no chapter was passed in, so the send
     * is refused with a failure toast rather than posted to chapter 0.
     */
    @Override
    public void clickSendButton(String comment) {
        if (!StringUtil.strIsNull(comment) ) {
            if(chapterId != 0) {
                sendDanmaku(chapterId,comment);
            }else {
                showToast("回复失败");
            }
        } else {
            showToast("请输入吐槽内容");
        }
    }



}
