/*
 * Receives the Weibo authorization callbacks. onComplete takes the returned code and passes it to
 * fetchTokenAsync, which assembles the OAuth2 authorization_code parameters from the app
 * credentials that WeiboUtil supplies. An exception shows a failure toast, and cancelling does
 * nothing.
 */
package com.solviro.reader.application.thirdpart.iml;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.solviro.reader.util.WeiboUtil;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.WeiboParameters;

public class MyWeiboAuthListener implements WeiboAuthListener {

	/**
	 * These are static fields that each constructor call overwrites, so every instance reads the
	 * values set by the most recent construction.
	 */
	public static String APP_KEY = "";
	public static  String APP_SECRET = "" ;
	public static  String REDIRECT_URL = "" ; 
	public static  String SCOPE ="" ;  
	private static String OAUTH2_ACCESS_TOKEN_URL="";
	private Activity mActivity;
	 	
	public MyWeiboAuthListener(Activity activity) {
		mActivity = activity;
		APP_KEY = WeiboUtil.getAppKey();
		APP_SECRET = WeiboUtil.getAppSecret() ;
		REDIRECT_URL = WeiboUtil.getRedirectUrl() ;
		SCOPE = "get_user_info";
		OAUTH2_ACCESS_TOKEN_URL = "https://open.weibo.cn/oauth2/access_token";
	}
	
	@Override
	public void onCancel() {
		
	}

	@Override
	public void onComplete(Bundle values) {
		// 获取Weibo返回的Code
		String code = values.getString("code"); 
		// The secret comes from the static field that the constructor filled, so a listener must
		// be constructed before this callback can use it.
		fetchTokenAsync(code, APP_SECRET);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(mActivity, "微博授权失败", Toast.LENGTH_SHORT).show(); 
	} 
	
	
	/**
	 * Builds a parameter set keyed by APP_KEY with client id, secret, grant type, the
	 * authorization code and the redirect URI.
	 */
	public void fetchTokenAsync(String authCode, String appSecret) {
		WeiboParameters requestParams = new WeiboParameters(APP_KEY);
		requestParams.put("client_id", APP_KEY);
		requestParams.put("client_secret", appSecret);
		requestParams.put("grant_type","authorization_code");
		requestParams.put("code", authCode);
		requestParams.put("redirect_uri", REDIRECT_URL);
	}

}
