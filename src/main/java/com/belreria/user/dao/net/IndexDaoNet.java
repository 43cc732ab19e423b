/*
 * Holds one static callback-based request, getAdsUrl. Both its failure and success handlers pass a
 * new NetError to the caller's HttpReturnImp, and the response body is not read, so every call to
 * it ends with a NetError.
 */
package com.belreria.user.dao.net;

import com.lanverel.main.R;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.util.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

public class IndexDaoNet
{
    private static int[] localPics ={R.drawable.aboutus, R.drawable.aboutus, R.drawable.aboutus, R.drawable.aboutus};
    private static Map<String,Object> map=new HashMap<String,Object>();
    public static void getAdsUrl(final HttpReturnImp mHttpReturnImp)
    {
        HttpManager.getMethodGET("", new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                mHttpReturnImp.HttpResult(new NetError());
            }
        });
    }
}
