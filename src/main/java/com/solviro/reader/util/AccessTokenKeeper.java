/*
 * Returns a freshly constructed token on every call and ignores the context.
 */
package com.solviro.reader.util;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博的授权令牌。应用里没有保存令牌的地方（微博登录拿不到令牌），所以读到的总是空令牌
 */
public class AccessTokenKeeper {

	public static Oauth2AccessToken readAccessToken(Context context) {
		return new Oauth2AccessToken();
	}
}
