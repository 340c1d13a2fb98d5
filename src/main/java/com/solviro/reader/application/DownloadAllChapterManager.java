/*
 * Queues whole-book downloads and runs them one book at a time through a worker thread started in
 * the constructor. downloadBook appends a book id, and only when it is the sole entry does
 * startDownload turn that book's free chapters into Downloader entries and clear idle. The worker
 * reaches downloaders, idle and fetchText through the static accessors. downloadFinished reports
 * to handler, drops the finished id and starts the next queued book, so handler must be set before
 * any download is requested.
 */
package com.solviro.reader.application;

import android.os.Handler;
import android.os.Message;

import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.HttpMethodHelper;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.vo.ChapterProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import unnamed.DownloadAllChapterRunnable;

/**
 * 下载管理器
 * 
 */
public class DownloadAllChapterManager {
    
    /**
     * Created lazily under the class lock in getDownloadAllManager.
     */
    private static DownloadAllChapterManager instance;
    
    private HttpClient httpClient = new DefaultHttpClient();
    
    /**
     * Copy-on-write so the worker thread can iterate while startDownload appends.
     */
    private List<Downloader> downloaders = new CopyOnWriteArrayList<Downloader>();
    
    /**
     * Volatile because the worker thread reads it; set to false once a book's chapters are queued.
     */
    private volatile boolean idle = true;
    
    /**
     * The first element is the book being downloaded and the rest wait in request order;
     * duplicates are rejected by downloadBook.
     */
    private List<Integer> pendingBookIds = new ArrayList<Integer>();
    
    private Handler handler;
    
    // Accessors used by the background download worker
    public static String buildChapterUrl(DownloadAllChapterManager manager, int bookId, int chapterId) {
        return manager.getChapterUrl(bookId, chapterId);
    }
    
    public static String requestText(DownloadAllChapterManager manager, String url) {
        return manager.fetchText(url);
    }
    
    public static List getDownloaders(DownloadAllChapterManager manager) {
        return manager.downloaders;
    }
    
    public static boolean isIdle(DownloadAllChapterManager manager) {
        return manager.idle;
    }
    
    /**
     * Returns the value just stored.
     */
    public static boolean setIdle(DownloadAllChapterManager manager, boolean idle) {
        manager.idle = idle;
        return idle;
    }
    
    /**
     * Starts the worker thread; since the constructor is private and only called by the singleton
     * getter, one thread is started.
     */
    private DownloadAllChapterManager() {
        new Thread(new DownloadAllChapterRunnable(this)).start();
    }
    
    public static DownloadAllChapterManager getDownloadAllManager() {
        
        synchronized (DownloadAllChapterManager.class) {
            if (instance == null) {
                instance = new DownloadAllChapterManager();
            }
        }
        return instance;
    }
    
    
    /**
     * Sends a GET through the shared client and returns the body, or null after a protocol or I/O
     * error. The finally block releases the entity even if reading it failed.
     */
    private String fetchText(String url) {
        
        String text = null;
        HttpEntity entity = null;

        try {
            
            HttpGet httpGet = HttpMethodHelper.getHttpGet(url);
            //executes
            HttpResponse response = httpClient.execute(httpGet);
            entity = response.getEntity();
            text = EntityUtils.toString(entity);
            LogUtil.logd("DownloadAllChapterManager", "finished:" + url);
            
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
           if (entity != null) {
               try {
                entity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
           }
        }
        
        return text;
    }
    
    /**
     * Posts a message whose what is the book id and whose data flag "finished" is true.
     */
    public void downloadFinished(int bookId) {
        
        Message message = handler.obtainMessage(bookId, "下载完成");
        message.getData().putBoolean("finished", true);
        message.sendToTarget();
        
        // Integer.valueOf makes this remove by value. remove(int) would treat the id as an index:
        // removing book 3 from [7, 3] would then throw.
        pendingBookIds.remove(Integer.valueOf(bookId));
        if (pendingBookIds.size() > 0) {
            // Starts the next queued book, which moves to the head once the finished id is
            // removed.
            int nextBookId = pendingBookIds.get(0);
            startDownload(nextBookId);
        }
    }
    
    /**
     * Sends the progress as "current/total", e.g. chapter 4 of 20 gives "4/20".
     */
    public void downloadProgress(int bookId, int current, int total) {
        
        handler.obtainMessage(bookId, current + "/" + total).sendToTarget();
    }
    
    /**
     * Synchronized so concurrent requests do not both see a size of 1. A new id starts downloading
     * at once only if nothing else is queued; otherwise downloadFinished starts it later.
     */
    public synchronized void downloadBook(int bookId) {
        if (!pendingBookIds.contains(bookId)) {
            pendingBookIds.add(bookId);
            if (pendingBookIds.size() == 1) {
                startDownload(bookId);
            }
        }
    }
    
    /**
     * Rebuilds a BookContent from the cached chapter-list response keyed by its relative path. It
     * returns null unless "result" is true and list.content parses into chapters.
     */
    public BookContent loadBookContentFromCache(int bookId) {
        String listUrl = "/book/" + bookId + "/chapter";
        String text = StringHelper.loadCacheString(listUrl);
        
        JSONObject json = JsonUtil.getJSONObject(text);
        BookContent content = null;
        
        if (JsonUtil.getBoolean(json, "result")) {
            JSONObject list = JsonUtil.getJSONObject(json, "list");
            String chaptersJson = JsonUtil.getString(list, "content");
            ChapterProto chapters = BookContentService.parseContent(chaptersJson);
            if (chapters != null) {
                content = new BookContent();
                content.setBookId(bookId);
                content.setContent(chapters.toByteArray());
            }
        }

        return content;
    }
    
    /**
     * Uses the stored book content first and falls back to the cache. Each free chapter gets a
     * 1-based index and the free-list size as count, e.g. three free chapters give 1/3, 2/3 and
     * 3/3.
     */
    private void startDownload(int bookId) {
        BookContent content = BookContentService.getBookContent(bookId);
        if (content == null) {
            content = loadBookContentFromCache(bookId);
        }
        if (content != null) {
            List<ChapterProto.Chapter> chapters = BookContentService.getChapterFreeListOnly(content.getContent());
            int count = chapters.size();
            int index = 1;
            for (ChapterProto.Chapter item : chapters) {
                if (item.getFree()) {
                    Downloader downloader = new Downloader(bookId, item.getChapterId());
                    downloader.index = index++;
                    downloader.count = count;
                    downloaders.add(downloader);
                }
            }
            if (downloaders.size() > 0) {
                // Flags the most recently added downloader so the worker can tell when the book
                // ends.
                downloaders.get(downloaders.size() - 1).lastChapter = true;
                idle = false;
            }
            else {
                // With no free chapters, or no content at all, the book is finished at once, so
                // the queue still advances.
                downloadFinished(bookId);
            }
        }
        else {
            downloadFinished(bookId);
        }
    }
    
    private String getChapterUrl(int bookId, int chapterId) {
        // For book 12, chapter 345 this gives ANDROID_REQUEST_URL + "/chapter1/12?chapterId=345".
        return Constants.ANDROID_REQUEST_URL + "/chapter1/"  + bookId + "?chapterId=" + chapterId;
    }
    
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean contains(int bookId) {
        return pendingBookIds.contains(bookId);
    }
}
