/*
 * Carries out the book-sharing actions for QQ, WeChat and Sina Weibo for a single book. The book
 * arrives either as a Book or as a JSONObject, and init copies the id, icon URL, title, author and
 * introduction from whichever was given, checking the Book first. WeChat shares load the cover
 * through ImageLoader before sending, and fall back to no thumbnail if the load fails. QQ shares
 * pass the Book or JSON straight to TencentUtil. A Weibo share opens a dialog only when a stored
 * access token is valid, and mListener handles the reply to the post made from that dialog.
 */
package com.solviro.reader.application.thirdpart.iml;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.application.thirdpart.IShareBookListener;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.AccessTokenKeeper;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.TencentUtil;
import com.solviro.reader.util.WeiXinUtil;
import com.solviro.reader.view.SinaWeiboShareBookDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareBookListener  implements IShareBookListener
{

    private String TAG =  ShareBookListener.class.getSimpleName() ;
	 
    private WeiXinUtil weiXinUtil ;
    private TencentUtil tencentUtil ;
	private AuthInfo weiboAuth;
    private String TAG_QQ = "分享到QQ"  ;
    private String TAG_WEIXIN = "分享到微信" ; 
    private String TAG_SINA = "分享到新浪微博";
    private IUiListener uiListener; 
    private DisplayImageOptions imageLoaderOption ;   
    // 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  
    private Oauth2AccessToken mAccessToken; 
    private SinaWeiboShareBookDialog sinaWeiboShareBookDialog;
    private Activity mActivity;  
    
    /**
     * Each constructor sets only one of jsonBook and book, and every share method checks book
     * first.
     */
    private JSONObject jsonBook ;
    private Book book;
    private int bookId;
    private String iconUrl; 
 
    private String  title;
    private String  authorName;
    private String  intro;
    
	private String reDirectUrl;

	
    /**
     * The book field must be assigned before init runs, because init reads it to fill the share
     * fields.
     */
    public ShareBookListener(Activity activity, Book book){
    	LogUtil.logd(TAG, "分享初始化 ShareBookListener(Activity activity, Book book)") ;
    	this.book = book;
  	  	mActivity = activity;
    	init(this.mActivity) ;
    }
    
    public ShareBookListener(Activity activity, JSONObject jsonBook){
    	LogUtil.logd(TAG, "分享初始化 ShareBookListener(Activity activity,JSONObject jsonBook)") ;
    	this.jsonBook = jsonBook;
  	  	mActivity = activity;
    	init(this.mActivity) ;
    }
     
    
    
	/**
	 * Registers with WeChat on every construction. The single IUiListener built here is shared by
	 * both QQ share calls and only logs the outcome.
	 */
	private void  init(Activity activity){

		tencentUtil =  new TencentUtil (activity);  
   	    weiXinUtil = new WeiXinUtil(activity); 
   	    weiXinUtil.regToWx();  
   	    if(weiboAuth == null){
    	  }
 
    	uiListener  = new IUiListener() {
			@Override
			public void onComplete(Object o) {
				LogUtil.logd(TAG_QQ, "分享完成") ;
			}
			
			@Override
			public void onError(UiError uiError) {
				LogUtil.logd(TAG_QQ, "分享错误") ;
			}
			
			@Override
			public void onCancel() {
				LogUtil.logd(TAG_QQ, "取消分享") ;
			}
		};
    	
    	// If neither source is set, the fields keep their defaults: bookId 0 and null strings.
    	if(book != null){
        	bookId = book.getBookId();
        	iconUrl = book.getIconUrlSmall();
        	title = book.getBookName();
        	authorName = book.getAuthorName();
        	intro = book.getIntroduce();  
    	}else if(jsonBook != null){
    		bookId = JsonUtil.getInt(jsonBook, "bookId");
			iconUrl = JsonUtil.getString(jsonBook, "iconUrlSmall");
			title = JsonUtil.getString(jsonBook, "name");
			authorName = JsonUtil.getString(jsonBook, "authorName");
			intro = JsonUtil.getString(jsonBook, "introduce");
    	}
 
	}
	
	
	/**
	 * Nothing is sent until ImageLoader calls back, so the share happens later on the loader's
	 * callback, and a cancelled load sends nothing.
	 */
	@Override
	public void shareToWeiXinUser()
	{
		  if (wxMissing()) {
			  return;
		  }
		  //获取图片
	      ImageLoader.getInstance().loadImage(iconUrl, getImageLoaderOtion(),  new  ImageLoadingListener(){
	          @Override
	            public void onLoadingStarted(String s, View view) {
                  
	            }
	            @Override
	            public void onLoadingFailed(String s, View view, FailReason failReason) {
	                if(book != null){ 
				    	weiXinUtil.sendUrlToUser(""+bookId, null, book);
					}else if(jsonBook != null){
						weiXinUtil.sendUrlToUser(""+bookId, null, jsonBook);
					}
	            }
	            @Override
	            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
	            	 if(book != null){ 
					    	weiXinUtil.sendUrlToUser(""+bookId, bitmap, book);
						}else if(jsonBook != null){
							weiXinUtil.sendUrlToUser(""+bookId, bitmap, jsonBook);
						}
	            }
	            
	            @Override
	            public void onLoadingCancelled(String s, View view) {
	
	            }
	        });
	}
 
	
	/**
	 * Follows the same load-then-send flow as shareToWeiXinUser, but sends through
	 * sendUrlToFriendZone.
	 */
	@Override
	public void shareToWeiXinFriendZone()
	{
		if (wxMissing()) {
			return;
		}
		//获取图片
	   ImageLoader.getInstance().loadImage(iconUrl, getImageLoaderOtion(),  new  ImageLoadingListener(){
	          @Override
	            public void onLoadingStarted(String s, View view) {
	
	            }
	            @Override
	            public void onLoadingFailed(String s, View view, FailReason failReason) {
	            	if(book != null){ 
				    	weiXinUtil.sendUrlToFriendZone(""+bookId, null, book);
					}else if(jsonBook != null){
						weiXinUtil.sendUrlToFriendZone(""+bookId, null, jsonBook);
					}
	            }
	            @Override
	            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
	            	if(book != null){ 
				    	weiXinUtil.sendUrlToFriendZone(""+bookId, bitmap, book);
					}else if(jsonBook != null){
						weiXinUtil.sendUrlToFriendZone(""+bookId, bitmap, jsonBook);
					}
	            }
	            
	            @Override
	            public void onLoadingCancelled(String s, View view) {
	
	            }
	        });
	}
	
	// 未安装微信时提示，不再分享
	private boolean wxMissing() {
		// Returns false only when WeChat is installed and supported. Otherwise it shows the
		// not-installed toast and returns true, which makes the caller stop.
		if (weiXinUtil.isWXAppInstalledAndSupported()) {
			return false;
		}
		Toast.makeText(mActivity, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
		return true;
	}

	//回调监听
    private RequestListener mListener = new RequestListener(){
        @Override
        public void onComplete(final String response) {
        	  LogUtil.logd(TAG, "response=" + response); 
              if (!TextUtils.isEmpty(response)) {
            	  LogUtil.logd(TAG, response);
            	  // Only a reply starting with a created_at field (the created status) is a
            	  // success: it dismisses the dialog and shows the toast. Any other non-empty reply
            	  // is an error, which is shown and leaves the dialog open. An empty reply does
            	  // nothing.
            	  if (!response.startsWith("{\"created_at\"")) 
                	Toast.makeText(mActivity, "发送微博失败", Toast.LENGTH_SHORT).show();
            	  else{
       			 		if(sinaWeiboShareBookDialog != null){ 
       				 		sinaWeiboShareBookDialog.dismiss();
       			 		}  
       			 		Toast.makeText(mActivity, "发送微博成功", Toast.LENGTH_SHORT).show();
        	  }
              }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // An exception is only logged: no toast is shown and the dialog stays open.
            LogUtil.logd(TAG_SINA, "分享异常"+e.getMessage()) ;
        }
    };
    
    
	//dialog　显示
	@Override
	public void shareToSinaWeiBo()
	{
		// The dialog is built once per listener and reused. Its request listener and book data are
		// attached only at creation, before the first show.
		if(sinaWeiboShareBookDialog == null){
			sinaWeiboShareBookDialog = 	new SinaWeiboShareBookDialog(); 
			// 设置微博回调消息 
			sinaWeiboShareBookDialog.setRequestListener(mListener); 
			//分享内容
			sinaWeiboShareBookDialog.setData(bookId, title, authorName, intro, iconUrl);
		}
		
        // 读取保存 Token 
		mAccessToken = AccessTokenKeeper.readAccessToken(mActivity.getApplicationContext());
		// 如果 Token 有效，显示分享对话框
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			sinaWeiboShareBookDialog.setOauth2AccessToken(mAccessToken);
			// This cast requires the activity passed to the constructor to be a FragmentActivity;
			// any other activity throws ClassCastException here.
			FragmentActivity activity = (FragmentActivity) mActivity;
  	      	sinaWeiboShareBookDialog.show(activity.getSupportFragmentManager(), "shareBook");
		}
 
	}
 
	/**
	 * 分享书籍
	 * 分享到QQ空间
	 */
	@Override
	public void shareToQqZone()
	{
		// Passes whichever book source exists to TencentUtil, together with the shared logging
		// listener. With neither source set, nothing happens.
		if(book != null){
			tencentUtil.shareToQqZone(mActivity, book,uiListener); //分享到QQ空间
		}else if(jsonBook != null){
			tencentUtil.shareToQqZone(mActivity, jsonBook,uiListener); //分享到QQ空间
		}
	}
	
	/**
	 * 分享到QQ好友
	 */
	@Override
	public void shareToQqFriend()
	{
		// Uses the same dispatch as shareToQqZone, but calls TencentUtil's QQ-friend methods.
		if(book != null){
			tencentUtil.shareToQqFrind(mActivity, book, uiListener);
		}else if(jsonBook != null){
			tencentUtil.shareToQqFriend(mActivity, jsonBook, uiListener);
		}
	}
	
	
	/**
	 *     获取ImageLoader 通用图片加载插件
	 * @return   显示设置
	 */
	private DisplayImageOptions getImageLoaderOtion() {  
		  
	    // Builds the options once and caches them. The default cover stands in while loading, for
	    // an empty URI and on failure; images are decoded as RGB_565 and cached both in memory and
	    // on disc.
	    if(imageLoaderOption == null){
	        imageLoaderOption = new DisplayImageOptions.Builder()
	                .showStubImage(R.drawable.default_cover)
	                .showImageForEmptyUri(R.drawable.default_cover)
	                .imageScaleType(ImageScaleType.NONE)
	                .showImageOnFail(R.drawable.default_cover).
	                displayer(new SimpleBitmapDisplayer()).
	                cacheOnDisc(true).
	                bitmapConfig(Bitmap.Config.RGB_565).
	                cacheInMemory(true).
	                build();
	     } 
	     
	     return imageLoaderOption; 
	}
	  

}
