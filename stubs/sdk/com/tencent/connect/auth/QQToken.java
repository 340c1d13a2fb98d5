// Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth): not served by any registry; an empty token, as no QQ sign-in happens here.
package com.tencent.connect.auth;

public class QQToken {
}
