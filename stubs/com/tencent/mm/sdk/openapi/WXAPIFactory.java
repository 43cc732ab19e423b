// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central). No WeChat payment works here, so it
// never reports success: sendReq answers every request with "user cancelled" (errCode -2) by starting
// <package>.wxapi.WXPayEntryActivity (SINGLE_TOP | NEW_TASK) with the extras EXTRA_TYPE and EXTRA_ERR_CODE, which
// handleIntent turns into a BaseResp for onResp. Only an intent that a test builds itself can carry another errCode.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static final String EXTRA_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final int ERR_USER_CANCEL = -2;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE) || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
