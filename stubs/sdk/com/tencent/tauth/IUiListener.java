// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): not served by any registry; its listener type as the app implements it.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
