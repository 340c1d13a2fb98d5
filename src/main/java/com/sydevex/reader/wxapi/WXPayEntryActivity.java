/*
 * Receives WeChat payment results. The launching or new intent goes to IWXAPI.handleIntent, and
 * onResp acts only on pay responses: it shows a toast for known result codes, broadcasts a notice
 * that the payment ended, and finishes the activity.
 */
package com.sydevex.reader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "com.sydevex.reader.wxapi.WXPayEntryActivity";
	private IWXAPI api;
	private String appId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.appId = SiteTypeUtil.getWxAppId();
        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Storing the new intent keeps getIntent matching the one handled next.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		// Responses of any other type are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = "充值成功";
				break;
			case BaseResp.ErrCode.ERR_COMM:
				result = "充值失败";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "充值取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "充值被拒绝";
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				result = "暂不不支持该渠道充值";
				break;
			}
			// Result codes not listed above leave the text empty, so no toast appears.
			if (StringUtil.strNotNull(result))
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			
			// The broadcast carries no extras and is sent for every pay outcome, so receivers
			// learn only that a payment flow ended.
			Intent intent = new Intent();
			intent.setAction(SiteTypeUtil.getWxPayIntentFilterAction());
			sendBroadcast(intent);
			finish();
		}
	}
}
