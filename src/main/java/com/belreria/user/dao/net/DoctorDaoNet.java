/*
 * Wraps the doctor-related server endpoints: every method builds a URL from HttpConfig.userBaseUrl
 * plus an endpoint name and sends the request through HttpManager. Requests go either as a GET
 * with query parameters concatenated into the URL, or as a POST whose form body is a list of
 * name/value pairs. In each anonymous RequestCallBack, the response string is parsed with fastjson
 * into a List<Map>, a Map or a Result and handed to HttpReturnImp.HttpResult. A network failure or
 * any parse exception hands over a new NetError instead, so the receiver must tell the outcomes
 * apart by the type of the object it gets. The class keeps no state, so the methods are
 * independent and may be called in any order.
 */
package com.belreria.user.dao.net;

import com.alibaba.fastjson.JSON;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.util.CommonUtils;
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

public class DoctorDaoNet {
    /**
     * 搜索医生
     *
     * @param page
     * @param department  科室id   -1 为全部
     * @param grade       医院等级id   -1 为全部
     * @param specialty   专长id   -1 为全部
     * @param mHttpReturnImp
     */
    public static void srarchDoctor(int page, int department, int grade, int specialty, final HttpReturnImp
            mHttpReturnImp) {

        // Unlike the GET methods below, the search criteria travel in the POST form body rather
        // than in the query string.
        String url = HttpConfig.userBaseUrl + "findconsultdoctorlist.do";
        List<NameValuePair> data = new ArrayList<>();
        NameValuePair pageParam = new BasicNameValuePair("page", String.valueOf(page));
        LogUtils.e("搜索医生列表========= department =" + department
                + " grade = " + grade + " specialty=" + specialty + " page = " + page);
        // Only the exact value -1 is turned into an empty string. Any other value, negative ones
        // included, is sent as its decimal text. For example, department=3, grade=-1, specialty=-1
        // sends department "3", grade "" and specialty "".
        NameValuePair departmentParam;
        if (department != -1) {
            departmentParam = new BasicNameValuePair("department", String.valueOf(department));
        } else {
            departmentParam = new BasicNameValuePair("department", "");
        }
        NameValuePair specialtyParam;
        if (specialty != -1) {
            specialtyParam = new BasicNameValuePair("specialty", String.valueOf(specialty));
        } else {
            specialtyParam = new BasicNameValuePair("specialty", "");
        }
        NameValuePair gradeParam;
        if (grade != -1) {
            gradeParam = new BasicNameValuePair("grade", String.valueOf(grade));
        } else {
            gradeParam = new BasicNameValuePair("grade", "");
        }

        // Pairs are appended in the order page, department, specialty, grade, so page=1 with the
        // example above yields page=1&department=3&specialty=&grade= in the form body.
        data.add(pageParam);
        data.add(departmentParam);
        data.add(specialtyParam);
        data.add(gradeParam);

        // Exactly one of the two callbacks runs per request, and each one reports exactly one
        // object to mHttpReturnImp.
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The failure text arg1 is only logged. The caller receives a bare NetError with
                // no detail about the cause.
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("srarchDoctor 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                try {
                    // The body must be a JSON array. Any exception while parsing is caught, so a
                    // malformed reply reaches the caller as the same NetError as a network
                    // failure.
                    List<Map> data = JSON.parseArray(arg0.result, Map.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("srarchDoctor解析出错");
                }
            }

        });

    }

    /**
     * 搜索医生
     *
     * @param page
     * @param department  科室id   -1 为全部
     * @param grade       医院等级id   -1 为全部
     * @param specialty   专长id
     * @param keyword     关键字
     * @param mHttpReturnImp
     */
    public static void searchDoctorByKeyword(int page, int department, int grade, String specialty, String keyword, final HttpReturnImp
            mHttpReturnImp) {

        String url = HttpConfig.userBaseUrl + "findconsultdoctorlist.do";
        List<NameValuePair> data = new ArrayList<>();
        NameValuePair pageParam = new BasicNameValuePair("page", String.valueOf(page));
        LogUtils.e("搜索医生列表========= department =" + department
                + " grade = " + grade + " specialty=" + specialty + " page = " + page);
        NameValuePair departmentParam;
        if (department != -1) {
            departmentParam = new BasicNameValuePair("department", String.valueOf(department));
        } else {
            departmentParam = new BasicNameValuePair("department", "");
        }
        // Specialty arrives here as a String and is forwarded unchanged, with no -1 sentinel
        // check, unlike department and grade.
        NameValuePair specialtyParam = new BasicNameValuePair("specialty", specialty);

        NameValuePair gradeParam;
        if (grade != -1) {
            gradeParam = new BasicNameValuePair("grade", String.valueOf(grade));
        } else {
            gradeParam = new BasicNameValuePair("grade", "");
        }

        NameValuePair nameParam;
        // When CommonUtils.isTextEmpty reports the keyword as empty, an explicit empty string is
        // sent as name. Otherwise the keyword is sent verbatim.
        if (CommonUtils.isTextEmpty(keyword)) {
            nameParam = new BasicNameValuePair("name", "");
        } else {
            nameParam = new BasicNameValuePair("name", keyword);
        }


        // The request carries five pairs: the four from srarchDoctor plus name.
        data.add(pageParam);
        data.add(departmentParam);
        data.add(specialtyParam);
        data.add(gradeParam);
        data.add(nameParam);

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("srarchDoctor 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                // The whole response body is logged before parsing, so it appears in the log even
                // when parsing then fails.
                LogUtils.e("srarchDoctor 成功 = " + arg0.result);
                try {
                    List<Map> data = JSON.parseArray(arg0.result, Map.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("srarchDoctor解析出错");
                }
            }
        });


    }

    /**
     * 获取医生详情
     *
     * @param doctorId
     * @param mHttpReturnImp
     */
    public static void getDoctorDetails(int doctorId, HttpReturnImp mHttpReturnImp) {
        // Converts the numeric id to text and delegates. For example, 42 becomes "42" and requests
        // consultdoctor.do?memberid=42.
        getDoctorDetails(String.valueOf(doctorId), mHttpReturnImp);
    }

    public static void getDoctorDetails(final String doctorId, final HttpReturnImp mHttpReturnImp) {
        // The id is appended as the memberid query parameter exactly as given, and the request is
        // a plain GET with no body.
        String url = HttpConfig.userBaseUrl + "consultdoctor.do?memberid=" + doctorId;
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("getDoctorDetails = " + result);
                try {
                    // Expects a single JSON object rather than an array and delivers it as a
                    // HashMap. An array or malformed body raises an exception and becomes a
                    // NetError.
                    Map map = JSON.parseObject(result, HashMap.class);
                    mHttpReturnImp.HttpResult(map);
                } catch (Exception e) {
                    // Besides reporting NetError, this path prints the stack trace, which the
                    // POST-based methods above do not do.
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("getDoctorDetails解析出错了");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
            }
        });
    }

    /**
     * 获取行医专长
     *
     * @param mHttpReturnImp
     */
    public static void getDoctorSpecialty(final HttpReturnImp mHttpReturnImp) {
        // The URL ends in a bare "?" with no parameters, so the request asks for the full list.
        String url = HttpConfig.userBaseUrl + "specialtylist.do?";
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("getDoctorSpecialty = " + result);
                try {
                    // The reply is expected to be a JSON array of objects, delivered as a
                    // List<Map> without further processing.
                    List<Map> list = JSON.parseArray(result, Map.class);
                    mHttpReturnImp.HttpResult(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("getDoctorDetails解析出错了");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
            }
        });
    }

    /**
     * 获取职称
     *
     * @param mHttpReturnImp
     */
    public static void getGrade(final HttpReturnImp mHttpReturnImp) {
        // Sends a GET to specialtylist.do with no parameters and, like the method above, parses
        // the reply as an array of maps.
        String url = HttpConfig.userBaseUrl + "specialtylist.do?";
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("getDoctorSpecialty = " + result);
                try {
                    // Any parse exception takes the catch branch, which prints the trace and
                    // reports NetError.
                    List<Map> list = JSON.parseArray(result, Map.class);
                    mHttpReturnImp.HttpResult(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("getDoctorDetails解析出错了");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
            }
        });
    }

    /**
     * 从服务器获取科室字典
     *
     * @param mHttpReturnImp
     */
    public static void getDepartmentList(final HttpReturnImp mHttpReturnImp) {
        // The URL has no parameters, so the whole department list is requested in one call.
        String url = HttpConfig.userBaseUrl + "departmentlist.do?";
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("getDepartmentList科室数据 成功= " + result);
                try {
                    // Each array element becomes one Map in the delivered list, in the order the
                    // server sent them.
                    List<Map> list = JSON.parseArray(result, Map.class);
                    mHttpReturnImp.HttpResult(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("getDepartmentList科室数据 解析出错了");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("getDepartmentList科室数据失败= " + arg1);
            }
        });
    }

    /**
     * 获取医生热门数据
     *
     * @param mHttpReturnImp
     */
    public static void getTopDoctorList(final HttpReturnImp mHttpReturnImp) {
        // No parameters are sent, so every caller receives the same list for the same server
        // state.
        String url = HttpConfig.userBaseUrl + "doctortop.do";
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("获取热门医生数据成功= " + result);
                try {
                    // A body that is not a JSON array throws here and is reported as NetError.
                    List<Map> list = JSON.parseArray(result, Map.class);
                    mHttpReturnImp.HttpResult(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("热门医生数据解析出错了");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("获取热门医生数据失败= " + arg1);
            }
        });
    }

    /**
     * 获取医生评价列表
     *
     * @param doctorId
     * @param page
     * @param mHttpReturnImp
     */
    public static void getDoctorCommentlList(String doctorId, int page, final HttpReturnImp mHttpReturnImp) {
        // Both values are concatenated straight into the query. For example, doctorId "15" with
        // page 2 requests doctorcommentlist.do?memberid=15&page=2.
        String url = HttpConfig.userBaseUrl + "doctorcommentlist.do?memberid=" + doctorId + "&page=" + page;
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("获取医生评价列表数据 成功= " + result);
                try {
                    // One page of the list is delivered per call, so the caller passes a new page
                    // number for each further page.
                    List<Map> list = JSON.parseArray(result, Map.class);
                    mHttpReturnImp.HttpResult(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("获取医生评价列表数据  解析出错了");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("获取医生评价列表数据 失败= " + arg1);
            }
        });
    }


    /**
     * 评价医生
     *
     * @param memberid
     * @param doctorid
     * @param typeid
     * @param consultid
     * @param commenttype
     * @param content
     * @param mHttpReturnImp
     */
    public static void recommendDoctor(String memberid, String doctorid,
                                       int typeid, String consultid, int commenttype, String content, final HttpReturnImp mHttpReturnImp) {
        // The submission is a POST with six form fields: memberid, typeid, content, doctorid,
        // consultid and commenttype.
        String url = HttpConfig.userBaseUrl + "doctorcomment.do";
        List<NameValuePair> data = new ArrayList<>();
        // String.valueOf on a String argument resolves to valueOf(Object), so a null memberid,
        // content, doctorid or consultid is sent as the four-letter text "null" rather than as an
        // empty value.
        NameValuePair memberidParam = new BasicNameValuePair("memberid", String.valueOf(memberid));
        NameValuePair typeidParam = new BasicNameValuePair("typeid", String.valueOf(typeid));
        NameValuePair contentParam = new BasicNameValuePair("content", String.valueOf(content));
        NameValuePair doctoridParam = new BasicNameValuePair("doctorid", String.valueOf(doctorid));
        NameValuePair consultidParam = new BasicNameValuePair("consultid", String.valueOf(consultid));
        NameValuePair commenttypeParam = new BasicNameValuePair("commenttype", String.valueOf(commenttype));

        data.add(memberidParam);
        data.add(typeidParam);
        data.add(contentParam);
        data.add(doctoridParam);
        data.add(consultidParam);
        data.add(commenttypeParam);

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.e("评价结果 成功 = " + arg0.result);
                try {
                    // The reply is parsed into a single Result object rather than a list. A body
                    // that cannot bind to Result becomes NetError.
                    Result data = JSON.parseObject(arg0.result, Result.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("评价结果 解析出错");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("评价结果 失败 = " + arg1);
            }
        });
    }

    /**
     * Sends a GET to doctorcomment.do with memberid and page in the query string and expects a
     * single object reply.
     */
    public static void getDoctorList(int memberid, int page, final HttpReturnImp mHttpReturnImp) {

        String url = HttpConfig.userBaseUrl + "doctorcomment.do?memberid=" + memberid + "&page=" + page;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("srarchDoctor 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("srarchDoctor 成功 = " + arg0.result);
                try {
                    // The parsed Result is delivered as is; a parse exception delivers NetError
                    // instead.
                    Result data = JSON.parseObject(arg0.result, Result.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("srarchDoctor解析出错");
                }
            }

        });
    }

    public static void getPrivateList(String memberid, int page, final HttpReturnImp mHttpReturnImp) {

        // Sends memberid and page as query parameters; memberid is a String here and is
        // concatenated unchanged.
        String url = HttpConfig.userBaseUrl + "consultdoctorlist.do?memberid=" + memberid + "&page=" + page;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("srarchDoctor 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("srarchDoctor 成功 = " + arg0.result);
                try {
                    // The reply must be a JSON array; each element is delivered as one Map.
                    List<Map> data = JSON.parseArray(arg0.result, Map.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("srarchDoctor解析出错");
                }
            }

        });
    }

    /**
     * 我关注的医生
     *
     * @param memberid
     * @param page
     * @param mHttpReturnImp
     */
    public static void getFoucesDoctorList(String memberid, int page, final HttpReturnImp mHttpReturnImp) {

        // Both parameters go into the query string. For example, memberid "8" with page 1 requests
        // myattentiondoctorlist.do?memberid=8&page=1.
        String url = HttpConfig.userBaseUrl + "myattentiondoctorlist.do?memberid=" + memberid + "&page=" + page;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("我关注的医生 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("我关注的医生 成功 = " + arg0.result);
                try {
                    // Parsing and delivery match the other list endpoints: a List<Map> on success,
                    // NetError on any exception.
                    List<Map> data = JSON.parseArray(arg0.result, Map.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("我关注的医生解析出错");
                }
            }

        });
    }


    /**
     * 关注扫一扫获取的数据
     *
     * @param memberid
     * @param invite
     * @param mHttpReturnImp
     */
    public static void fouseDoctor(String memberid, String invite, final HttpReturnImp mHttpReturnImp) {
        // This overload identifies the doctor by the invite text rather than by a numeric id. The
        // text is appended to the query unchanged.
        String url = HttpConfig.userBaseUrl + "addattentiondoctorByInvite.do?memberid=" + memberid + "&invite=" + invite;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("srarchDoctor 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("srarchDoctor 成功 = " + arg0.result);
                try {
                    // The reply is bound to a Result, so the caller reads the outcome from that
                    // object rather than from a list.
                    Result data = JSON.parseObject(arg0.result, Result.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("srarchDoctor解析出错");
                }
            }

        });

    }

    /**
     * 加关注
     *
     * @param memberid       当前用户ID
     * @param doctorid       需要关注的医生id
     * @param mHttpReturnImp
     */
    public static void fouseDoctor(String memberid, int doctorid, final HttpReturnImp mHttpReturnImp) {
        // The numeric doctor id is concatenated as decimal text. For example, 12 becomes
        // doctorid=12 after the memberid parameter.
        String url = HttpConfig.userBaseUrl + "addattentiondoctor.do?memberid=" + memberid + "&doctorid=" + doctorid;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("srarchDoctor 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("srarchDoctor 成功 = " + arg0.result);
                try {
                    // A reply that cannot bind to Result is reported as NetError, the same as a
                    // network failure.
                    Result data = JSON.parseObject(arg0.result, Result.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("srarchDoctor解析出错");
                }
            }

        });
    }

    /**
     * 取消关注
     *
     * @param memberid       当前用户ID
     * @param doctorid       需要取消关注的医生id
     * @param mHttpReturnImp
     */
    public static void cancelDoctor(String memberid, String doctorid, final HttpReturnImp mHttpReturnImp) {
        // Both ids are Strings here and are appended to the query without conversion.
        String url = HttpConfig.userBaseUrl + "cancelattentiondoctor.do?memberid=" + memberid + "&doctorid=" + doctorid;
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("srarchDoctor 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("srarchDoctor 成功 = " + arg0.result);
                try {
                    // The server's answer is delivered as a Result object for the caller to
                    // inspect.
                    Result data = JSON.parseObject(arg0.result, Result.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("srarchDoctor解析出错");
                }
            }

        });
    }


    /**
     * 获取对应医生是否关注
     *
     * @param memberid
     * @param doctorid
     * @param mHttpReturnImp
     */
    public static void getIsFoucse(String memberid, String doctorid, final HttpReturnImp mHttpReturnImp) {
        // The full URL, including both ids, is logged before the request is sent.
        String url = HttpConfig.userBaseUrl + "followdoctor.do?memberid=" + memberid + "&doctorid=" + doctorid;
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("getIsFoucse 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("getIsFoucse 成功 = " + arg0.result);
                try {
                    // The reply is parsed as one JSON object into a Map, which the caller inspects
                    // for the follow state.
                    Map data = JSON.parseObject(arg0.result, Map.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("getIsFoucse解析出错");
                }
            }

        });
    }

    /**
     * 打电话，记录电话结果数据
     *
     * @param memberid
     * @param fromPhone
     * @param consultId
     * @param orderId        -1 时不传订单号
     * @param phonetime
     * @param mHttpReturnImp
     */
    public static void callPhone(int memberid, String fromPhone, String consultId, int orderId, String phonetime, HttpReturnImp mHttpReturnImp) {
        // Converts the int member id with String.valueOf and delegates, so both overloads send
        // identical requests. For example, 7 becomes "7".
        callPhone(String.valueOf(memberid), fromPhone, consultId, orderId, phonetime, mHttpReturnImp);
    }

    public static void callPhone(String memberid, String fromPhone, String consultId, int orderId, String phonetime, final HttpReturnImp mHttpReturnImp) {
        String url = HttpConfig.userBaseUrl + "calldoctor.do";
        List<NameValuePair> data = new ArrayList<>();
        // fromPhone is stored as given, while memberid, phonetime and consultId go through "" +
        // concatenation, which turns a null into the text "null".
        NameValuePair fromPhoneParam = new BasicNameValuePair("fromPhone", fromPhone);
        NameValuePair memberidParam = new BasicNameValuePair("memberid", "" + memberid);
        NameValuePair phonetimeParam = new BasicNameValuePair("phonetime", "" + phonetime);
        NameValuePair orderidParam;
        // Only -1 means no order; it is sent as an empty orderid. Any other value, for example 57,
        // is sent as "57".
        if (orderId == -1) {
            orderidParam = new BasicNameValuePair("orderid", "");
        } else {
            orderidParam = new BasicNameValuePair("orderid", "" + orderId);
        }

        NameValuePair consultidParam = new BasicNameValuePair("consultid", "" + consultId);

        // The form body carries five pairs in the order fromPhone, memberid, orderid, consultid,
        // phonetime.
        data.add(fromPhoneParam);
        data.add(memberidParam);
        data.add(orderidParam);
        data.add(consultidParam);
        data.add(phonetimeParam);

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
                    // The reply is bound to a single Result object; parse errors become NetError.
                    Result data = JSON.parseObject(arg0.result, Result.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("srarchDoctor解析出错");
                }
            }

        });
    }

    /**
     * 加号列表
     *
     * @param memberid
     * @param page
     * @param mHttpReturnImp
     */
    public static void memberPlusSignList(String memberid, int page, final HttpReturnImp mHttpReturnImp) {
        // Sends a POST whose two form fields, memberid and page, are both passed as text.
        String url = HttpConfig.userBaseUrl + "memberPlusSignList.do";
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("memberid", memberid));
        data.add(new BasicNameValuePair("page", "" + page));

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("加号列表 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("加号列表成功 = " + arg0.result);
                try {
                    // Expects a JSON array and delivers it element by element as a List<Map>.
                    List<Map> data = JSON.parseArray(arg0.result, Map.class);
                    mHttpReturnImp.HttpResult(data);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("加号列表解析出错");
                }
            }

        });
    }

    /**
     * 我关注的医院列表，结果取每项的 HOSPITAL 字段解析
     *
     * @param memberid       当前用户ID
     * @param page
     * @param mHttpReturnImp
     */
    public static void getMyAddDoctor(String memberid, int page, final HttpReturnImp mHttpReturnImp) {
        // Sends a POST with memberid and page as form fields. The reply items are unwrapped below
        // before delivery.
        String url = HttpConfig.userBaseUrl + "attentionHospitalList.do";
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("memberid", "" + memberid));
        data.add(new BasicNameValuePair("page", "" + page));

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("加号列表 失败 = " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                LogUtils.e("加号列表成功 = " + arg0.result);
                try {
                    // First parses the outer array. Each element is a wrapper object and is not
                    // itself the value handed to the caller.
                    List<Map> data = JSON.parseArray(arg0.result, Map.class);
                    List<Map> result = new ArrayList<>();
                    // A null or empty outer array skips the loop, so the caller receives an empty
                    // list rather than a NetError.
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            // If any element lacks HOSPITAL, get returns null and toString throws.
                            // That exception lands in the catch, so the whole page is reported as
                            // NetError and no partial list is delivered.
                            String hospital = data.get(i).get("HOSPITAL").toString();
                            // Whether HOSPITAL arrives as a nested object or as a JSON string,
                            // toString yields JSON text that is parsed again. For example,
                            // [{"HOSPITAL":{"id":1}}] becomes a list holding the single map
                            // {id=1}.
                            Map map = JSON.parseObject(hospital, Map.class);
                            result.add(map);
                        }
                    }
                    // The delivered list holds only the unwrapped maps, in the same order and with
                    // the same count as the outer array.
                    mHttpReturnImp.HttpResult(result);
                } catch (Exception e) {
                    mHttpReturnImp.HttpResult(new NetError());
                    LogUtils.e("加号列表解析出错");
                }
            }

        });
    }
}
