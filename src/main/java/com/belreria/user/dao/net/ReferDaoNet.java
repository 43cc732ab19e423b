/*
 * Sends the consultation requests to the user server and reports each outcome to the caller's
 * HttpReturnImp. Each static method builds a URL from HttpConfig.userBaseUrl, then either sends a
 * GET with query parameters or a POST with form pairs through HttpManager. Transport failures
 * always reach the caller as a NetError. Successes reach it as the raw body String, a parsed
 * Result or a List of Maps, depending on the method. The methods share no state, and only
 * searchDoctor URL-encodes its query values; the other GET methods append theirs as given.
 */
package com.belreria.user.dao.net;

import com.alibaba.fastjson.JSON;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.util.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 会诊业务请求网络数据层
 */
public class ReferDaoNet {

	/**
	 * Percent-encodes one query value as UTF-8 for searchDoctor. String.valueOf runs first, so
	 * URLEncoder never receives a null.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Fallback when the charset is not found: the text is returned unencoded, so
			// characters like & or = would pass into the query as they are. UTF-8 is a charset
			// every Java platform must support, so this branch is not expected to run.
			return String.valueOf(value);
		}
	}

	/**
	 * 搜索专家
	 * 
	 * @param page
	 * @param specialty
	 * @param grade
	 * @param department
	 * @param mHttpReturnImp
	 */
	public static void searchDoctor(int page, String specialty, String grade,
			String department, final HttpReturnImp mHttpReturnImp) {
		// String arguments are URL-encoded into the query. A null String shows up as "null",
		// and page is sent as its decimal text.
		String url = HttpConfig.userBaseUrl + "clinicdoctorlist.do?page="+page
				+"&specialty="+encodeQueryValue(specialty)
				+"&grade="+encodeQueryValue(grade)
				+"&department="+encodeQueryValue(department); 
		
		// A failure reaches HttpResult as a NetError, a success as the raw body String.
		HttpManager.getMethodGET(url,  new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				// Callers of searchDoctor get the unparsed body and must parse it themselves,
				// unlike the POST methods, which deliver a Result.
				mHttpReturnImp.HttpResult(result.result);
			}
		});
	}

	/**
	 * 专家详情
	 * 
	 * @param memberid
	 * @param mHttpReturnImp
	 */
	public static void getDoctorDetails(String memberid,
			final HttpReturnImp mHttpReturnImp) {
		// memberid is appended without encoding, so it must already be URL-safe; a null becomes
		// the text "null".
		String url = HttpConfig.userBaseUrl + "consultdoctor?memberid="+memberid;
		
		// Failure delivers a NetError, success the body String. memberid goes into the query as
		// given.
		HttpManager.getMethodGET(url,  new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				// As in searchDoctor, the body String is passed on without parsing.
				mHttpReturnImp.HttpResult(result.result);
			}
		});
		
	}

	/**
	 * 义诊提问
	 * 
	 * @param memberid
	 * @param departmentid
	 * @param content
	 * @param patientid
	 * @param historyId
	 * @param pics
	 * @param mHttpReturnImp
	 */
	public static void addFreeQuestion(String memberid, int departmentid,
			String content, String patientid, int historyId,String pics,
			final HttpReturnImp mHttpReturnImp) {
		
		String url = HttpConfig.userBaseUrl + "addfreequestion.do";
		
		// Form fields for the POST body, kept in insertion order.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// The ""+ prefix turns a null memberid into the text "null", while content, pics and
		// patientid are passed as given.
		data.add(new BasicNameValuePair("memberid", ""+memberid));
		data.add(new BasicNameValuePair("departmentid", ""+departmentid));
		data.add(new BasicNameValuePair("content", content));
		data.add(new BasicNameValuePair("picture", pics));
		// -1 means no case history is attached
		if (historyId==-1) {
			// The historyid key is still sent, just empty. For example, historyId 7 sends "7" and
			// -1 sends "".
			data.add(new BasicNameValuePair("historyid", ""));
		}else {
			data.add(new BasicNameValuePair("historyid", ""+historyId));
		}
		data.add(new BasicNameValuePair("patientid", patientid));
		// Values are joined with no separators: memberid "m1" and departmentid 3 log as "m13"
		// followed by the rest.
		LogUtils.e(memberid+departmentid+content+historyId+patientid);
		HttpManager.getMethodPOST(url,data,  new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("义诊提问失败 :="+msg);
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String answer =result.result;
				LogUtils.e("义诊提问成功 :="+answer);
				// If the body does not parse as a Result, the stack trace is printed and
				// a NetError is delivered.
				try {
					// fastjson maps the body's JSON keys onto Result's properties; a body that is
					// not a JSON object throws and lands in the catch.
					Result mResult = JSON.parseObject(answer,Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					// Any Exception from the try lands here, including one thrown by HttpResult
					// itself, so the caller may then receive a NetError after already getting the
					// Result.
					mHttpReturnImp.HttpResult(new NetError());
					e.printStackTrace();
				}
			}
		});
		
		
		
	}

	/**
	 * 会诊提问
	 * 
	 * @param memberid
	 * @param doctorid
	 * @param title 
	 * @param patientid
	 * @param historyid
	 * @param content
	 * @param type
	 * @param topicsid
	 * @param pics
	 * @param mHttpReturnImp
	 */
	public static void VolunteerQuestion(String memberid, String doctorid,String title,
			String patientid, int historyid, String content, int type, int topicsid ,String pics,
			final HttpReturnImp mHttpReturnImp) {
		
		// Same form style as addFreeQuestion, but the body also carries doctorid, title,
		// consulttype and topicsid.
		String url = HttpConfig.userBaseUrl + "clinicquestion.do";
		
		// The log labels type as consulttype, the form key it is sent under.
		LogUtils.e("义诊问题上传的参数:"+"memberid" + " = "+memberid + " doctorid"+ doctorid
				+ " title" + title + " patientid" + " ="+patientid
				+ " historyid" + "=" + historyid + " content" + content
				+ " consulttype=" + type );
		
		
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		
		data.add(new BasicNameValuePair("memberid",memberid));
		data.add(new BasicNameValuePair("patientid", patientid));
		data.add(new BasicNameValuePair("content", content));
		// ""+pics sends "null" for a null pics, whereas addFreeQuestion passes pics as given.
		data.add(new BasicNameValuePair("picture", ""+pics));
		// -1 means no case history is attached
		if (historyid==-1) {
			data.add(new BasicNameValuePair("historyid", ""));
		}else {
			data.add(new BasicNameValuePair("historyid", ""+historyid));
		}
		data.add(new BasicNameValuePair("patientid",""+ patientid));
		data.add(new BasicNameValuePair("doctorid", ""+doctorid));
		data.add(new BasicNameValuePair("title", title));
		// topicsid is always sent as its decimal text; unlike historyid it has no -1 case.
		data.add(new BasicNameValuePair("consulttype", ""+type));
		data.add(new BasicNameValuePair("topicsid", ""+topicsid));
		
		
		// Outcomes reach the caller as in addFreeQuestion: a NetError on failure, a parsed Result
		// on success.
		HttpManager.getMethodPOST(url,data,  new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("义诊提问失败 :="+msg);
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String answer =result.result;
				LogUtils.e("义诊提问成功 :="+answer);
				// As in addFreeQuestion, a parse failure delivers a NetError.
				try {
					Result mResult = JSON.parseObject(answer,Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					mHttpReturnImp.HttpResult(new NetError());
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * 病例历史列表
	 * @param historyId 
	 * @param mHttpReturnImp
	 */
	public static void getCaseHistoryList(String historyId,final HttpReturnImp mHttpReturnImp) {
		// historyId is a String here and goes into the query unencoded.
		String url = HttpConfig.userBaseUrl + "showhistorylist.do?historyid="+historyId;
		HttpManager.getMethodGET(url,  new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("获取病历列表失败"+msg);
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String answer =result.result;
				LogUtils.e("获取病历列表成功 :="+answer);
				try {
					// The body must be a JSON array at the top level, and each element becomes a
					// Map. The caller therefore receives a List of Maps, not a Result, and an
					// object body throws into the catch.
					List<Map> list =JSON.parseArray(answer,Map.class);
					mHttpReturnImp.HttpResult(list);
				} catch (Exception e) {
					LogUtils.e("获取病历列表失败");
					mHttpReturnImp.HttpResult(new NetError());
					e.printStackTrace();
				}
			}
		});
		
	
		
	}

	/**
	 * 取消悬赏订单
	 * @param consultid  
	 * @param mHttpReturnImp
	 */
	public static void cancelRewardOrder(String consultid,final HttpReturnImp mHttpReturnImp) {
		// consultid is appended unencoded. cancelRewardOrder and resetRewardOrder differ only in
		// endpoint path and log text.
		String url = HttpConfig.userBaseUrl + "cancelRewardOrder.do?consultid="+consultid;
		HttpManager.getMethodGET(url,  new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("取消悬赏订单失败"+msg);
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String answer =result.result;
				LogUtils.e("取消悬赏订单成功 :="+answer);
				try {
					// Although the request is a GET, the body is parsed into a Result as in the
					// POST methods.
					Result mResult = JSON.parseObject(answer,Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					LogUtils.e("取消悬赏订单失败,解析错误");
					mHttpReturnImp.HttpResult(new NetError());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 重置悬赏订单
	 * @param consultid  
	 * @param mHttpReturnImp
	 */
	public static void resetRewardOrder(String consultid,final HttpReturnImp mHttpReturnImp) {
		// Same flow as cancelRewardOrder, sent to resetRewardOrder.do.
		String url = HttpConfig.userBaseUrl + "resetRewardOrder.do?consultid="+consultid;
		HttpManager.getMethodGET(url,  new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("重置悬赏订单失败"+msg);
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String answer =result.result;
				LogUtils.e("重置悬赏订单成功 :="+answer);
				try {
					Result mResult = JSON.parseObject(answer,Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					LogUtils.e("重置悬赏订单失败,解析错误");
					mHttpReturnImp.HttpResult(new NetError());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 申请加号
	 * @param doctorid
	 * @param memberid
	 * @param addprice
	 * @param patientName
	 * @param sex
	 * @param age
	 * @param isnew
	 * @param target
	 * @param last
	 * @param symptom
	 * @param picture
	 * @param mHttpReturnImp
	 */
	public static void applyPlusNumber(String doctorid, String memberid,
			String addprice, String patientName, String sex, String age,
			String isnew, String target, String last, String symptom,
			String picture, final HttpReturnImp mHttpReturnImp) {
		String url = HttpConfig.userBaseUrl + "applyPlusNumber.do";
		// All eleven fields arrive as Strings. Only doctorid, memberid and picture go through ""+,
		// so a null there becomes "null" and the other nulls are passed as given.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("doctorid",""+doctorid));
		data.add(new BasicNameValuePair("memberid", ""+memberid));
		data.add(new BasicNameValuePair("addprice", addprice));
		// The form key is "patient", while the parameter is patientName.
		data.add(new BasicNameValuePair("patient", patientName));
		data.add(new BasicNameValuePair("sex", sex));
		data.add(new BasicNameValuePair("age", age));
		data.add(new BasicNameValuePair("isnew", isnew));
		data.add(new BasicNameValuePair("target", target));
		data.add(new BasicNameValuePair("last", last));
		data.add(new BasicNameValuePair("symptom", symptom));
		data.add(new BasicNameValuePair("picture", ""+picture));
		// This method logs only the outcome, not the request fields.
		HttpManager.getMethodPOST(url,data,  new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("申请加号失败 :="+msg);
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String answer =result.result;
				LogUtils.e("申请加号成功 :="+answer);
				// A body that fails to parse as a Result produces a NetError and a printed
				// stack trace.
				try {
					// A body that parses still goes to the caller as a Result, so the caller must
					// read its fields to tell a refused application from an accepted one.
					Result mResult = JSON.parseObject(answer,Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					mHttpReturnImp.HttpResult(new NetError());
					e.printStackTrace();
				}
			}
		});
		
		
	}
}
