// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central): BaseReq, a request sent by IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** The command type; 5 = pay. */
	public abstract int getType();
}
