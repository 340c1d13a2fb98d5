/*
 * Builds share requests for a book and hands them to the Tencent QQ SDK, either to a QQ chat or to
 * Qzone. Each public share method takes the book as a JSONObject or a Book and returns at once on
 * null data. It packs title, summary, link and image into a Bundle, then either calls the SDK or,
 * when packing rejects the data, reports a UiError with code -1 through the caller's listener. The
 * Tencent instance is created once in the constructor from the site's QQ app id and reused by
 * every share.
 */
package com.solviro.reader.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solviro.reader.model.domain.Book;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class TencentUtil {

    private static final String TAG = "TencentUtil";

    private Tencent mTencent;
    private Context mContext;

    public TencentUtil(Context mContext) {
        this.mContext = mContext;
        this.mTencent = Tencent.createInstance(SiteTypeUtil.getQQAppId(),
                mContext);
    }

    /**
     * Reads bookId, name, introduce and iconUrlSmall from data and lets packShareQQFrindInfo
     * decide whether they are usable.
     */
    public void shareToQqFriend(Activity activity, JSONObject data,
            IUiListener iUiListener) {
        if (data == null) {
            return;
        }

        Bundle params = packShareQQFrindInfo(JsonUtil.getInt(data, "bookId"),
                JsonUtil.getString(data, "name"),
                JsonUtil.getString(data, "introduce"),
                JsonUtil.getString(data, "iconUrlSmall"));

        if (params == null) {
            // 发送参数数据有误
            // 通过该回调接口将报错信息传回到页面，在页面上提示给用户
            iUiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
        } else {
            mTencent.shareToQQ(activity, params, iUiListener);
        }

    }

    /**
     * Same flow as shareToQqFriend, but packs with packShareInfo, whose image field is a list, and
     * sends through shareToQzone.
     */
    public void shareToQqZone(Activity activity, JSONObject data,
            IUiListener iUiListener) {

        if (data == null) {
            return;
        }

        Bundle params = packShareInfo(JsonUtil.getInt(data, "bookId"),
                JsonUtil.getString(data, "name"),
                JsonUtil.getString(data, "introduce"),
                JsonUtil.getString(data, "iconUrlSmall"));
        if (params == null) {
            iUiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
        } else {
            mTencent.shareToQzone(activity, params, iUiListener);
        }
    }

    /**
     * Book-based variant of shareToQqFriend, with the same validation and error callback.
     */
    public void shareToQqFrind(Activity activity, Book data,
            IUiListener iUiListener) {
        if (data == null) {
            return;
        }

        Bundle params = packShareQQFrindInfo(data.getBookId(),
                data.getBookName(), data.getIntroduce(),
                data.getIconUrlSmall());

        if (params == null) {
            // 发送参数数据有误
            // 通过该回调接口将报错信息传回到页面，在页面上提示给用户
            iUiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
        } else {
            mTencent.shareToQQ(activity, params, iUiListener);
        }
    }

    /**
     * Returns null, which callers turn into an error callback, when any text field is blank by
     * StringUtil.strIsNull or bookId is 0. Otherwise the title is cut to its first 200 characters
     * and the summary to 600, and the target URL is the site domain followed by /book/ and the id.
     */
    private Bundle packShareQQFrindInfo(int bookId, String bookName,
            String introduce, String iconUrlSmall) {
        Bundle params = null;
        if (StringUtil.strIsNull(bookName) || StringUtil.strIsNull(introduce)
                || StringUtil.strIsNull(iconUrlSmall) || bookId == 0) {
            return params;
        }
        if (bookName.length() > 200) {
            bookName = bookName.substring(0, 200);
        }
        if (introduce.length() > 600) {
            introduce = introduce.substring(0, 600);
        }
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", bookName);// 标题
        params.putString("summary", introduce);// 摘要
        params.putString("targetUrl", "http://www."
                + Constants.SITE_DOMAIN + "/book/" + bookId);// 内容地址
        params.putString("imageUrl", iconUrlSmall);// 网络图片地址
        // The app name shown with the share is the site type's description followed by 阅读.
        params.putString("appName", Constants.SITE_TYPE
                .getDesc() + "阅读");// 应用名称
        return params;
    }

    /**
     * Book-based Qzone share, with the same checks and error callback as the JSON variant.
     */
    public void shareToQqZone(Activity activity, Book data,
            IUiListener iUiListener) {
        if (data == null) {
            return;
        }
        Bundle params = packShareInfo(data.getBookId(), data.getBookName(),
                data.getIntroduce(), data.getIconUrlSmall());
        if (params == null) {
            iUiListener.onError(new UiError(-1, "分享参数有误", "分享参数有误"));
        } else {
            mTencent.shareToQzone(activity, params, iUiListener);
        }
    }

    /**
     * Applies the same blank checks and 200/600 character limits as packShareQQFrindInfo, but
     * stores the image URL as a one-element string list and sets no app name.
     */
    public Bundle packShareInfo(int bookId, String bookName, String introduce,
            String iconUrl) {
        // Writes all four inputs to standard output before they are validated.
        System.out.println("bookId = [" + bookId + "], bookName = [" + bookName
                + "], introduce = [" + introduce + "], iconUrl = [" + iconUrl
                + "]");
        Bundle params = null;
        if (StringUtil.strIsNull(bookName) || StringUtil.strIsNull(introduce)
                || StringUtil.strIsNull(iconUrl) || bookId == 0) {
            return params;
        }
        if (bookName.length() > 200) {
            bookName = bookName.substring(0, 200);
        }
        if (introduce.length() > 600) {
            introduce = introduce.substring(0, 600);
        }
        params = new Bundle();
        params.putInt("req_type", 1);// 类型
        params.putString("title", bookName);// 标题
        params.putString("summary", introduce);// 摘要
        params.putString("targetUrl", "http://www."
                + Constants.SITE_DOMAIN + "/book/" + bookId);// 内容地址
        ArrayList<String> list = new ArrayList<String>();
        list.add(iconUrl);
        params.putStringArrayList("imageUrl", list);// 网络图片地址
        return params;
    }

}
