// Stand-in for the Sina Weibo SDK (old 3.x API): not served by any registry; the app only declares a field of this type.
package com.sina.weibo.sdk.auth;

public class AuthInfo {
}
