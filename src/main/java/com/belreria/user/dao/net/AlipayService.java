package com.belreria.user.dao.net;

import com.alibaba.fastjson.JSON;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.util.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlipayService {
	
	
	/**
	 * 获得签名
	 * 必传字段 recordId，subject，amount
	 * @param mHttpReturnImp
	 */
	public static void getAlipayPlusSign(final String orderNumber,final String subject,final String amount,
			final HttpReturnImp mHttpReturnImp) {
		
		String url = HttpConfig.userBaseUrl + "alipayplussign.do";
		
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("recordId", orderNumber));
		data.add(new BasicNameValuePair("subject", subject));
		data.add(new BasicNameValuePair("amount", amount));
		
		HttpManager.getMethodPOST(url, data,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.e("支付宝支付接口 = 失败"+arg1);
						mHttpReturnImp.HttpResult(new NetError());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mHttpReturnImp.HttpResult(responseInfo.result);
					}
				});

	}
	
	
	/**
	 * 获得签名
	 * 必传字段 orderId，subject，amount
	 * @param mHttpReturnImp
	 */
	public static void getAlipaySign(final String orderId,final String subject,final String amount,
			final HttpReturnImp mHttpReturnImp) {
		
		String url = HttpConfig.userBaseUrl + "alipaysign.do";
		
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("orderId", "" + orderId));
		data.add(new BasicNameValuePair("subject", subject));
		data.add(new BasicNameValuePair("amount", amount));
		
		HttpManager.getMethodPOST(url, data,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.e("支付宝支付接口 = 失败"+arg1);
						mHttpReturnImp.HttpResult(new NetError());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mHttpReturnImp.HttpResult(responseInfo.result);
					}
				});

	}
	
	/**
	 * 微信支付
	 * 传 orderId, subject, amount, ip, orderNumber
	 * 回调结果为解析后的 Map，失败时为 {@link NetError}
	 * @param orderId 订单id
	 * @param subject 支付标题
	 * @param amount 付款金额
	 * @param ip  ip
	 * @param orderNumber 订单号
	 * @param httpReturnImp
	 */
	public static void getweixinpaySign(final String orderId, final String subject, final String amount,final  String ip,
			final String orderNumber,final HttpReturnImp httpReturnImp) {

		String url = HttpConfig.userBaseUrl + "weixinprepayorder.do";

		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("orderId", orderId));
		data.add(new BasicNameValuePair("subject", subject));
		data.add(new BasicNameValuePair("amount", amount));
		data.add(new BasicNameValuePair("ip", ip));
		data.add(new BasicNameValuePair("orderNumber", orderNumber));

		HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e("微信支付接口 = 失败"+arg1);
				httpReturnImp.HttpResult(new NetError());

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String result = responseInfo.result;

				try {
					Map mapReturn=JSON.parseObject(result, HashMap.class);
					
					httpReturnImp.HttpResult(mapReturn);
				} catch (Exception e) {
					e.printStackTrace();
					httpReturnImp.HttpResult(new NetError());
					LogUtils.e("getweixinpaySign解析出错了");
				}
			}
		});

	}
	
	/**
	 * 微信支付
	 * 传 orderNumber, subject, amount, ip
	 * 回调结果为解析后的 Map，失败时为 {@link NetError}
	 * @param orderNumber 订单号
	 * @param subject 支付标题
	 * @param amount 付款金额
	 * @param ip  ip
	 * @param httpReturnImp
	 */
	public static void getweixinPlusNumpaySign(final String orderNumber,final String subject, final String amount,final  String ip,
			final HttpReturnImp httpReturnImp) {

		String url = HttpConfig.userBaseUrl + "weixinprepayplusnumber.do";

		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("subject", subject));
		data.add(new BasicNameValuePair("amount", amount));
		data.add(new BasicNameValuePair("ip", ip));
		data.add(new BasicNameValuePair("ordernumber", orderNumber));

		HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e("微信支付接口 = 失败"+arg1);
				httpReturnImp.HttpResult(new NetError());

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String result = responseInfo.result;

				try {
					Map mapReturn=JSON.parseObject(result, HashMap.class);
					
					httpReturnImp.HttpResult(mapReturn);
				} catch (Exception e) {
					e.printStackTrace();
					httpReturnImp.HttpResult(new NetError());
					LogUtils.e("getweixinpaySign解析出错了");
				}
			}
		});

	}


}
