/*
 * WeChat SDK stand-in (the real SDK is not served by any registry; WeChat is a sign-in and
 * billing service). It reports WeChat as installed and answers each request the way the SDK
 * does, by starting the app's own <package>.wxapi entry activity:
 * - SendAuth.Req: WXEntryActivity gets an authorisation code for the WeChat account signed in on
 *   this device ("wx_<account>_<nonce>"), which the sign-in stand-in in the server exchanges.
 * - PayReq: WXPayEntryActivity always gets an unpaid answer (ERR_USER_CANCEL).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

public final class WXAPIFactory {

    /** The WeChat account signed in on this device. */
    public static final String DEVICE_ACCOUNT = "device01";

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR = "_wxapi_errcode";
    private static final String EXTRA_CODE = "_wxapi_code";
    private static final String EXTRA_STATE = "_wxapi_state";
    private static final String EXTRA_TRANSACTION = "_wxapi_transaction";

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here; the SDK keeps the appId for its requests and
     * checks WeChat's signature when asked.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandIn(context.getApplicationContext());
    }

    private static class StandIn implements IWXAPI {
        private final Context context;

        StandIn(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return appId != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            String entry;
            if (req instanceof SendAuth.Req) {
                entry = ".wxapi.WXEntryActivity";
                intent.putExtra(EXTRA_ERR, BaseResp.ERR_OK);
                intent.putExtra(EXTRA_CODE, "wx_" + DEVICE_ACCOUNT + "_" + UUID.randomUUID());
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
                intent.putExtra(EXTRA_ERR, BaseResp.ERR_USER_CANCEL);
            } else {
                // Other request types are refused here; the SDK passes them to WeChat too.
                return false;
            }
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == 0) {
                return false;
            }
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
