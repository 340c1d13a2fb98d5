/*
 * Fetches a book's details from the server for a chosen id, caches the raw reply and opens the
 * book detail screen with the parsed book. openBook blocks touches on the host window, raises a
 * request version and starts a background request whose reply comes back through a handler. Only
 * the reply carrying the newest version is acted on: it restores touches, calls the complete
 * listener, then either caches the reply and calls open or shows a toast. The start listener fires
 * before each online request; neither listener fires when the device is offline.
 */
package com.solviro.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;

import org.json.JSONObject;

public class BaseOpenBookFragment extends BaseFragment {

    public interface OnLoadingNetDataStartListener{
        void onLoadingStart();
    }

    public interface OnLoadingNetDataCompleteListener{
        void onLoadingComplete();
    }

    /**
     * Both listeners are optional, and a null one is skipped.
     */
    private OnLoadingNetDataCompleteListener completeListener;
    private OnLoadingNetDataStartListener startListener;


    public void setOnCompleteListener(OnLoadingNetDataCompleteListener l){
        completeListener = l;
    }

    public void setOnStartListener(OnLoadingNetDataStartListener l){
        startListener = l;
    }

    /**
     * 获取书籍信息, 缓存后打开书籍详情
     */
    public void openBook(final int bookId) {
        if (ReaderApplication.getInstance().isNetworkConnected()) {
            if(startListener != null){
                startListener.onLoadingStart();
            }

            disableClick();
            // Each call raises the version. If two books are tapped quickly, versions 3 and 4 are
            // sent, a late reply tagged 3 is dropped below, and the reply tagged 4 is handled.
            openBookVersion++;
            StringSyncThread bookThread = new StringSyncThread(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Replies that arrive after the fragment is destroyed are ignored before any
                    // view or listener is touched.
                    if (onDestory) {
                        return false;
                    }
                    // msg.arg2为发送消息时的版本号
                    if (msg.arg2 < openBookVersion) {
                        // 只响应最新版本的消息
                        return false;
                    }

                    if(completeListener != null){
                        completeListener.onLoadingComplete();
                    }

                    enableClick();
                    String bookStr = (String) msg.obj;

                    JSONObject json = JsonUtil.getJSONObject(bookStr);
                    boolean result = JsonUtil.getBoolean(json, "result");
                    if (result) {
                        int bookId = msg.arg1;
                        LogUtil.logd("bookStr2", bookStr);
                        // The raw reply is cached under the plain book URL, without the sourceFrom
                        // query added to the request, so the cache key depends only on the book
                        // id.
                        StringHelper.saveCacheString(bookStr, getBookUrl(bookId));

                        JSONObject jsonObject = JsonUtil.getJSONObject(JsonUtil.getJSONObject(bookStr), "book");
                        Book book = BookService.getBook(jsonObject);
                        open(book);
                    } else {
                        String message = JsonUtil.getString(json, "message");
                        // Without a server message the generic network failure text is shown.
                        // Toasts appear only while the fragment is attached, so getActivity and
                        // getResources have a host.
                        if (StringUtil.strIsNull(message)) {
                            if (BaseOpenBookFragment.this.isAdded()) {
                                Toast.makeText(BaseOpenBookFragment.this.getActivity(), BaseOpenBookFragment.this.getResources().getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (BaseOpenBookFragment.this.isAdded()) {
                                Toast.makeText(BaseOpenBookFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    return false;
                }
            }), getBookUrl(bookId) + "?sourceFrom=" + this.getClass().getSimpleName(), 100, bookId, openBookVersion, false);
            bookThread.execute();
        } else {
            if (this.isAdded()) {
                Toast.makeText(this.getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getBookUrl(int bookId) {
        return NetUtil.getBookRelUrl(bookId);
    }

    public void disableClick() {
        // FLAG_NOT_TOUCHABLE makes the window ignore touches until enableClick clears it. Both
        // methods do nothing when the fragment has no activity or window.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void enableClick() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * 打开一本书
     */
    public void open(Book book) {
        // Returns quietly when detached, since the intent and startActivity need a host activity,
        // or when parsing produced no book.
        if(!isAdded()){
            return;
        }
        
        if (book == null) {
            return;
        }

        Bundle bundle=new Bundle();
        // The book travels to the detail screen as a serializable extra under the key "book".
        bundle.putSerializable("book", book);

        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
