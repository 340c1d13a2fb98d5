/*
 * Hosts a web page inside a fragment and sends every link the page follows back into the app. The
 * address comes from setUrl or the activity's "loadUrl" intent extra. onCreateView sets up the
 * WebView with the app's cookies, a loading view and an error view, and its WebViewClient passes
 * each link to myShouldOverrideUrlLoading. Book links start openBook, which fetches the book on a
 * StringSyncThread and hands the parsed Book to open; other links open a new WebActivity. The
 * openBookVersion counter is raised before each fetch, so the handler can drop answers to older
 * requests.
 */
package com.solviro.reader.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.ScrollWebView;
import com.solviro.reader.widget.ErrorView;

import org.json.JSONObject;

/**
 * Also listens to the error view, so its refresh button calls clickRefresh.
 */
public class BaseWebFragment extends BaseFragment implements ErrorView.IErrorViewListener
{
    String Tag = BaseWebFragment.class.getSimpleName();
    /**
     * Page address; setUrl may set it before the view exists, otherwise onCreateView fills it from
     * the intent.
     */
    private String url;
    protected ScrollWebView webView;
    private View rootView;
    private ErrorView errorView;
    private View loadingView;
    /**
     * Latest book fetch started by openBook; each call replaces it.
     */
    protected StringSyncThread bookThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Missing arguments or a missing "isHome" key both leave the toolbar hidden.
        boolean isHome = false;
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            isHome = bundle.getBoolean("isHome");
        }

        rootView = inflater.inflate(R.layout.fragment_web, container, false);
        View toolBarHome = rootView.findViewById(R.id.toolbar);
        // Only home pages show the toolbar, with search and library buttons; isAdded stops a click
        // from starting an activity after the fragment is detached.
        if (isHome)
        {
            if (toolBarHome != null)
            {
                toolBarHome.setVisibility(View.VISIBLE);
                setToolBarHeight(rootView, toolBarHome);
                toolBarHome.findViewById(R.id.btn_toolbar_search).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (isAdded())
                            startActivity(new Intent(getActivity(), SortActivity.class));
                    }
                });

                toolBarHome.findViewById(R.id.btn_toolbar_library).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (isAdded())
                            startActivity(new Intent(getActivity(), BookLibraryActivity.class));
                    }
                });
            }
        }
        else
        {
            if (toolBarHome != null)
                toolBarHome.setVisibility(View.GONE);
        }
        if (StringUtil.strIsNull(url))
        {
            url = getActivity().getIntent().getStringExtra("loadUrl");
        }
        // With no address at all, only the error view is wired and the method returns early, so
        // webView and loadingView stay null; clickRefresh then does nothing because it checks the
        // address first.
        if (StringUtil.strIsNull(url))
        {
            errorView = (ErrorView) rootView.findViewById(R.id.error_view);
            errorView.setListener(this);
            errorView.setVisibility(View.INVISIBLE);
            return rootView;
        }
        webView = (ScrollWebView) rootView.findViewById(R.id.web_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);
        errorView.setVisibility(View.INVISIBLE);
        // Stays visible until onPageFinished hides it.
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        // the page is loaded with the app's cookies (its session)
        for (String cookie : ReaderApplication.getInstance().getHttpCookies().split(";"))
        {
            // Each piece of the ';'-separated cookie string is set for this address before
            // loadUrl, so the first request carries it; "a=1; b=2" gives "a=1" and " b=2".
            CookieManager.getInstance().setCookie(url, cookie);
        }
        webView.loadUrl(url);
        webView.setFocusable(false);
        webView.setScroll(true);
        // Page scripts reach InJavaScriptLocalObj under the name "local_obj".
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Shown here, then hidden again at the start of myShouldOverrideUrlLoading, which
                // returns true so this WebView stays on its page.
                loadingView.setVisibility(View.VISIBLE);
                return myShouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Only shows the error view; the user recovers through clickRefresh.
                errorView.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }

    /**
     * Object that page scripts call as local_obj; showSource writes the HTML it is given to the
     * log.
     */
    final class InJavaScriptLocalObj
    {
        public InJavaScriptLocalObj()
        {
        }

        public void showSource(String html)
        {
            LogUtil.logi("", html);
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Reports every message as not handled.
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public boolean isNetworkConnected()
    {
        return ReaderApplication.getInstance().isNetworkConnected();
    }

    /**
     * Decides where a tapped link goes: to BookDetailActivity through openBook when it names a
     * book, otherwise to a new WebActivity with the address and a title.
     */
    public boolean myShouldOverrideUrlLoading(WebView view, String url)
    {
        LogUtil.logd("webView", url);
        if (loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
        // A link of the form ".../book/<id>" opens the book detail, any other link a new web page
        String[] strs = url.split("book/");
        int bookId = 0;
        if (strs != null && strs.length >= 2)
        {
            bookId = StringUtil.str2Int(strs[1]);
        }
        if (bookId != 0)
        {
            openBook(bookId);
        }
        else
        {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("loadUrl", url);
            setWebActiviyTitle(intent, url);
            startActivity(intent);
        }
        // Always true, so the current WebView never follows the link itself.
        return true;
    }

    private void setWebActiviyTitle(Intent intent, String url)
    {
        if (intent != null && !StringUtil.strIsNull(url))
        {
            String titleName = "";
            // Addresses containing "paihang" get this fixed title; all others get an empty one.
            if (url.contains("paihang"))
            {
                titleName = "更多";
            }
            intent.putExtra("titleName", titleName);
        }
    }

    public void setUrl(String url)
    {
        this.url = url;
        // An empty value falls back to the intent's "loadUrl" only while the fragment is attached,
        // since that needs getActivity.
        if (StringUtil.strIsNull(url) && isAdded())
            this.url = getActivity().getIntent().getStringExtra("loadUrl");
    }

    @Override
    public void clickRefresh()
    {
        // Hides the error view, shows loading and loads the same address again; onPageFinished
        // hides loading once the page is done.
        if (StringUtil.strNotNull(url))
        {
            errorView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    /**
     * In openBook this address, without the sourceFrom query, is also the cache key.
     */
    private String getBookUrl(int bookId)
    {
        return NetUtil.getBookRelUrl(bookId);
    }

    /**
     * Message code passed to StringSyncThread for book fetches.
     */
    protected static final int WHAT_BOOK_PRE_LOAD = -100;

    /**
     * Fetches a book's JSON in the background and opens its detail screen. Loading stays visible
     * and the window ignores touches while the fetch runs.
     */
    public void openBook(final int bookId)
    {
        if (isNetworkConnected())
        {
            if (loadingView != null)
            {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Touch on the whole window stays off until the handler accepts an answer and calls
            // enableClick.
            disableClick();
            // Must rise before the thread is created, so the new request carries the new number.
            openBookVersion++;
            Handler handler = new Handler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    // Only the answer to the latest request is handled
                    if (!onDestory && msg.arg2 >= openBookVersion)
                    {
                        if (loadingView != null)
                        {
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                        enableClick();
                        String str = (String) msg.obj;
                        // The answer must be JSON whose "result" is true; any other answer shows
                        // the network failure toast.
                        if (JsonUtil.getBoolean(JsonUtil.getJSONObject(str), "result"))
                        {
                            int bookId = msg.arg1;
                            LogUtil.logd("bookStr2", str);
                            // The raw answer is cached under the book's address without the
                            // sourceFrom query, so later lookups by getBookUrl find it.
                            StringHelper.saveCacheString(str, getBookUrl(bookId));
                            JSONObject bookObject = JsonUtil.getJSONObject(JsonUtil.getJSONObject(str), "book");
                            Book book = BookService.getBook(bookObject);
                            open(book);
                        }
                        else
                        {
                            if (isAdded())
                                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });
            // The handler reads the book id back from arg1 and the version from arg2; the runtime
            // class name is added as sourceFrom.
            bookThread = new StringSyncThread(handler, getBookUrl(bookId) + "?sourceFrom=" + getClass().getSimpleName(), WHAT_BOOK_PRE_LOAD, bookId, openBookVersion, false);
            bookThread.execute();

        }
        else
        {
            // Without a network no request is made; the user only sees the toast.
            if (isAdded())
                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void open(Book book)
    {
        // Does nothing after detach or for a null Book.
        if (isAdded() && book != null)
        {
            Bundle data = new Bundle();
            data.putSerializable("book", book);
            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtras(data);
            startActivity(intent);
            if (loadingView != null)
            {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public String getLoadUrl()
    {
        // Reads the intent directly, whatever value setUrl stored.
        return getActivity().getIntent().getStringExtra("loadUrl");
    }

    public void disableClick()
    {
        // Both methods do nothing when the fragment has no activity or the activity has no window.
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableClick()
    {
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void switchAndroid(boolean android)
    {
        // Passes the flag to the ScrollWebView's setScroll; onCreateView starts it at true.
        webView.setScroll(android);
    }
}
