// Stand-in for the Baidu OAuth SDK (com.baidu.api): not served by any registry; only the dialog's listener type, as no dialog is shown here.
package com.baidu.api;

import android.os.Bundle;

public class BaiduDialog {

	public interface BaiduDialogListener {

		void onComplete(Bundle values);

		void onBaiduException(BaiduException e);

		void onError(BaiduDialogError e);

		void onCancel();
	}
}
