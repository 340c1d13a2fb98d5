/*
 * Receives callbacks from the WeChat SDK. The launching intent, and any later one, goes to
 * IWXAPI.handleIntent, which calls onReq or onResp. onResp turns the result code into a toast,
 * passes a successful login code to the app by broadcast, and finishes the activity.
 */
package com.sydevex.reader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sydevex.reader.R;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    protected boolean onDestory;
    private String appId;
    private IWXAPI api;
	
	String TAG = WXEntryActivity.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		this.appId = SiteTypeUtil.getWxAppId();
		// The app id is registered before the intent is handled.
		this.api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(this.appId);
		api.handleIntent(this.getIntent(), this);
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the one just handled.
		WXEntryActivity.this.setIntent(intent);
	    api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		LogUtil.logd(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		LogUtil.logd(TAG, "onResp");
		String result = "";
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Only a successful login response carries a code. It goes out in a broadcast
				// limited to this package, under the action from SiteTypeUtil, as the "weixinCode"
				// extra.
				if(baseResp instanceof SendAuth.Resp){
					SendAuth.Resp resp = (SendAuth.Resp) baseResp;
					Intent intent = new Intent();
					intent.setAction(SiteTypeUtil.getWxLoginIntentFilterAction());
					intent.setPackage(getPackageName());
					intent.putExtra("weixinCode", resp.code);
					sendBroadcast(intent);
					result = getString(R.string.errcode_auth_success);
				}else{
					result = getString(R.string.errcode_success);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = getString(R.string.errcode_cancel);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = getString(R.string.errcode_deny);
				break;
			default:
				result = getString(R.string.errcode_unknown);
				break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// Every outcome ends the activity after the toast.
		this.finish();
	}
}
