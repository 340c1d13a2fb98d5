/*
 * Shows a splash screen for two seconds, then opens the home screen, while refreshing the optional
 * start image shown on later launches. onCreate schedules a delayed empty message and starts a
 * server check, and both replies arrive in handleMessage. There, the check reply may download and
 * store a new image, and any other message moves on to the home screen. On each launch, the image
 * URL saved in config decides whether the stored start.png replaces the default layout.
 */
package com.solviro.reader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.BitmapUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

public class WelcomeActivity extends BaseFragmentActivity implements Handler.Callback{
    private static final String TAG = "WelcomeActivity";
    private static final int CHECK_START_IMAGE = 1;

    private StringSyncThread startImageCheckThread;
    private View defaultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        // 强制显示2秒
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // obtainMessage gives a message with what 0, which is not CHECK_START_IMAGE, so it
                // lands in the default branch that starts HomeActivity. The check reply never
                // navigates, so the two seconds hold however fast the server answers.
                handler.obtainMessage().sendToTarget();
            }
        }, 2000);

        defaultView = findViewById(R.id.layout_default);
        checkStartPage();

        LogUtil.setDebug(true);
    }

    private void checkStartPage() {
        String imgUrl = ConfigService.getStringValue("config_start_image");
        // A stored URL means start.png was saved on an earlier launch. It is shown stretched to
        // fill the view in place of the default layout.
        if(StringUtil.strNotNull(imgUrl)){
            defaultView.setVisibility(View.GONE);
            ImageView startImageView = (ImageView)findViewById(R.id.img_start);
            startImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            startImageView.setImageBitmap(BitmapUtil.getSDCardBitmap("start.png"));
        }

        startImageCheckThread = new StringSyncThread(handler, "/advertise/check?key=start.pic", CHECK_START_IMAGE);
        startImageCheckThread.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        String str = (String)msg.obj;
        final JSONObject json = JsonUtil.getJSONObject(str);
        switch(msg.what){
            case CHECK_START_IMAGE:
                // When the check fails nothing changes, and the stored image keeps showing on
                // later launches.
                if(JsonUtil.getBoolean(json, "result")){
                    final String imgUrl = JsonUtil.getString(json, "message");
                    if(StringUtil.strIsNull(imgUrl)){
                        // clear saved start image url
                        ConfigService.saveValue("config_start_image", "");
                        break;
                    }
                    String lastImgUrl = ConfigService.getStringValue("config_start_image");
                    // have new image?
                    if(!imgUrl.equals(lastImgUrl)){
                        ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {}

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {}

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // The URL is saved only after a successful load and after
                                // start.png is written, so a failed download is retried on the
                                // next launch.
                                BitmapUtil.saveBitmap(bitmap, "start.png");
                                ConfigService.saveValue("config_start_image", imgUrl);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {}
                        });
                    }
                }
                break;
            default:
                Intent mainIntent = new Intent();
                mainIntent.setClass(WelcomeActivity.this, HomeActivity.class);
                startActivity(mainIntent);
                finish();
                break;
        }
        // Returning true marks every message as handled here.
        return true;
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash cannot be left before it hands over to the home screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
