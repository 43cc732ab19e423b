/*
 * Wraps the account, member, payment and record endpoints in static methods. Each method builds a
 * URL from an HttpConfig base address, with values either in the query text or in a NameValuePair
 * list, and hands it to HttpManager for a GET, a POST or a file upload. Most methods report back
 * through one call to the caller's HttpReturnImp. That call carries a NetError on transport
 * failure or an unparsable body; otherwise it carries a fastjson-parsed Result, Map or List of
 * Map, or the raw body string. A few overloads take an xUtils RequestCallBack and pass it on
 * untouched, which leaves parsing to the caller. The class keeps no state between calls, and
 * encodeParam is its only shared helper.
 */
package com.belreria.user.dao.net;

import com.alibaba.fastjson.JSON;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.util.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has no fields, and every method is static, so no instance is ever needed. Results come only
 * through the callback passed in. The methods declared to return List<String> return null, so
 * callers read the outcome from HttpReturnImp, not from the return value. HttpResult is handed
 * values of several unrelated types (Result, Map, List, String, UserInfo, NetError or null), so a
 * receiver must check what it got.
 */
public class AccountDaoNet {

    /**
     * Percent-encodes one query value as UTF-8 form data. For example, "a b&c" becomes "a+b%26c",
     * so an & or = inside a phone number or password cannot split the query into extra parameters.
     * A null value yields the four-letter text "null", which the server then receives literally.
     * UTF-8 is a charset every Java platform must support, so the catch that falls back to the raw
     * value is not expected to run.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 登录
     * @param strPhone
     * @param strPwd
     * @param mHttpReturnImp
     */
    public static void loginAccount(final String strPhone, final String strPwd,final HttpReturnImp mHttpReturnImp){
        // Phone and password go into the GET query through encodeParam. With password x&y, for
        // example, the tail of the URL reads &password=x%26y and not a second parameter named y.
        String url = HttpConfig.userBaseUrl + "memberlogin.do?mobile="+ encodeParam(strPhone) +"&password="+encodeParam(strPwd);
        // The log line rebuilds the URL with the raw phone and leaves out the password. The
        // printed text therefore differs from the URL actually requested.
        LogUtils.e("请求登录" + HttpConfig.userBaseUrl + "memberlogin.do?mobile=" + strPhone);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure reaches the receiver as a fresh NetError. The xUtils message
                // is only logged and is never passed on.
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("请求失败 ========================" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.e("请求成功" + response.result);
                try{
                    // fastjson maps the JSON body onto Result. HttpResult is called inside the
                    // try, so the catch handles any exception it throws as well as a parse
                    // failure. In that case HttpResult is called a second time, with NetError.
                    Result result = JSON.parseObject(response.result,Result.class);
                    mHttpReturnImp.HttpResult(result);
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    System.out.println("解析出错");
                }
            }
        });
    }

    /***
     * 登陆
     * @param phone
     * @param password
     * @param callBack
     */
    public static void checkAndLogin(String phone,String password,RequestCallBack<String> callBack){
        // Adds memberTpye=1 to the versionlogin.do query and forwards the caller's RequestCallBack
        // unchanged. The caller gets the raw xUtils response and parses it itself; no NetError is
        // produced here.
        String url = HttpConfig.userBaseUrl + "versionlogin.do?mobile=" + encodeParam(phone) +"&password="+
                encodeParam(password)+"&typeid=4&memberTpye=1";
        HttpManager.getMethodGET(url, callBack);
    }
    /**
     * 检查并登录
     * @param strPhone
     * @param strPwd
     * @param mHttpReturnImp
     */
    public static void checkAndLogin(String strPhone, String strPwd, final HttpReturnImp mHttpReturnImp){
        // Sends typeid=4 without any memberTpye parameter, unlike the callback overload. It then
        // parses the reply into Result exactly as loginAccount does, with the same NetError paths.
        String url = HttpConfig.userBaseUrl + "versionlogin.do?mobile=" + encodeParam(strPhone) +"&password="+ encodeParam(strPwd)
                +"&typeid=4";
        // As in loginAccount, the log shows the raw phone and typeid but not the password.
        LogUtils.e("请求登录" + HttpConfig.userBaseUrl + "versionlogin.do?mobile=" + strPhone + "&typeid=4");
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("请求失败 ========================" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.e("请求成功" + response.result);
                try{
                    Result result = JSON.parseObject(response.result,Result.class);
                    mHttpReturnImp.HttpResult(result);
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    System.out.println("解析出错");
                }
            }
        });
    }

    /**
     *注册
     * @param mobile
     * @param password
     * @param inviteMobile
     * @param nickName
     * @param mHttpReturnImp
     */
    public static void registerAccount(String mobile,
                                       String password,
                                       String inviteMobile,
                                       String nickName,
                                       final HttpReturnImp mHttpReturnImp){
        // Registration sends its fields in a POST body, not the query string, so encodeParam is
        // not applied. The four values go to HttpManager as they are given.
        String url = HttpConfig.userBaseUrl + "memberregister.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        LogUtils.e("url: ="+url);
        // Values are added without the ""+x pattern used elsewhere, so a null nickName or
        // inviteMobile stays a null value in its pair and does not become the text null.
        data.add(new BasicNameValuePair("mobile",mobile));
        data.add(new BasicNameValuePair("password", password));
        data.add(new BasicNameValuePair("inviteMobile",inviteMobile));
        data.add(new BasicNameValuePair("nickname", nickName));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the receiver gets the xUtils message as a String, not a NetError. A
                // receiver for registration must therefore accept a String on failure as well as a
                // Result or NetError.
                mHttpReturnImp.HttpResult(msg);
                LogUtils.e("注册结果: ="+msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.e("注册结果: ="+response.result);
                try{
                    // A body that fastjson cannot map onto Result ends as NetError. This path is
                    // neither logged nor printed.
                    Result mResult = JSON.parseObject(response.result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });

    }
    /**
     * 找回密码
     * @param strPhone
     * @param mHttpReturnImp
     */
    public static void findBackPWd4AuthCode(String strPhone, final HttpReturnImp mHttpReturnImp){
        // The phone travels in a NameValuePair list passed to the list-taking GET variant of
        // HttpManager instead of being spliced into the URL. How that list reaches the server is
        // decided by HttpManager.
        String url = HttpConfig.userBaseUrl + "getvalidatecode";
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        NameValuePair phone  = new BasicNameValuePair("phone",strPhone);
        data.add(phone);
        HttpManager.getMethodGET(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // The body is passed on as a raw String with no parsing and no empty check, so the
                // receiver decodes it itself.
                mHttpReturnImp.HttpResult(response.result);
            }
        });
    }

    /**
     * 修改密码
     * @param memberid
     * @param oldpassword
     * @param newpassword
     * @param mHttpReturnImp
     */
    public static void modifyPassword(String memberid,
                                      String oldpassword,
                                      String newpassword,
                                      final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.userBaseUrl +  "modifypassword.do";
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // ""+memberid turns a null id into the text null, so the pair value is never null. The
        // same holds for every field built with ""+x in this class.
        data.add(new BasicNameValuePair("memberid",""+memberid));
        data.add(new BasicNameValuePair("oldpassword",oldpassword));
        data.add(new BasicNameValuePair("newpassword",newpassword));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("修改密码的结果是:" + result);
                try{
                    // Success gives a Result. A body that does not map onto Result gives NetError,
                    // after logging a parse-error line.
                    Result mResult = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch (Exception e){
                    LogUtils.e("修改密码解析出错");
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });

    }

    /**
     * 修改手机号码
     * @param memberid
     * @param password
     * @param newmobile
     * @param mHttpReturnImp
     */
    public static void modifyPhone(String memberid,
                                      String password,
                                      String newmobile,
                                      final HttpReturnImp mHttpReturnImp){
        // Every docBaseUrl endpoint in this class is joined with a leading slash, while most
        // userBaseUrl endpoints are not. A new endpoint should follow the joining convention of
        // its base.
        String url = HttpConfig.docBaseUrl +  "/modifymobile.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("memberid",""+memberid));
        data.add(new BasicNameValuePair("password",password));
        // The new mobile number is posted as given, next to the current password and the member
        // id, all in the POST body.
        data.add(new BasicNameValuePair("newmobile",newmobile));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("修改手机号码的结果是:" + result);
                try{
                    // Parsing and error handling match modifyPassword: a Result on success, and
                    // NetError on a bad body or a transport failure.
                    Result mResult = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch (Exception e){
                    LogUtils.e("修改密码解析出错");
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });

    }

    /**
     * 修改支付密码
     * @param memberid
     * @param paypassword
     * @param mHttpReturnImp
     */
    public static void mobilyPayPassword(String memberid,
                                    String paypassword,
                                    final HttpReturnImp mHttpReturnImp){
        // Only the member id and the new pay password are posted. The request itself carries no
        // old pay password and no verification code.
        String url = HttpConfig.docBaseUrl +  "/setpaypassword.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("memberid",""+memberid));
        data.add(new BasicNameValuePair("paypassword",paypassword));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("修改支付密码的结果是:" + result);
                try{
                    // The reply is mapped onto Result. A parse failure is logged and reported as
                    // NetError.
                    Result mResult = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch (Exception e){
                    LogUtils.e("修改支付密码解析出错");
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });

    }

    /**
     * 找回密码
     * @param mobile
     * @param password
     * @param mHttpReturnImp
     */
    public static void findBackPWd(String mobile,
                                   String password,
                                   final HttpReturnImp mHttpReturnImp){
        // Both values are encoded into the resetpassword.do query through encodeParam. A password
        // p w, for instance, is sent as password=p+w.
        String url = HttpConfig.userBaseUrl + "resetpassword.do?mobile="+encodeParam(mobile)+"&password="+encodeParam(password);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                try{
                    // A body that maps onto Result is passed on. Anything else prints its stack
                    // trace and becomes NetError.
                    Result mResult = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                } catch(Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**
     * 返回测试
     * @param mHttpReturnImp
     */
    public static void test(final HttpReturnImp mHttpReturnImp){
        // The address is fixed here instead of being taken from HttpConfig. The method exercises
        // only the request path and never reads the reply body.
        String url = "http://203.0.113.28:8080/kmtuser_interfaces/consultlist?page=1";
        HttpManager.getMethodPOST(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the receiver gets a plain String message, not a NetError.
                mHttpReturnImp.HttpResult("请求失败");
                LogUtils.e("onFailure===========:" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
               // Any successful reply, whatever its content, produces the same locally built
               // UserInfo with fixed photo, name and phone values.
               UserInfo mInfo = new UserInfo();
                mInfo.setHeadPhoto("http://photos.example/files/attachments/avatar/0");
                mInfo.setName("测试用户");
                mInfo.setPhone("13800000000");
                mHttpReturnImp.HttpResult(mInfo);
            }
        });
    }

    /**
     * 获取验证码
     * @param mobile
     * @param type
     * @param mHttpReturnImp
     */
    public static void getAuthCode(String mobile,String type ,final HttpReturnImp mHttpReturnImp){
        // mobile and type are appended to the query as given, without encodeParam, so they are
        // expected to be plain text free of reserved URL characters such as & or =.
        String url = HttpConfig.userBaseUrl + "getvalidatecode.do?phone="+mobile+"&type="+type;
        LogUtils.e("url"+url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("验证码结果失败:" + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.e("验证码结果成功:"+response.result);
                String result = response.result;
                try{
                    // Parsed into Result. A failure prints the stack trace, logs, and reports
                    // NetError.
                    Result mResult = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtils.e("解析出错");
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**
     * 购买电话咨询服务
     * @param memberid
     * @param doctorid
     * @param typeid
     * @param ordername
     * @param money
     * @param mHttpReturnImp
     */
    public static void buyLineService(String memberid,String doctorid,
                                 String typeid,String ordername,
                                 String money,final HttpReturnImp mHttpReturnImp ){
        // The body carries memberid, doctorid, typeid and money, each added as given, so a null
        // stays null in its pair.
        String url = HttpConfig.userBaseUrl + "consultonlineorder.do";
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("memberid",memberid));
        data.add(new BasicNameValuePair("doctorid",doctorid));
        data.add(new BasicNameValuePair("typeid", typeid));
        data.add(new BasicNameValuePair("money",money));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("购买电话咨询服务失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // The raw body string is handed on with no parsing. The receiver gets either a
                // String or, on transport failure, a NetError.
                mHttpReturnImp.HttpResult(response.result);
            }
        });
    }

    /**
     * 提交家庭成员
     * @param memberid
     * @param patientname
     * @param birthday
     * @param sex
     * @param marriage
     * @param relation
     * @param mHttpReturnImp
     */
    public static void saveHomeMember(String memberid,
                                      String patientname,
                                      String birthday,
                                      String sex,
                                      int marriage,
                                      int relation,
                                      final HttpReturnImp mHttpReturnImp){
        // Adds a family member record through a POST body.
        String url = HttpConfig.userBaseUrl + "addpatient.do";
        LogUtils.e("url=====================");
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("memberid",memberid));
        data.add(new BasicNameValuePair("patientname",patientname));
        // sex is a String, so ""+sex only changes null into the text null.
        data.add(new BasicNameValuePair("sex",""+sex));
        data.add(new BasicNameValuePair("birthday",birthday));
        // marriage and relation are ints turned into decimal text with String.valueOf, so 2 is
        // sent as "2".
        data.add(new BasicNameValuePair("marriage",String.valueOf(marriage)));
        data.add(new BasicNameValuePair("relation",String.valueOf(relation)));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e(" 保存家庭成员失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e(" 保存家庭成员成功===" + result);
                try{
                    Result mResult = JSON.parseObject(result,Result.class);
                    // A Result on success. A parse failure gives NetError plus a log line.
                    mHttpReturnImp.HttpResult(mResult);
                }catch(Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("SaveHomeMember解析出错了");
                }
            }
        });

    }

    /**
     * 获取家庭成员
     * @param memberid
     * @param mHttpReturnImp
     */
    public static void getHomeMember(String memberid,final HttpReturnImp mHttpReturnImp){
        // memberid is appended to the query unencoded.
        String url = HttpConfig.userBaseUrl + "patientlist.do?memberid="+memberid;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("getHomeMember失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("getHomeMember成功===" + result);
                // A null, empty or "[]" body counts as no entries and reaches the receiver as
                // null. The receiver therefore sees null for no members, a List of Map when there
                // are entries, and NetError for a transport or parse failure.
                if(result!=null&&!"".equals(result)&&!"[]".equals(result)){
                    try{
                        // Each array element becomes a raw Map keyed by whatever field names the
                        // JSON uses. No entity class is involved, so readers must use those keys
                        // directly.
                        List<Map> data = JSON.parseArray(result,Map.class);
                        mHttpReturnImp.HttpResult(data);
                    }catch(Exception e){
                        e.printStackTrace();
                        mHttpReturnImp.HttpResult(new NetError());
                        LogUtils.e("getHomeMember 解析失败===");
                    }
                }else{
                    mHttpReturnImp.HttpResult(null);
                    LogUtils.e("getHomeMember 列表为空===");
                }
            }
        });
    }

    /**
     * 提交银行卡
     * @param memberid
     * @param bank 银行名字
     * @param branch  银行支行
     * @param accountname 名字
     * @param cardcode 号码
     * @param mHttpReturnImp
     */
    public static void bindBankCard(String memberid, String bank, String branch,
                                    String accountname, String cardcode,
                                        final HttpReturnImp mHttpReturnImp){
        // Posts the five card fields as given to addcard.do, so a null argument stays null in its
        // pair.
        String url = HttpConfig.docBaseUrl + "/addcard.do";
        LogUtils.e("url ="+url);
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("memberid",memberid));
        data.add(new BasicNameValuePair("bank",bank));
        data.add(new BasicNameValuePair("branch",branch));
        data.add(new BasicNameValuePair("accountname",accountname));
        data.add(new BasicNameValuePair("cardcode",cardcode));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e(" 保存家庭成员失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e(" 保存家庭成员成功===" + result);
                try{
                    Result mResult = JSON.parseObject(result,Result.class);
                    // A Result on success. A parse failure gives NetError.
                    mHttpReturnImp.HttpResult(mResult);
                }catch(Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("SaveHomeMember解析出错了");
                }
            }
        });
    }

    /**
     * 获取银行卡列表
     * @param memberid
     * @param mHttpReturnImp
     */
    public static void getBankCard(String memberid,final HttpReturnImp mHttpReturnImp){
        // memberid is appended unencoded to the cardlist.do query.
        String url = HttpConfig.docBaseUrl + "/cardlist.do?memberid="+memberid;
        LogUtils.e("url ="+url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("获取银行卡列表失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("获取银行卡列表成功===" + result);
                // Same three-way outcome as the family-member list: null for a null, empty or "[]"
                // body, a List of Map for entries, and NetError for failure.
                if(result!=null&&!"".equals(result)&&!"[]".equals(result)){
                    try{
                        List<Map> data = JSON.parseArray(result,Map.class);
                        mHttpReturnImp.HttpResult(data);
                    }catch(Exception e){
                        e.printStackTrace();
                        mHttpReturnImp.HttpResult(new NetError());
                        LogUtils.e("获取银行卡列表解析失败===");
                    }
                }else{
                    mHttpReturnImp.HttpResult(null);
                    LogUtils.e("获取银行卡列表为空===");
                }
            }
        });
    }

    /**
     * 解除银行卡绑定
     * @param cardid
     * @param mHttpReturnImp
     */
    public static void deleteBankCard(int cardid, final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.docBaseUrl + "/deletecard.do";
        LogUtils.e("url ="+url);
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // cardid is an int, so ""+cardid always yields decimal text such as "17".
        data.add(new BasicNameValuePair("cardid",""+cardid));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e(" 解绑失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e(" 解绑结果===" + result);
                try{
                    Result mResult = JSON.parseObject(result,Result.class);
                    // The reply is mapped onto Result. NetError covers both a bad body and a
                    // failed request.
                    mHttpReturnImp.HttpResult(mResult);
                }catch(Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("解绑结果解析出错了");
                }
            }
        });
    }
    /**
     * 修改家庭成员
     * @param patientid
     * @param patientname
     * @param birthday
     * @param sex
     * @param marriage
     * @param relation
     * @param mHttpReturnImp
     */
    public static void modifyPatient(String patientid,
                                     String patientname,
                                     String birthday,
                                     String sex,
                                     int marriage,
                                     int relation,
                                     final HttpReturnImp mHttpReturnImp){
        // Identifies the record by patientid, not memberid, and otherwise posts the same kinds of
        // fields as adding a member.
        String url = HttpConfig.userBaseUrl + "modifypatient.do";
        LogUtils.e("url=====================");
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("patientid",patientid));
        data.add(new BasicNameValuePair("patientname",patientname));
        data.add(new BasicNameValuePair("sex",""+sex));
        data.add(new BasicNameValuePair("birthday",birthday));
        // relation is an int turned into decimal text with String.valueOf.
        data.add(new BasicNameValuePair("relation",String.valueOf(relation)));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("修改家庭成员失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("修改家庭成员结果===" + result );
                try{
                    Result mResult = JSON.parseObject(result,Result.class);
                    // A Result on success. A parse failure gives NetError and a log line.
                    mHttpReturnImp.HttpResult(mResult);
                }catch(Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("修改家庭成员结果解析出错了");
                }
            }
        });

    }
    /**
     * 删除家庭成员
     * @param patientid
     * @param mHttpReturnImp
     */
    public static void deleteHomeMember(int patientid,
                                        final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.userBaseUrl + "deletepatient.do?";
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // patientid is an int, converted to decimal text with String.valueOf, and sent in the POST
        // body.
        data.add(new BasicNameValuePair("patientid", String.valueOf(patientid)));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("deleteHomeMember失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("deleteHomeMember成功===" + result);
                try{
                    // The reply is mapped onto Result. A failure prints its stack trace and gives
                    // NetError.
                    Result mResult = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch(Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("deleteHomeMember 解析失败===");
                }
            }
        });
    }
    /**
     * 获取家庭病历
     * @param patientid
     * @param mHttpReturnImp
     */
    public static void getHomeMemberCaseHistory(String patientid,final  HttpReturnImp mHttpReturnImp){
        // patientid goes into the historylist.do query unencoded.
        String url = HttpConfig.userBaseUrl + "historylist.do?patientid="+patientid;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("getHomeMemberCaseHistory失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("getHomeMemberCaseHistory成功===" + result);
                // A null, empty or "[]" body yields null. Entries yield a List of Map. A parse or
                // transport failure yields NetError.
                if(result!=null&&!"".equals(result)&&!"[]".equals(result)){
                    try{
                        List<Map> mResult = JSON.parseArray(result,Map.class);
                        mHttpReturnImp.HttpResult(mResult);
                    }catch(Exception e){
                        e.printStackTrace();
                        mHttpReturnImp.HttpResult(new NetError());
                        LogUtils.e("deleteHomeMember 解析失败===");
                    }
                }else {
                    mHttpReturnImp.HttpResult(null);
                    LogUtils.e("getHomeMemberCaseHistory 列表为空===");
                }
            }
        });
    }

    /**
     * 上传病历
     * @param patientid
     * @param illtime
     * @param hospital
     * @param symptom
     * @param details
     * @param conclusion
     * @param treatment
     * @param advice
     * @param mHttpReturnImp
     */
    public static void addHistory(String patientid,
                                  String illtime,
                                  String hospital,
                                  String symptom,
                                  String details,
                                  String conclusion,
                                  String treatment,
                                  String advice,
                                  String pics,
                                  String sound,
                                  final HttpReturnImp mHttpReturnImp){

        String url = HttpConfig.userBaseUrl + "addhistory.do";
        // Logs every text field on one line before sending. pics and sound are left out of the
        // log.
        LogUtils.e(("patientid = " + patientid +" illtime ="
                +illtime + " hospital =" +
                hospital +" symptom=" +
                 symptom  + "details ="+
                details+ " conclusion =" +
                conclusion  +" treatment = " +
                treatment +" advice ="+
                advice));
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Each value is wrapped with ""+x, so a null argument is posted as the text null instead
        // of being left empty.
        list.add(new BasicNameValuePair("patientid",""+patientid));
        list.add(new BasicNameValuePair("illtime",""+illtime));
        list.add(new BasicNameValuePair("hospital",""+hospital));
        list.add(new BasicNameValuePair("symptom",""+symptom));
        list.add(new BasicNameValuePair("details",""+details));
        list.add(new BasicNameValuePair("conclusion",""+conclusion));
        list.add(new BasicNameValuePair("treatment",""+treatment));
        list.add(new BasicNameValuePair("advice",""+advice));
        // pics and sound are posted under the names picture and audio. They are strings, not
        // files, so this request uploads no file itself.
        list.add(new BasicNameValuePair("picture",""+pics));
        list.add(new BasicNameValuePair("audio",""+sound));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("上传病历失败"+msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                try{
                    // A Result on success. A parse failure prints the stack trace and gives
                    // NetError.
                    Result mResult = JSON.parseObject(result, Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                }
                // The body is logged only after the receiver has been called, so a receiver that
                // throws ends in the catch first.
                LogUtils.e("获取成功" + result);
            }
        });
    }

    /**
     * 上传图片
     * @param files
     */
    public static List<String> uploadPic(List<File> files,List<String> keys, final HttpReturnImp mHttpReturnImp){
        // files and keys are passed together to getMethodUploadPic, which decides how each file is
        // paired with a key.
        String url = HttpConfig.fileUrl + "savepicture.do";
        LogUtils.e("url = "+url);
        HttpManager.getMethodUploadPic(url, files,keys, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("保存图片文件失败"+msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;

                LogUtils.e("保存图片文件结果"+result);
                // A non-empty body is passed on as the raw String, and a null or empty body as
                // null. Nothing is parsed, so the receiver interprets the reply itself.
                if(result!=null && !"".equals(result)){
                    mHttpReturnImp.HttpResult(result);
                }else{
                    mHttpReturnImp.HttpResult(null);
                }
            }
        });
        // Always returns null. The upload's outcome arrives only through mHttpReturnImp.
        return null;
    }

    /**
     * 上传图片
     * @param files
     */
    public static List<String> savePics(List<String> files, final HttpReturnImp mHttpReturnImp){
        // Takes file paths as Strings instead of File objects and posts them to
        // savepicturebyandroid.do through getMethodUploadPics.
        String url = HttpConfig.fileUrl + "savepicturebyandroid.do";
        LogUtils.e("url = "+url);
        HttpManager.getMethodUploadPics(url, files, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("保存图片文件失败"+msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;

                LogUtils.e("保存图片文件结果"+result);
                // As in the File-list upload: the raw String when the body is non-empty, null when
                // it is null or empty, and NetError on transport failure.
                if(result!=null && !"".equals(result)){
                    mHttpReturnImp.HttpResult(result);
                }else{
                    mHttpReturnImp.HttpResult(null);
                }
            }
        });
        // Always returns null. The result comes only through the callback.
        return null;
    }


    /**
     * 上传图片
     * @param file
     */
    public static void uploadPic(File file, final RequestCallBack<String> mHttpReturnImp){
        // Single-file overload that posts to the same savepicture.do but forwards the caller's
        // RequestCallBack directly. No NetError wrapping or empty-body check applies here.
        String url = HttpConfig.fileUrl + "savepicture.do";
        LogUtils.e("url = "+url);
        HttpManager.getMethodUploadPic(url, file, mHttpReturnImp);
    }



    /**
     * 上传录音
     * @param file
     */
    public static List<String> saveSound(File file,final HttpReturnImp mHttpReturnImp){
        // Uploads one audio file through getMethodUploadSound to saveaudio.do.
        String url = HttpConfig.fileUrl + "saveaudio.do";
        LogUtils.e("url = "+url);
        HttpManager.getMethodUploadSound(url, file, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("保存录音文件失败" + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("保存录音文件结果" + result);
                // A non-empty body is passed on unparsed. A null or empty body reaches the
                // receiver as null.
                if (result != null && !"".equals(result)) {
                    mHttpReturnImp.HttpResult(result);
                }else{
                    mHttpReturnImp.HttpResult(null);
                }
            }
        });
        // Always returns null, so the outcome must be read from mHttpReturnImp.
        return null;
    }

    /**
     * 删除病历
     * @param historyid
     * @param mHttpReturnImp
     */
    public static void deleteHistory( int historyid,final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.userBaseUrl + "deletehistory.do";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // historyid is an int, so it is posted as plain decimal text.
        list.add(new BasicNameValuePair("historyid",""+historyid));
        LogUtils.e("url================");
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("删除病历失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("删除病历成功" + result);
            try{
                // A Result on success. A parse failure gives NetError without any log.
                Result mResult = JSON.parseObject(result,Result.class);
                        mHttpReturnImp.HttpResult(mResult);
                    }catch(Exception e){
                        mHttpReturnImp.HttpResult(new NetError());
                    }
            }
        });
    }

    /**
     * 修改病历
     * @param patientid
     * @param historyid
     * @param illtime
     * @param hospital
     * @param symptom
     * @param details
     * @param conclusion
     * @param treatment
     * @param advice
     * @param mHttpReturnImp
     */
    public static void updateHistory(String patientid,
                                     int historyid,
                                     String illtime,
                                     String hospital,
                                     String symptom,
                                     String details,
                                     String conclusion,
                                     String treatment,
                                     String advice,
                                     String pics,
                                     String sound,
                                     final HttpReturnImp mHttpReturnImp){
        // Posts the same field set as adding a record, plus historyid, which selects the record to
        // change.
        String url = HttpConfig.userBaseUrl + "modifyhistory.do";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("patientid",""+patientid));
        // The int historyid becomes decimal text. Every other field is wrapped with ""+x, so a
        // null is sent as the text null.
        list.add(new BasicNameValuePair("historyid",""+historyid));
        list.add(new BasicNameValuePair("illtime",""+illtime));
        list.add(new BasicNameValuePair("hospital",""+hospital));
        list.add(new BasicNameValuePair("symptom",""+symptom));
        list.add(new BasicNameValuePair("details",""+details));
        list.add(new BasicNameValuePair("conclusion",""+conclusion));
        list.add(new BasicNameValuePair("treatment",""+treatment));
        list.add(new BasicNameValuePair("advice",""+advice));
        list.add(new BasicNameValuePair("picture",""+pics));
        list.add(new BasicNameValuePair("audio",""+sound));
        LogUtils.e("url================");
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("修改病历失败:"  + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("修改病历结果:" + result);
                try{
                    // A Result on success. A bad body gives NetError.
                    Result mResult = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**
     * 在线咨询历史
     * @param memberid
     * @param page
     * @param key
     * @param mHttpReturnImp
     */
    public static void getLineHistory(String memberid,
                                      int page,
                                      String key,
                                      final HttpReturnImp mHttpReturnImp){
        // Posts memberid, key and page in the body. key is added as given here, while the phone
        // and home-visit lists wrap it with ""+key.
        String url = HttpConfig.userBaseUrl + "consultonlinelist.do";
        LogUtils.e("url ="+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("memberid",memberid));
        list.add(new BasicNameValuePair("key",key));
        list.add(new BasicNameValuePair("page",""+page));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("myLineHistory失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("myLineHistory成功===" + result);
           // A null, empty or "[]" body and a parse failure all reach the receiver as null. Only a
           // transport failure gives NetError, unlike the family-member list, where a parse
           // failure gives NetError.
           if(result!=null&&!"".equals(result)&&!"[]".equals(result)) {
               try {
                   // Each consult becomes a raw Map keyed by the reply's field names.
                   List<Map> mResult = JSON.parseArray(result, Map.class);
                   mHttpReturnImp.HttpResult(mResult);
               } catch (Exception e) {
                   e.printStackTrace();
                   mHttpReturnImp.HttpResult(null);
                   LogUtils.e("myLineHistory 解析失败===");
               }
           }else {
               mHttpReturnImp.HttpResult(null);
               LogUtils.e("myLineHistory 列表为空===");
           }
            }
        });
    }

    /**
     * 电话咨询历史
     * @param memberid
     * @param page
     * @param key
     * @param mHttpReturnImp
     */
    public static void getPhonrHistory(String memberid,
                                       int page,
                                       String key,
                                       final HttpReturnImp mHttpReturnImp){
        // The same request shape as the online list, against consultphonelist.do, with page
        // converted via ""+page.
        String url = HttpConfig.userBaseUrl + "consultphonelist.do";
        LogUtils.e("url ="+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("memberid",memberid));
        list.add(new BasicNameValuePair("key",""+key));
        list.add(new BasicNameValuePair("page",""+page));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("电话咨询列表 失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.i("电话咨询列表结果===================="+result);
                // Same outcome rules as the online list: null for an empty body or a parse
                // failure, a List of Map for entries, and NetError only on transport failure.
                if(result!=null&&!"".equals(result)&&!"[]".equals(result)){
                    try{
                        List<Map> mResult = JSON.parseArray(result,Map.class);
                        mHttpReturnImp.HttpResult(mResult);
                    }catch(Exception e){
                        e.printStackTrace();
                        mHttpReturnImp.HttpResult(null);
                        LogUtils.e("电话咨询列表 解析失败===");
                    }
                }else {
                    mHttpReturnImp.HttpResult(null);
                    LogUtils.e("电话咨询列表 为空===");
                }
            }
        });
    }

    /**
     * 上门咨询历史
     * @param memberid
     * @param page
     * @param key
     * @param mHttpReturnImp
     */
    public static void getVistitHistory(String memberid,
                                        int page,
                                        String key,
                                        final HttpReturnImp mHttpReturnImp){
        // Home-visit consult list. The request shape and the parameters match the phone list.
        String url = HttpConfig.userBaseUrl + "consulthomelist.do";
        LogUtils.e("url ="+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("memberid",memberid));
        list.add(new BasicNameValuePair("key",""+key));
        list.add(new BasicNameValuePair("page",""+page));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("医生上门列表失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.v("医生上门列表成功===" + result);
                // Null for an empty body or a parse failure, a List of Map otherwise, and NetError
                // on transport failure.
                if(result!=null&&!"".equals(result)&&!"[]".equals(result)){
                    try {
                        List<Map> mResult = JSON.parseArray(result, Map.class);
                        mHttpReturnImp.HttpResult(mResult);
                    }catch(Exception e){
                        e.printStackTrace();
                        mHttpReturnImp.HttpResult(null);
                        LogUtils.e("医生上门列表 解析失败===");
                    }
                }else {
                    mHttpReturnImp.HttpResult(null);
                    LogUtils.e("医生上门列表 列表为空===");
                }
            }
        });
    }

    /**
     * 上传头像
     * @param memberid
     * @param headPhoto
     * @param mHttpReturnImp
     */
    public static void upLoadHeadPhoto(String memberid, String headPhoto,
                                       final HttpReturnImp mHttpReturnImp){
        // Posts a string under picture together with memberid. No image file is sent by this call.
        String url = HttpConfig.docBaseUrl + "/headImg.do";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("memberid",memberid));
        list.add(new BasicNameValuePair("picture",""+headPhoto));
        LogUtils.e("url ="+url +"参数memberid为:" + memberid);
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>(){
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("upLoadHeadPhoto 失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("upLoadHeadPhoto 成功===" + result);

                try{
                    // A Result on success. A parse failure prints the stack trace and gives
                    // NetError.
                    Result mResult = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("upLoadHeadPhoto 数据解析错误");
                }
            }
        });
    }

    /**
     * 获取病历详情
     * @param historyid
     * @param mHttpReturnImp
     */
    public static void getHistoryDetails(int historyid,final HttpReturnImp mHttpReturnImp){
        // historyid is an int, so the query value is plain digits.
        String url = HttpConfig.userBaseUrl + "historydetails.do?historyid="+historyid;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("获取病历详情 失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("获取病历详情 成功===" + result);

                try{
                    // The reply is parsed into a single Map instead of a Result, so the receiver
                    // reads the detail fields by key.
                    Map map = JSON.parseObject(result, Map.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("upLoadHeadPhoto 数据解析错误");
                }
            }
        });
    }
    /**
     * 获取余额信息
     * @param memberid
     * @param mHttpReturnImp
     */
    public static void getAccountBalance(String memberid,final HttpReturnImp mHttpReturnImp){
        // memberid is appended unencoded.
        String url = HttpConfig.userBaseUrl + "accountbalance.do?memberid="+ memberid;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("获取余额 失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("获取余额  成功===" + result);

                try{
                    // Only the first element of the array is passed on. An empty array makes
                    // get(0) throw in the print line, and the catch turns that into
                    // HttpResult(null). A body that fails parseArray also ends as null, never as
                    // NetError.
                    List<Map> data = JSON.parseArray(result,Map.class);
                    System.out.println(data.get(0).get("BALANCE"));
                    mHttpReturnImp.HttpResult(data.get(0));
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(null);
                    LogUtils.e("upLoadHeadPhoto 数据解析错误");
                }
            }
        });
    }
    /**
     * 充值签名
     * @param memberid
     * @param amount
     * @param mHttpReturnImp
     */
    public static void rechargeSign(String memberid,
                                      String amount,
                                      final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.docBaseUrl + "/rechargesign.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The member id is posted as memberId with a capital I, unlike the lower-case memberid
        // used by most other endpoints.
        list.add(new BasicNameValuePair("memberId",""+memberid));
        list.add(new BasicNameValuePair("amount",""+amount));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("充值结果 = " + result);
                try{
                    // The raw body is passed on unparsed. Only the receiver's own HttpResult can
                    // throw inside this try, so the catch runs only when that first call throws,
                    // and then calls HttpResult again with NetError.
                    mHttpReturnImp.HttpResult(result);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }
    /**
     * 账户提现
     * @param memberid
     * @param amount
     * @param paypassword
     * @param mHttpReturnImp
     */
    public static void accountWithdraw(String memberid,
                                        String amount,
                                        String paypassword,
                                        String cardid,
                                        String series,
                                        String sign,
                                        final HttpReturnImp mHttpReturnImp){
        // Posts six fields to getMoney.do. Each is wrapped so that a null argument is sent as the
        // text null.
        String url = HttpConfig.docBaseUrl + "/getMoney.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("memberid",""+memberid));
        list.add(new BasicNameValuePair("amount",""+amount));
        list.add(new BasicNameValuePair("paypassword",""+paypassword));
        list.add(new BasicNameValuePair("cardid",""+cardid));
        // String.valueOf on a String returns the same text, or null as text for a null argument,
        // which matches the ""+x used on the other fields.
        list.add(new BasicNameValuePair("series",String.valueOf(series)));
        list.add(new BasicNameValuePair("sign",""+sign));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("充值结果 = " + result);
                try{
                    // The reply is parsed into a raw Map, not a Result, so the receiver reads its
                    // status fields by key.
                    Map map = JSON.parseObject(result,Map.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**
     * 通过会话id得到该会话的订单id
     * @param consultid
     * @param mHttpReturnImp
     */
    public static void getOrderByconsultID(String consultid,final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.userBaseUrl + "order/selectOrdersByconsultID.do";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // consultid is posted as given, so a null stays null in its pair.
        list.add(new BasicNameValuePair("consultid", consultid));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                try{
                    // A single Map on success. A parse failure prints the stack trace and gives
                    // NetError.
                    Map map = JSON.parseObject(result, Map.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("upLoadHeadPhoto 数据解析错误");
                }
            }
        });
    }
    /**
     * 获取我的订单列表
     * @param memberid
     * @param page
     * @param mHttpReturnImp
     */
    public static void getMyOrderList(String memberid,int page,final HttpReturnImp mHttpReturnImp){
        // Posts memberid and page, with the int page converted via ""+page.
        String url = HttpConfig.userBaseUrl + "orderlist.do";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("memberid",memberid));
        list.add(new BasicNameValuePair("page",""+page));
        LogUtils.e("url =" + url +"参数memberid为:" + memberid);
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("upLoadHeadPhoto 失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("upLoadHeadPhoto 成功===" + result);
                try{
                    // There is no empty-body check here: "[]" parses to an empty list, and a bad
                    // body gives NetError.
                    List<Map> data = JSON.parseArray(result,Map.class);
                    mHttpReturnImp.HttpResult(data);
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("upLoadHeadPhoto 数据解析错误");
                }
            }
        });
    }


    /**
     * 获取已经关注的医生
     * @param memberid
     * @param page
     * @param mHttpReturnImp
     */
    public static void getMyAttentionDoctorList(int memberid,
                                                int page,
                                                final HttpReturnImp mHttpReturnImp){
        // Both ids are ints, so the query is plain digits; memberid 5 and page 2, for example,
        // give memberid=5&page=2.
        String url = HttpConfig.userBaseUrl + "myattentiondoctorlist.do?memberid=" + memberid +"&page="+ page;

        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("获取已经关注的医生失败===" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("获取已经关注的医生 成功===" + result);

                try{
                    // An empty list, entries, or NetError on a parse or transport failure; there
                    // is no null case for an empty body.
                    List<Map> data = JSON.parseArray(result,Map.class);
                    mHttpReturnImp.HttpResult(data);
                }catch (Exception e){
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("upLoadHeadPhoto 数据解析错误");
                }
            }
        });

    }
    /**
     * 意见反馈
     * @param memberid
     * @param content
     * @param mHttpReturnImp
     */
    public static void addopinion(int memberid,
                                  String content,
                                 final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.docBaseUrl + "/addopininon.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The int memberid becomes decimal text. The content is wrapped with ""+content.
        list.add(new BasicNameValuePair("memberid",""+memberid));
        list.add(new BasicNameValuePair("content",""+content));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("反馈结果 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("反馈结果 = " + result);
                try{
                    // A Result on success. A bad body gives NetError.
                    Result map = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }
    /**
     * 退款申请
     * 支付ID
     * 申请金额
     * 申请说明
     * 图片地址
     * @param orderid
     * @param amount
     * @param notes
     * @param pics
     * @param mHttpReturnImp
     */
    public static void refundApply(int orderid,
                                   String amount,
                                   String notes,
                                   String pics,
                                   final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.docBaseUrl + "/refundapply.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The int orderid becomes decimal text. The remaining fields are wrapped so that null
        // becomes the text null.
        list.add(new BasicNameValuePair("orderid",""+orderid));
        list.add(new BasicNameValuePair("amount",""+amount));
        list.add(new BasicNameValuePair("notes",""+notes));
        list.add(new BasicNameValuePair("picture",""+pics));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("退款结果 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("退款结果 = " + result);
                try{
                    // A Result on success. A parse failure gives NetError.
                    Result map = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });

    }

    /**
     * 取消悬赏
     * @param consultId
     * @param mHttpReturnImp
     */
    public static void cancelRewardOrder(String consultId,final RequestCallBack<String> mHttpReturnImp){
        // Forwards the caller's RequestCallBack straight to HttpManager, so parsing and error
        // handling belong to the caller. The id is posted under the lower-case name consultid.
        String url = HttpConfig.userBaseUrl + "/cancelRewardOrder.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("consultid",consultId));
        HttpManager.getMethodPOST(url, list, mHttpReturnImp);

    }
    /**
     * 悬赏申诉
     * @param orderId
     * @param memberId
     * @param content
     * @param pics
     * @param mHttpReturnImp
     */
    public static void addappeal(int orderId,
                                 String memberId,
                                 String content,
                                 String pics,
                                 final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.docBaseUrl + "/addappeal.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The ids go under the camel-case names orderId and memberId, unlike the lower-case ids of
        // most other endpoints.
        list.add(new BasicNameValuePair("orderId",""+orderId));
        list.add(new BasicNameValuePair("memberId",""+memberId));
        list.add(new BasicNameValuePair("content",""+content));
        list.add(new BasicNameValuePair("picture",""+pics));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("退款结果 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("退款结果 = " + result);
                try{
                    // A Result on success. A parse failure gives NetError.
                    Result map = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**
     * 设置开关
     * @param memberid
     * @param swich
     * @param mHttpReturnImp
     */
    public static void setSwich(String memberid,
                                String swich,
                                final HttpReturnImp mHttpReturnImp){
        // memberid and swich are appended to the query unencoded, using the parameter name swich
        // as spelled.
        String url = HttpConfig.docBaseUrl + "/setting.do?"+"memberid="+memberid+"&swich="+swich;
        LogUtils.e("url = "+url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("设置开关结果 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("设置开关结果 = " + result);
                try{
                    // A Result on success. A bad body gives NetError.
                    Result map = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });

    }
    /**
     * 检查版本号
     * @param typeid
     * @param mHttpReturnImp
     */
    public static void checkVersion(int typeid,
                                final HttpReturnImp mHttpReturnImp){
        // typeid is an int, so the query value is plain digits.
        String url = HttpConfig.userBaseUrl + "checkVersion.do?typeid="+typeid;
        LogUtils.e("url = "+url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("检查版本号结果 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("检查版本号结果 = " + result);
                try{
                    // The reply is parsed into a raw Map, and the receiver reads the version
                    // fields by key. A parse failure gives NetError.
                    Map map = JSON.parseObject(result,Map.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });

    }
    /**
     * 送心意
     * @param mHttpReturnImp
     */
    public static void sendReward(
            String memberid,
            String doctorid,
            String money,
            String payPassword,
            String series,
            String sign,
            final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.docBaseUrl + "/sendreward.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // All six values are wrapped with ""+x, so a null argument is sent as the text null.
        list.add(new BasicNameValuePair("memberid",""+memberid));
        list.add(new BasicNameValuePair("doctorid",""+doctorid));
        list.add(new BasicNameValuePair("money",""+money));
        list.add(new BasicNameValuePair("paypassword",""+payPassword));
        list.add(new BasicNameValuePair("series",""+series));
        list.add(new BasicNameValuePair("sign",""+sign));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("送心意结果 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("送心意结果 = " + result);
                try{
                    // A Result on success. A bad body gives NetError.
                    Result map = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**
     * 悬赏发布
     * @param memberid
     * @param content
     * @param money
     * @param patientid
     * @param departmentid
     * @param picture
     * @param historyid 就诊病历id, -1 为未选
     * @param mHttpReturnImp
     */
    public static void sendOfferReward(String memberid,
                                       String content,
                                       String money,
                                       String patientid,
                                       String departmentid,
                                       String picture,
                                       int historyid,
                                       final HttpReturnImp mHttpReturnImp){
        // This userBaseUrl path starts with a slash, unlike most userBaseUrl paths in this class.
        String url = HttpConfig.userBaseUrl + "/publishRewardOrder.do";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("memberid",""+memberid));
        list.add(new BasicNameValuePair("content",""+content));
        list.add(new BasicNameValuePair("departmentid",""+departmentid));
        list.add(new BasicNameValuePair("patientid",""+patientid));
        list.add(new BasicNameValuePair("picture", "" + picture));
        list.add(new BasicNameValuePair("money", "" + money));
        // -1 is sent as an empty string. Any other value goes as decimal text, so 42 is posted as
        // "42".
        list.add(new BasicNameValuePair("historyid", historyid == -1 ? "" : "" + historyid));
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("送心意结果 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("送心意结果 = " + result);
                try{
                    // A Result on success. A parse failure gives NetError.
                    Result map = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**
     * 获取私人医生详情
     * @param mHttpReturnImp
     */
    public static void getPrivateDoctorDetails(
            String consultId,
            final HttpReturnImp mHttpReturnImp){
        // consultId is appended to the query unencoded.
        String url = HttpConfig.userBaseUrl + "getMyDoctorDetails.do?consultId="+consultId;
        LogUtils.e("url = "+url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("获取私人医生详情 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("获取私人医生详情 = " + result);
                try{
                    // A single Map on success. A bad body gives NetError.
                    Map map = JSON.parseObject(result,Map.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**
     * 获取申诉列表
     * @param consultId
     * @param mHttpReturnImp
     */
    public static void getAppeallist(
            String consultId,
            final HttpReturnImp mHttpReturnImp){
        // consultId is appended to the appeallist.do query unencoded.
        String url = HttpConfig.docBaseUrl + "/appeallist.do?consultid="+consultId;
        LogUtils.e("url = "+url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("获取申诉列表 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("获取申诉列表 = " + result);
                try{
                    List<Map> map = JSON.parseArray(result,Map.class);
                    mHttpReturnImp.HttpResult(map);
                }catch (Exception e){
                    // A parse failure gives null, not NetError. "[]" parses to an empty list, so
                    // the receiver may see null, an empty list or entries.
                    mHttpReturnImp.HttpResult(null);
                }
            }
        });
    }
    /**
     * 微信支付
     * @param memberId
     * @param subject 未使用，固定传"充值"
     * @param amount
     * @param ip ip地址
     * @param httpReturnImp
     */
    public static void rechargebyweixin(String memberId,String subject,String amount,String ip,final HttpReturnImp httpReturnImp){
        String url = HttpConfig.userBaseUrl + "rechargebyweixin.do";
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // memberId uses a capital I, as in the recharge signature request.
        data.add(new BasicNameValuePair("memberId", memberId));//会员编号
        data.add(new BasicNameValuePair("subject", "充值"));//充值描述
        data.add(new BasicNameValuePair("amount", amount));//订单总金额
        data.add(new BasicNameValuePair("ip", ip));//用户的ip
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("微信支付接口 = 失败" + msg);
                httpReturnImp.HttpResult(new NetError());
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                try{
                    // The reply is parsed into a HashMap target, which fastjson fills with the
                    // reply's fields.
                    Map map = JSON.parseObject(result,HashMap.class);
                    httpReturnImp.HttpResult(map);
                }catch (Exception e){
                    e.printStackTrace();
                    httpReturnImp.HttpResult(new NetError());
                    LogUtils.e("getweixinpaySign解析出错了");
                }
            }
        });
    }

    /**
     * 发布预约悬赏
     * @param memberid 用户id
     * @param hospital 医院名字
     * @param department 科室名字
     * @param doctorname 医生名字
     * @param doctorposition 职位
     * @param seetime 时间
     * @param money 悬赏的金额
     * @param orderid
     * @param getkey
     * @param mHttpReturnImp
     */
    public static void sendAppointReward(String memberid,
            String hospital,
            String department,
            String doctorname,
            String doctorposition,
            String seetime,
            String money,
            String orderid,
            String getkey,
                                        final HttpReturnImp mHttpReturnImp){
        String url = HttpConfig.docBaseUrl + "/registrationAdd";
        LogUtils.e("url = "+url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Each of the nine values is wrapped with ""+x, so a null argument is posted as the text
        // null.
        list.add(new BasicNameValuePair("memberid",""+memberid));
        list.add(new BasicNameValuePair("hospital",""+hospital));
        list.add(new BasicNameValuePair("department",""+department));
        list.add(new BasicNameValuePair("doctorname",""+doctorname));
        list.add(new BasicNameValuePair("doctorposition", "" + doctorposition));
        list.add(new BasicNameValuePair("seetime", "" + seetime));
        list.add(new BasicNameValuePair("money", "" + money));
        list.add(new BasicNameValuePair("orderid", "" + orderid));
        list.add(new BasicNameValuePair("getkey", "" + getkey));
        // The path registrationAdd has no .do suffix, unlike the other endpoints built in this
        // class.
        HttpManager.getMethodPOST(url, list, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("预约结果 = " + msg);
                mHttpReturnImp.HttpResult(new NetError());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.e("预约成功结果  = " + result);
                try{
                    Result map = JSON.parseObject(result,Result.class);
                    mHttpReturnImp.HttpResult(map);
                    // The parsed Result is logged after the receiver has been called. A receiver
                    // that throws skips this log and triggers the NetError call in the catch.
                    LogUtils.e("预约成功的数据  =" + map);
                }catch (Exception e){
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }
}
