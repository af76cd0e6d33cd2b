/*
 * Receives the WeChat client's callbacks after a share or login request. On creation, and on every
 * intent delivered later, the SDK's handleIntent reads the intent and calls onReq or onResp here.
 * Each handled outcome stores an int under SP_SHARE_STATE, and responses also show a toast and
 * send a success or canceled broadcast before the activity finishes. A successful response of any
 * type other than 2 does none of this.
 */
package com.bravirex.sharetool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bravirex.sharetool.Constants;
import com.bravirex.sharetool.SPHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private SPHelper spHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spHelper = SPHelper.make(this);
        api = WXAPIFactory.createWXAPI(this,
                WXUtil.WX_APP_ID, false);
        // Registers the same app id as WXUtil, so the SDK accepts intents sent for this app.
        api.registerApp(WXUtil.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // A request from the client stores 4 and closes the activity, with no toast and no
        // broadcast.
        spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
        this.finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Stored state values: 2 for a successful send, 3 for a user cancel, and 4 for a denial or
        // any other error code.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                showToast("认证失败");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
                sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_CANCELED));
                this.finish();
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showToast("分享已取消");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 3);
                sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_CANCELED));
                this.finish();
                return;
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    // 发送消息到微信的响应
                    case 2:
                        showToast("微信分享成功");
                        spHelper.setIntData(Constants.SP_SHARE_STATE, 2);
                        sendBroadcast(new Intent(
                                Constants.INTENT_ACTION_SHARE_SUCCESS));
                        this.finish();
                        break;
                    // Success of any other response type stores nothing, sends nothing and leaves
                    // the activity open.
                    default:
                        break;
                }
                break;
            default:
                // Unlisted error codes are treated like a denial: they store 4 and send the
                // canceled action, not INTENT_ACTION_SHARE_ERR.
                showToast("授权失败");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
                sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_CANCELED));
                this.finish();
                return;

        }

    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }
}
