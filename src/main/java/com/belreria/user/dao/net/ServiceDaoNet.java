/*
 * Static helpers that call the consultation and payment endpoints and hand each outcome to a
 * caller-supplied HttpReturnImp. Every method builds a URL from HttpConfig.userBaseUrl, or
 * HttpConfig.docBaseUrl for the balance payment. Parameters then go either into the query string
 * for HttpManager.getMethodGET or into a NameValuePair list for HttpManager.getMethodPOST. The
 * reply comes back through an xUtils RequestCallBack. A transport failure, or a body that fastjson
 * cannot parse, produces a new NetError; otherwise the parsed List<Map>, Map or Result goes to
 * HttpResult. The class keeps no state, so calls are independent and can be made in any order.
 */
package com.belreria.user.dao.net;

import com.alibaba.fastjson.JSON;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.util.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceDaoNet {
	/**
	 * 
	 * @param doctorID 医生的id
	 * @param mHttpReturnImp
	 */
	public static void getPhoneService(String doctorID, final HttpReturnImp mHttpReturnImp) {
		// Fetches the phone-service list for one doctor with a GET. doctorID is appended without
		// encoding, so for "12" the query ends in memberid=12, and a value holding & or spaces
		// would change the query.
		final String url = HttpConfig.userBaseUrl+"servicephonelist.do?memberid="+doctorID;
		LogUtils.e("url = "+url);
		// The work is done in the callback, and this method returns before the response arrives,
		// so the result reaches the caller only through mHttpReturnImp.
		HttpManager.getMethodGET(url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A transport failure is reported as a fresh NetError. Parse failures below use
				// the same type, so the receiver cannot tell the two apart by type.
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// arg0.result holds the body as a String because the callback is typed
				// RequestCallBack<String>.
				String result = arg0.result;
				LogUtils.e("getPhoneService = "+result);
				// HttpResult is called inside the try. If the receiver itself throws, that
				// exception also lands in the catch and is followed by a second HttpResult call
				// with a NetError.
				try {
					// The body must be a JSON array. Each element becomes a raw Map, so field
					// names and value types are left for the receiver to read.
					List<Map> list = JSON.parseArray(result, Map.class);
					mHttpReturnImp.HttpResult(list);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("getPhoneService解析出错了");
				}
			}
		});
	}

	/**
	 * 
	 * @param consultId
	 * @param ordersId
	 * @param memberId
	 * @param money
	 * @param mHttpReturnImp
	 */
	public static void payService(int consultId,int ordersId,int memberId,String money,final HttpReturnImp mHttpReturnImp) {
		// Builds a GET query in the order memberId, ordersId, consultId, money. For memberId 7,
		// ordersId 30, consultId 5 and money "9.9", the tail is
		// memberId=7&ordersId=30&consultId=5&money=9.9. The int ids always print as decimal
		// digits, while money is inserted exactly as given.
		final String url = HttpConfig.userBaseUrl+"testPay.do?"
				+ "memberId=" + memberId
				+ "&ordersId=" + ordersId
				+ "&consultId=" + consultId
				+ "&money=" + money;
		LogUtils.e("url = "+url);
		HttpManager.getMethodGET(url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e("getPhoneService = "+"失败"+arg1);
				mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtils.e("getPhoneService 成功= "+result);
				try {
					// A JSON object body is mapped onto Result. A body that is an array or not
					// JSON at all throws and falls into the NetError branch.
					Result mResult = JSON.parseObject(result, Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("getPhoneService解析出错了");
				}
			}
		});
	}

	/**
	 * 用余额支付
	 * @param memberid
	 * @param orderid
	 * @param doctorid
	 * @param typeid
	 * @param amount
	 * @param mHttpReturnImp
     * @return
     */
	public static HttpHandler payAccountService(String consultid,String memberid,String doctorid,String orderid,String typeid,
												String amount,String paypassword,String series,String sign,final HttpReturnImp mHttpReturnImp) {
		// Posts to the doctor base URL rather than the user base URL. The trailing ? only adds an
		// empty query string, and all fields travel in the POST body.
		final String url = HttpConfig.docBaseUrl+"balancepay.do?";
		LogUtils.e("url = "+url);
		LogUtils.e("memberid = "+memberid+" doctorid = "+"orderid = "+orderid +doctorid+" typeid = "+typeid+" amount ="+amount);
		// String.valueOf and string concatenation both turn a null argument into the four-letter
		// text null, so a missing field is sent as that word rather than left out.
		List<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("memberid", String.valueOf(memberid)));
		data.add(new BasicNameValuePair("doctorid", String.valueOf(doctorid)));
		data.add(new BasicNameValuePair("orderid", String.valueOf(orderid)));
		data.add(new BasicNameValuePair("typeid", ""+typeid));
		data.add(new BasicNameValuePair("amount", String.valueOf(amount)));
		data.add(new BasicNameValuePair("consultid", String.valueOf(consultid)));
		data.add(new BasicNameValuePair("paypassword", ""+paypassword));
		data.add(new BasicNameValuePair("series", String.valueOf(series)));
		data.add(new BasicNameValuePair("sign", ""+sign));
		// Unlike the other methods, this one returns the HttpHandler that
		// HttpManager.getMethodPOST gives back, so the caller can hold on to the running request.
		return HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					// The reply is parsed as Result. Nothing is logged in this callback, so a
					// failed parse shows only in the printed stack trace.
					Result mResult = JSON.parseObject(result, Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
				}
			}
		});
	}
	
	/**
	 * 修改患者id
	 * @param consultId
	 * @param consulttype
	 * @param patientid
	 * @param mHttpReturnImp
     */
	public static void updatePatient(String consultId,String consulttype,String patientid,final HttpReturnImp mHttpReturnImp) {
		// Changes a consultation's patient through a GET with patientid, consulttype and consultid
		// in the query. The same endpoint also receives the POST form used by both
		// updateconsultbase overloads.
		final String url = HttpConfig.userBaseUrl+"updateConsultPatient.do?"
				+ "patientid=" + patientid
				+ "&consulttype=" + consulttype
				+ "&consultid=" + consultId;
		LogUtils.e("url = "+url);
		HttpManager.getMethodGET(url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtils.e("getPhoneService = "+result);
				try {
					Result mResult = JSON.parseObject(result, Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("getPhoneService解析出错了");
				}
			}
		});
	}
	
	/**
	 * 修改咨询基础信息
	 * @param consultId
	 * @param content
	 * @param patientid
	 * @param type
	 * @param mHttpReturnImp
     */
	public static void updateconsultbase(String consultId,String content,String patientid,int type,final HttpReturnImp mHttpReturnImp) {
		// POST form of the consultation update, with consultid, content, patientid and consulttype
		// in the body. The int type is turned into text, so 2 is sent as "2".
		final String url = HttpConfig.userBaseUrl+"updateConsultPatient.do";
		List<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("consultid", String.valueOf(consultId)));
		data.add(new BasicNameValuePair("content", String.valueOf(content)));
		data.add(new BasicNameValuePair("patientid", ""+patientid));
		data.add(new BasicNameValuePair("consulttype", ""+type));
		
		LogUtils.e("url = "+url);
		HttpManager.getMethodPOST(url,data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtils.e("getPhoneService = "+result);
				try {
					Result mResult = JSON.parseObject(result, Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("getPhoneService解析出错了");
				}
			}
		});
	}
	
	/**
	 * 修改咨询基础信息
	 * @param consultId
	 * @param content
	 * @param patientid
	 * @param type
	 * @param pics
	 * @param historyid 就诊病历id, -1 为未选
	 * @param mHttpReturnImp
     */
	public static void updateconsultbase(String consultId,String content,String patientid,int type,String pics,int historyid,final HttpReturnImp mHttpReturnImp) {
		// Extends the shorter overload on the same endpoint. It posts the same four base fields
		// first, then adds picture and historyid.
		final String url = HttpConfig.userBaseUrl+"updateConsultPatient.do";
		List<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("consultid", String.valueOf(consultId)));
		data.add(new BasicNameValuePair("content", String.valueOf(content)));
		data.add(new BasicNameValuePair("patientid", ""+patientid));
		data.add(new BasicNameValuePair("consulttype", ""+type));
		data.add(new BasicNameValuePair("picture", ""+pics));
		// -1 marks that no record was chosen and is sent as an empty value. Any other number goes
		// as its decimal text, so 42 becomes "42" and 0 is sent as "0".
		data.add(new BasicNameValuePair("historyid", historyid == -1 ? "" : "" + historyid));
		
		LogUtils.e("url = "+url);
		HttpManager.getMethodPOST(url,data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtils.e("getPhoneService = "+result);
				try {
					Result mResult = JSON.parseObject(result, Result.class);
					mHttpReturnImp.HttpResult(mResult);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("getPhoneService解析出错了");
				}
			}
		});
	}

	/**
	 * 请求购买电话咨询
	 * @param memberid  患者id
	 * @param doctorid 医生id
	 * @param consulttype 购买的咨询类型
	 * @param ordername 购买的服务名称
	 * @param time 服务的时间
	 * @param money 服务的金额(已折算)
	 * @param mobile
	 * @param mHttpReturnImp
     */
	public static void orderPhoneService(String memberid,String doctorid,int consulttype,String ordername,String time,float money,String mobile,final HttpReturnImp mHttpReturnImp) {
		// Places a phone-consultation order by POST. The reply is parsed as a plain Map rather
		// than as Result, so the receiver reads its fields by key.
		final String url = HttpConfig.userBaseUrl+"consultphoneorder.do";
		LogUtils.e("memberid = "+memberid+" doctorid = "+doctorid+" consulttype = "
		+consulttype+" ordername ="+ordername+" time = "+time+" money ="+money);
		LogUtils.e("url = "+url);
		List<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("memberid", String.valueOf(memberid)));
		data.add(new BasicNameValuePair("doctorid", String.valueOf(doctorid)));
		// The consulttype argument is sent under the field name typeid.
		data.add(new BasicNameValuePair("typeid", ""+consulttype));
		// ordername, time and mobile are added without conversion, so a null stays null inside the
		// pair instead of becoming text.
		data.add(new BasicNameValuePair("ordername", ordername));
		data.add(new BasicNameValuePair("time", time));
		// The float text from String.valueOf keeps a decimal part, so 12.5f becomes "12.5" and 30f
		// becomes "30.0".
		data.add(new BasicNameValuePair("money", String.valueOf(money)));
		data.add(new BasicNameValuePair("mobile", mobile));
		HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mHttpReturnImp.HttpResult(new NetError());
				LogUtils.e("buyPhoneService 失败= "+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				// result2 is the ResponseInfo's toString text; it is only logged and never parsed.
				String result2 = arg0.toString();
				LogUtils.e("buyPhoneService 成功= "+result);
				LogUtils.e("result2 = "+result2);
				
				try {
					Map map = JSON.parseObject(result, Map.class);
					mHttpReturnImp.HttpResult(map);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("buyPhoneService解析出错了");
				}
			}
		});
	}
	
	
	/**
	 * 请求在线咨询接口
	 * @param memberid  患者id
	 * @param doctorid 医生id
	 * @param typeid 购买的咨询类型
	 * @param ordername 购买的服务名称
	 * @param time 服务的时间
	 * @param money 服务的金额(已折算)
	 * @param mHttpReturnImp
     */
	public static void orderLineService(String memberid,String doctorid,String patientId,String patientDescription,String caseHistory,int typeid,String ordername,String time,float money,final HttpReturnImp mHttpReturnImp) {
		// Posts an online consultation order, with patient id, patient description and case
		// history in the body. The reply is read as a Map.
		final String url = HttpConfig.userBaseUrl+"consultonlineorder.do";
		List<NameValuePair> data = new ArrayList<>();
		// memberid is added as it stands, while doctorid goes through String.valueOf. A null
		// memberid therefore stays null, but a null doctorid becomes the text null.
		data.add(new BasicNameValuePair("memberid", memberid));
		data.add(new BasicNameValuePair("doctorid", String.valueOf(doctorid)));
		data.add(new BasicNameValuePair("typeid", String.valueOf(typeid)));
		data.add(new BasicNameValuePair("ordername", ordername));
		data.add(new BasicNameValuePair("money", String.valueOf(money)));
		data.add(new BasicNameValuePair("patientId", patientId));
		data.add(new BasicNameValuePair("patientDescription", patientDescription));
		data.add(new BasicNameValuePair("caseHistory", caseHistory));
		HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtils.e("buyPhoneService 成功= "+arg0.result);
				try {
					Map map = JSON.parseObject(result, Map.class);
					mHttpReturnImp.HttpResult(map);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("buyPhoneService解析出错了");
				}
			}
		});
	}
	
	
	/**
	 * 购买私人医生
	 * @param memberid
	 * @param doctorid
	 * @param typeid
	 * @param ordername
	 * @param money
	 * @param mHttpReturnImp
	 */
	public static void orderPrivateService(String memberid,int doctorid,int typeid,String ordername,float money,final HttpReturnImp mHttpReturnImp) {
		// Private-doctor order by POST. doctorid and typeid are ints here, so they always arrive
		// as decimal digits.
		final String url = HttpConfig.userBaseUrl+"consultdoctororder.do";
		LogUtils.e("memberid = "+memberid+" doctorid = "+doctorid+" typeid = "
				+typeid+" ordername ="+ordername+" money ="+money);
		LogUtils.e("url = "+url);
		List<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("memberid", String.valueOf(memberid)));
		data.add(new BasicNameValuePair("doctorid", String.valueOf(doctorid)));
		data.add(new BasicNameValuePair("typeid", ""+typeid));
		data.add(new BasicNameValuePair("ordername", ordername));
		data.add(new BasicNameValuePair("money", String.valueOf(money)));
		HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("buyPhoneService 失败= "+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtils.e("buyPhoneService 成功= "+arg0.result);
				try {
					Map map = JSON.parseObject(result, Map.class);
					mHttpReturnImp.HttpResult(map);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("buyPhoneService解析出错了");
				}
			}
		});
	}
	

	/**
	 * 上门预约
	 * @param patientid  患者id编号
	 * @param money 临场服务类 金额
	 * @param memberid 用户id
	 * @param doctorid 医生id
	 * @param typeid 1==临场  2== 出诊 3==上门
	 * @param ordername 服务名称
	 * @param linker 联系人
	 * @param phone 联系电话
	 * @param address 地址
	 * @param depict 病情描述
	 * @param historyid 病情记录编号
	 * @param mHttpReturnImp
	 */
	public static void orderVisitService(String patientid,String money,String memberid,int doctorid,int typeid,String ordername,String linker,String phone,String address,String depict,String historyid,String pics,final HttpReturnImp mHttpReturnImp) {
		// Visit order by POST. typeid picks the kind of service listed in the doc comment, and
		// every field, including depict, historyid and picture, goes in the body.
		final String url = HttpConfig.userBaseUrl+"consulthomeororder.do";
		LogUtils.e("memberid = "+memberid+" doctorid = "+doctorid+" typeid = "
				+typeid+" ordername ="+ordername);
		LogUtils.e("url = "+url);
		List<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("memberid", String.valueOf(memberid)));
		// money is a String here and is sent unchanged, unlike the float money of the other order
		// methods.
		data.add(new BasicNameValuePair("money", money));
		data.add(new BasicNameValuePair("doctorid", String.valueOf(doctorid)));
		data.add(new BasicNameValuePair("typeid", ""+typeid));
		data.add(new BasicNameValuePair("ordername", ordername));
		data.add(new BasicNameValuePair("linker", linker));
		data.add(new BasicNameValuePair("phone", phone));
		data.add(new BasicNameValuePair("address", address));
		data.add(new BasicNameValuePair("depict", depict));
		data.add(new BasicNameValuePair("historyid", historyid));
		data.add(new BasicNameValuePair("patientid", ""+patientid));
		data.add(new BasicNameValuePair("picture", ""+pics));
		HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("buyPhoneService 失败= "+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtils.e("buyPhoneService 成功= "+arg0.result);
				try {
					Map map = JSON.parseObject(result, Map.class);
					mHttpReturnImp.HttpResult(map);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("buyPhoneService解析出错了");
				}
			}
		});
	}
	
	/**
	 * 检查医生是否提供该类型的服务
	 * @param doctorId 医生id
	 * @param typeid 服务类型
	 * @param mHttpReturnImp
	 */
	public static void checkService(int doctorId,int typeid,final HttpReturnImp mHttpReturnImp) {
		// GET query carrying two ints. For doctorId 8 and typeid 3, the query is
		// doctorid=8&typeid=3.
		final String url = HttpConfig.userBaseUrl+"checkService.do?doctorid="+doctorId+"&typeid="+typeid;
				
		HttpManager.getMethodGET(url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("请求失败 ========================"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The log call sits inside the try, so only the parse and the receiver's own call
				// decide whether Result or NetError is delivered.
				try {
					LogUtils.e("checkService请求成功"+arg0.result);
					Result result = JSON.parseObject(arg0.result, Result.class);
					mHttpReturnImp.HttpResult(result);
					
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					// This branch prints through System.out instead of LogUtils.
					System.out.println("解析出错");
				}
			}
		});
	}
	
	
	/**
	 * 加号支付
	 * @param memberid
	 * @param recordid
	 * @param password
	 * @param mHttpReturnImp
	 */
	public static void payWithPlusSign(String memberid,String recordid,String password,final HttpReturnImp mHttpReturnImp) {
		// Pays by POST with memberid, recordid and password in the body. The reply is read as
		// Result, even though the local is named map.
		final String url = HttpConfig.userBaseUrl+"payWithPlusSign.do";
		LogUtils.e("url = "+url);
		List<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("memberid", memberid));
		data.add(new BasicNameValuePair("recordid", recordid));
		data.add(new BasicNameValuePair("password", ""+password));
		HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("payWithPlusSign 失败= "+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtils.e("payWithPlusSign 成功= "+arg0.result);
				try {
					Result map = JSON.parseObject(result, Result.class);
					mHttpReturnImp.HttpResult(map);
				} catch (Exception e) {
					e.printStackTrace();
					mHttpReturnImp.HttpResult(new NetError());
					LogUtils.e("buyPhoneService解析出错了");
				}
			}
		});
	}
}
