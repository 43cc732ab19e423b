/*
 * Wraps backend list endpoints and reports each outcome to a HttpReturnImp callback. Each static
 * method builds a URL from HttpConfig.userBaseUrl and sends it through HttpManager, using POST
 * with form pairs for the doctor search and GET with query strings for the others. It parses the
 * response body with fastjson into a List<Map>. A transport failure is reported as a NetError. An
 * empty body or a parse failure is reported as null, except in the doctor search, which reports a
 * parse failure as NetError. The methods share no state, and none needs to be called before
 * another.
 */
package com.belreria.user.dao.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 义诊的接口
 * 
 */
public class VolunteerMovementDaoNet {

	/**
	 * Sends page, department, specialty and grade as POST form fields. On success the caller
	 * receives a List<Map>; on a request failure or a parse failure it receives a NetError.
	 */
	public static void getClinicDoctorlist(int page, final int department,
			final int grade, String specialty, final HttpReturnImp mHttpReturnImp) {
		String url = HttpConfig.userBaseUrl + "clinicdoctorlist.do";
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		NameValuePair pageParam = new BasicNameValuePair("page", page + "");
		LogUtils.e("搜索医生列表========= department =" + department + " grade = "+grade+" specialty="+specialty
				+" page = "+page);
		NameValuePair departmentParam;
		// The value -1 means no filter and is sent as an empty field. For example, department=3
		// and grade=-1 send department=3 and grade="". Specialty is sent exactly as given.
		if (department != -1) {
			departmentParam = new BasicNameValuePair("department", department
					+ "");
		} else {
			departmentParam = new BasicNameValuePair("department", "");
		}
		NameValuePair specialtyParam = new BasicNameValuePair("specialty",
				specialty);
		NameValuePair gradeParam;
		if (grade != -1) {
			gradeParam = new BasicNameValuePair("grade", grade + "");
		} else {
			gradeParam = new BasicNameValuePair("grade", "");
		}

		data.add(pageParam);
		data.add(departmentParam);
		data.add(specialtyParam);
		data.add(gradeParam);
		HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mHttpReturnImp.HttpResult(new NetError());
				
				LogUtils.e("srarchDoctor 失败 = " + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.e("srarchDoctor 成功 = " + arg0.result);
				
				try {
					// parseArray needs a top-level JSON array. A JSON object or malformed text
					// throws here, and the exception becomes a NetError.
					List<Map> data = JSON.parseArray(arg0.result, Map.class);
					mHttpReturnImp.HttpResult(data);
				} catch (Exception e) {
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("srarchDoctor解析出错");
				}
			}

		});
	}

	/***
	 * 网络获取专题列表
	 * 
	 * @param page
	 * @param mHttpReturnImp
	 * 
	 */
	public static void GetTopicList(int page, final HttpReturnImp mHttpReturnImp) {
		// The page number goes straight into the query string, so no form body is built.
		String url = HttpConfig.userBaseUrl + "topicslist.do?page=" + page;
		LogUtils.e("url = "+url);
		
		HttpManager.getMethodGET(url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e("请求失败 ================== " + arg1);
				mHttpReturnImp.HttpResult(new NetError());
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
			
				String s = arg0.result;
				LogUtils.e("请求成功 ================== " + s);
				
				// An empty body is reported as null, which lets the caller tell it apart from the
				// NetError of a failed request.
				if ("".equals(s)) {
					mHttpReturnImp.HttpResult(null);
					
				} else if (StringUtil.isStrNotNull(s)) {
					
					// The callback is invoked only when StringUtil.isStrNotNull(s) is true; otherwise
					// the listener never hears back.
					try {
						List<Map> maplist = JSON.parseArray(s, Map.class);
						mHttpReturnImp.HttpResult(maplist);
					} catch (Exception e) {
						// A parse failure also gives null, so here the caller cannot tell bad JSON
						// from an empty body.
						mHttpReturnImp.HttpResult(null);
										}
				}
			}
			
		});
		
	}
	
	
	
	/***
	 * 虚拟的专题坐诊
	 * @param page
	 * @param mHttpReturnImp
	 */
public static void GetNewTopisList(int page,final HttpReturnImp mHttpReturnImp){
	
	// The URL takes no query parameters. The result contract is the same as GetTopicList:
	// NetError, null, or a List<Map>.
	String url = HttpConfig.userBaseUrl + "newtopics.do";
	LogUtils.e("url = "+url);
	
	HttpManager.getMethodGET(url, new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			LogUtils.e("请求失败 ================== " + arg1);
			mHttpReturnImp.HttpResult(new NetError());
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
		
			String s = arg0.result;
			LogUtils.e("专题义诊请求ok================== " + s);
			
			if ("".equals(s)) {
				mHttpReturnImp.HttpResult(null);
				
			} else if (StringUtil.isStrNotNull(s)) {
				
				try {
					List<Map> maplist = JSON.parseArray(s, Map.class);
					mHttpReturnImp.HttpResult(maplist);
				} catch (Exception e) {
					mHttpReturnImp.HttpResult(null);
									}
			}
		}
		
	});

}
	
	
	

	/*
	 * 网络获取专题义诊医生列表
	 */
	public static void GetTopicDoctorList(int topicId ,int page, final HttpReturnImp mHttpReturnImp) {
		// Both topicId and page go into the query string unencoded; they are ints, so no escaping
		// is needed.
		String url = HttpConfig.userBaseUrl + "topicsdoctorlist.do?topicsid="+topicId + "&page="+page;
		LogUtils.e("专题义诊医生列表 ="+url);
		HttpManager.getMethodGET(url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mHttpReturnImp.HttpResult(new NetError());
				LogUtils.e("请求失败 ================== " + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.e("请求成功 ================== " + arg0.result);
				String s = arg0.result;
				// Null, an empty body and the literal "[]" all reach the caller as null rather
				// than as an empty list. A body such as " [ ]" differs from "[]", so it is parsed
				// and yields an empty list.
				if (s != null && !"".equals(s) && !"[]".equals(s)) {
					
					if (s.length() > 0) {
						// 解析
						try {
							List<Map> maplist = JSONObject.parseArray(s,
									Map.class);
							mHttpReturnImp.HttpResult(maplist);

						} catch (Exception e) {
							// The stack trace is printed and the caller receives null, matching
							// the empty-result case.
							e.printStackTrace();
							mHttpReturnImp.HttpResult(null);
						
						}
					}

				} else {
					mHttpReturnImp.HttpResult(null);
				
				}
			}
		});

	}
	

	
	
	
}
