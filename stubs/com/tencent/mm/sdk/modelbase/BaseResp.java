// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central): BaseResp, the answer handed to
// IWXAPIEventHandler.onResp (errCode 0 ok, -1 failed, -2 user cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	/** The command type of the request answered; 5 = pay. */
	public abstract int getType();
}
