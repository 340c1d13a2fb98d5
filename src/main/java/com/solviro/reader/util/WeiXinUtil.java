/*
 * Wraps the WeChat Open SDK for sharing a book as a web-page link, requesting login authorization
 * and sending a payment request. regToWx must run before any send or query, because it creates the
 * IWXAPI held in api and registers the site's app id; until then api is null. Sharing goes from
 * sendUrlToUser or sendUrlToFriendZone, which pick the chat or timeline scene, through sendUrl,
 * which builds the media message, to api.sendReq, whose result is returned. The JSONObject and
 * Book overloads differ only in how book fields are read and checked.
 */
package com.solviro.reader.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.solviro.reader.model.domain.Book;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeiXinUtil {

    private static final String TAG = "WeiXinUtil";

    private Context mContext;

    /**
     * Set by regToWx from SiteTypeUtil; sendPayReq reads the id from SiteTypeUtil directly instead
     * of this field.
     */
    private String appId; // 填应用AppId

    private IWXAPI api; // IWXAPI 是第三方app和微信通信的openapi接口

    public WeiXinUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The true argument asks the SDK to check the WeChat app's signature; calling this again
     * replaces api with a new instance.
     */
    public void regToWx() {
        appId = SiteTypeUtil.getWxAppId();
        api = WXAPIFactory.createWXAPI(mContext, appId, true);
        api.registerApp(appId); // 将该app注册到微信
    }

    /**
     * Does nothing if regToWx was never called.
     */
    public void unRegisterFromWx() {
        if (api != null) {
            api.unregisterApp();
        }
    }

    /**
     * 
     * @param bookId 书籍id
     * @param coverBitmap 书籍封面
     * @param data 书籍内容
     * @param sendCode 0：发送给微信好友，1：分享到朋友圈
     */
    private boolean sendUrl(String bookId, Bitmap coverBitmap,
            JSONObject data, int sendCode) {
        // Returns false without contacting WeChat when the message cannot be built; sendCode is
        // used as the target scene.
        WXMediaMessage msg = createMediaMssage(bookId, coverBitmap, data);
        if (msg == null) {
            return false;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" followed by the current epoch milliseconds, so tags
        // from separate calls normally differ.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = sendCode;
        return api.sendReq(req);
    }

    /**
     * 
     * @param bookId
     * @param coverBitmap
     * @param data
     * @param sendCode 0：发送给微信好友，1：分享到朋友圈
     */
    private boolean sendUrl(String bookId, Bitmap coverBitmap, Book data,
            int sendCode) {
        // Same steps as the JSONObject overload.
        WXMediaMessage msg = createMediaMssage(bookId, coverBitmap, data);
        if (msg == null) {
            return false;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = sendCode;
        return api.sendReq(req);
    }

    public boolean sendUrlToUser(String bookId, Bitmap coverBitmap,
            JSONObject data) {
        LogUtil.logd(TAG, "sendUrlToUser");
        // WXSceneSession sends the link to a single chat.
        return sendUrl(bookId, coverBitmap, data,
                SendMessageToWX.Req.WXSceneSession);
    }

    public boolean sendUrlToUser(String bookId, Bitmap coverBitmap, Book data) {
        LogUtil.logd(TAG, "sendUrlToUser");
        return sendUrl(bookId, coverBitmap, data,
                SendMessageToWX.Req.WXSceneSession);
    }

    public boolean sendUrlToFriendZone(String bookId, Bitmap coverBitmap,
            Book data) {
        LogUtil.logd(TAG, "sendUrlToFriendZone");
        // WXSceneTimeline posts the link to the timeline.
        return sendUrl(bookId, coverBitmap, data,
                SendMessageToWX.Req.WXSceneTimeline);
    }

    public boolean sendUrlToFriendZone(String bookId, Bitmap coverBitmap,
            JSONObject data) {
        LogUtil.logd(TAG, "sendUrlToFriendZone");
        return sendUrl(bookId, coverBitmap, data,
                SendMessageToWX.Req.WXSceneTimeline);
    }

    private WXMediaMessage createMediaMssage(String bookId, Bitmap bitmap,
            JSONObject data) {
        // Rejects the share when name, introduce or iconUrlSmall is blank by strIsNull; the intro
        // is trimmed before its length is checked.
        String s_name = JsonUtil.getString(data, "name");
        String s_intro = JsonUtil.getString(data, "introduce");
        String s_picUrl = JsonUtil.getString(data, "iconUrlSmall");
        if (StringUtil.strIsNull(s_name) || StringUtil.strIsNull(s_intro)
                || StringUtil.strIsNull(s_picUrl)) {
            return null;
        }
        s_intro = s_intro.trim();

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = SiteTypeUtil.getShareBaseUrl() + bookId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        s_picUrl = s_picUrl.replaceAll("(\\d+)s(\\d+)", "$1l$2");
        // Description and title are each cut to their first 512 characters.
        if (s_intro.length() > 512) {
            s_intro = s_intro.substring(0, 512);
        }

        if (s_name.length() > 512) {
            s_name = s_name.substring(0, 512);
        }

        msg.title = s_name;

        msg.description = s_intro;
        int tImgHeight = 140;
        int tImgWidth = 100;
        // The cover is copied as a mutable bitmap and scaled to 100 by 140 pixels; without a cover
        // the message goes out with no thumbnail.
        Bitmap thumb = bitmap != null ? Bitmap.createScaledBitmap(bitmap
                .copy(bitmap.getConfig(), true), tImgWidth, tImgHeight, true)
                : null;
        if (thumb != null) {
            msg.thumbData = Util.bmpToByteArray(thumb, true);
        }
        return msg;
    }

    /**
     * Unlike the JSONObject overload, only nulls are rejected, so empty or blank name and intro
     * pass, and the intro is not trimmed.
     */
    private WXMediaMessage createMediaMssage(String bookId, Bitmap bitmap,
            Book data) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = SiteTypeUtil.getShareBaseUrl() + bookId;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        String s_name = data.getBookName();
        String s_intro = data.getIntroduce();
        String s_picUrl = data.getIconUrlSmall();
        if (s_name == null || s_intro == null || s_picUrl == null) {
            return null;
        }
        s_picUrl = s_picUrl.replaceAll("(\\d+)s(\\d+)", "$1l$2");

        if (s_intro.length() > 512) {
            s_intro = s_intro.substring(0, 512);
        }

        if (s_name.length() > 512) {
            s_name = s_name.substring(0, 512);
        }

        msg.title = s_name;

        msg.description = s_intro;

        int tImgHeight = 140;
        int tImgWidth = 100;
        Bitmap thumb = bitmap != null ? Bitmap.createScaledBitmap(bitmap
                .copy(bitmap.getConfig(), true), tImgWidth, tImgHeight, true)
                : null;
        if (thumb != null) {
            msg.thumbData = Util.bmpToByteArray(thumb, true);
        }
        return msg;
    }

    /**
     * A null type yields just the millisecond timestamp.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Asks WeChat for authorization with the snsapi_userinfo scope; nothing is returned here, and
     * the outcome is not delivered through this method.
     */
    public void sendAuth() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * Builds a Wechat payment request from the server's order data.
     **/
    public PayReq getPayReq(JSONObject json) {
        // Copies seven fields one to one from the server's keys, e.g. "package" into packageValue.
        PayReq req = new PayReq();
        req.appId = JsonUtil.getString(json, "appid");
        req.partnerId = JsonUtil.getString(json, "partnerid");
        req.prepayId = JsonUtil.getString(json, "prepayid");
        req.packageValue = JsonUtil.getString(json, "package");
        req.nonceStr = JsonUtil.getString(json, "noncestr");
        req.timeStamp = JsonUtil.getString(json, "timestamp");
        req.sign = JsonUtil.getString(json, "sign");

        return req;
    }

    public void sendPayReq(JSONObject json) {
        PayReq req = getPayReq(json);
        // Drops the request when its app id differs from the site's WeChat app id; registration
        // must succeed again before the request is sent.
        if (!req.appId.equals(SiteTypeUtil.getWxAppId())) {
            return;
        }
        if (api.registerApp(SiteTypeUtil.getWxAppId())) {
            api.sendReq(req);
        }

    }

    public boolean isWXAppInstalledAndSupported() {
        // Both checks compare the installed WeChat's supported API level with the same fixed
        // threshold, so they always agree.
        return api.getWXAppSupportAPI() >= 570425345;
    }

    public boolean isWXPaySupported() {
        return (api.getWXAppSupportAPI() >= 570425345);
    }

}
