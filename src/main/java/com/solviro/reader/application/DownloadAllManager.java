/*
 * Feeds a worker thread, started in the constructor, with book and chapter download requests. Each
 * request appends a Downloader and clears idle, and there is no queue of books or handler for
 * progress. The worker reads downloaders and idle and builds URLs through the static accessors,
 * fetching text with fetchText.
 */
package com.solviro.reader.application;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.HttpMethodHelper;
import com.solviro.reader.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.DownloadAllRunnable;

/**
 * 下载管理器
 * 
 */
public class DownloadAllManager {
    
    /**
     * Created lazily under the class lock in getDownloadAllManager.
     */
    private static DownloadAllManager instance;
    
    private HttpClient httpClient = new DefaultHttpClient();
    
    /**
     * Copy-on-write so requests can be appended while the worker thread iterates.
     */
    private List<Downloader> downloaders = new CopyOnWriteArrayList<Downloader>();
    
    /**
     * Volatile because it is read by the worker thread and written from callers.
     */
    private volatile boolean idle = true;
    
    // Accessors used by the background download worker
    public static String buildBookChapterListUrl(DownloadAllManager manager, int bookId) {
        return manager.getBookChapterListUrl(bookId);
    }
    
    public static String buildChapterUrl(DownloadAllManager manager, int bookId, int chapterId) {
        return manager.getChapterUrl(bookId, chapterId);
    }
    
    public static String requestText(DownloadAllManager manager, String url) {
        return manager.fetchText(url);
    }
    
    public static List getDownloaders(DownloadAllManager manager) {
        return manager.downloaders;
    }
    
    public static boolean isIdle(DownloadAllManager manager) {
        return manager.idle;
    }
    
    public static boolean setIdle(DownloadAllManager manager, boolean idle) {
        manager.idle = idle;
        return idle;
    }
    
    /**
     * Starts the single worker thread; the private constructor is only reached through the
     * singleton getter.
     */
    private DownloadAllManager() {
        new Thread(new DownloadAllRunnable(this)).start();
    }
    
    public static DownloadAllManager getDownloadAllManager() {
        
        synchronized (DownloadAllManager.class) {
            if (instance == null) {
                instance = new DownloadAllManager();
            }
        }
        return instance;
    }
    
    
    /**
     * Sends a GET through the shared client and returns the body, or null on a protocol or I/O
     * error; the entity is released in finally.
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
            LogUtil.logd("DownloadAllManager", "finished:" + url);
            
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
    
    public void downloadBook(int bookId) {
        
        // Queues the book with chapter id 0.
        downloadBookChapter(bookId, 0);
    }
    
    /**
     * Requests are not checked for duplicates, so asking twice queues two downloaders.
     */
    public void downloadBookChapter(int bookId, int chapterId) {
        
        downloaders.add(new Downloader(bookId, chapterId));
        
        // Cleared after the add so the worker cannot see idle false while the new entry is still
        // missing.
        idle = false;
    }
    
    private String getBookChapterListUrl(int bookId) {
        // For book 12 this gives ANDROID_REQUEST_URL + "/book/12/chapter".
        return Constants.ANDROID_REQUEST_URL + "/book/" + bookId + "/chapter";
    }
    
    private String getChapterUrl(int bookId, int chapterId) {
        // For book 12, chapter 345 this gives ANDROID_REQUEST_URL + "/chapter1/12?chapterId=345".
        return Constants.ANDROID_REQUEST_URL + "/chapter1/"  + bookId + "?chapterId=" + chapterId;
    }
}
