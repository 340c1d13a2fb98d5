/*
 * Holds constant settings for Weibo OAuth2 login: the token endpoint, the requested scope, and the
 * fixed app key, secret and redirect values that the static getters return.
 */
package com.solviro.reader.util;

public class WeiboUtil {

    public static final String OAUTH2_ACCESS_TOKEN_URL = "https://open.weibo.cn/oauth2/access_token";

    public static final String SCOPE = "get_user_info";

    public static String getAppKey() {
        return "YOUR_WEIBO_APP_KEY";
    }

    public static String getAppSecret() {
        return "YOUR_WEIBO_APP_SECRET";
    }

    public static String getRedirectUrl() {
        return "https://api.weibo.com/oauth2/default.html";
    }

}
