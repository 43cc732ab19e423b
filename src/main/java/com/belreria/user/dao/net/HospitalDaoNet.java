/*
 * Static helpers that fetch hospital, doctor, area and city data from the server and return it
 * through the caller's HttpReturnImp. Each method builds a URL from a base in HttpConfig, sends
 * its arguments through HttpManager either as POST form pairs or in a GET query string, and
 * handles the reply in its own anonymous RequestCallBack. On success the JSON body is parsed with
 * fastjson: most methods pass a List of Map through unchanged, the city list and detail calls map
 * fields onto Hospital, and the follow call maps onto Result. The class holds no fields, so calls
 * share no state and need no order. Callers get values of differing kinds (data, null, NetError or
 * a String), so they must check which one arrived.
 */
package com.belreria.user.dao.net;

import com.alibaba.fastjson.JSON;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.util.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//和医院主页相关的网络访问
public class HospitalDaoNet
{
    /**网络获取按城市的医院列表
      * @param city 城市
     * @param area 区域
     * @param page 当前页数
     * @param mHttpReturnImp
     */
    public static void listHospitalByCity(String city, String area,int page,
            final HttpReturnImp mHttpReturnImp)
    {
        // Posts city and page as form pairs, with page sent as its decimal text, so page 2 goes as
        // "2".
        String url = HttpConfig.userBaseUrl + "listHospitalService.do";
        LogUtils.e("url = " + url);
        List<NameValuePair> data = new ArrayList<>();
        LogUtils.e("url: =" + url);
        data.add(new BasicNameValuePair("city",city));
        data.add(new BasicNameValuePair("page", ""+page));

        // None of these methods return anything; the HttpResult call inside this callback is the
        // only way a result, or a failure, reaches the caller.
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("网络医院列表ByCity失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("网络医院列表ByCity成功=" + responseInfo.result);
                try
                {
                    // The body must be a JSON array of objects, each parsed into a Map keyed by
                    // the server's upper-case field names.
                    List<Map> mList = JSON.parseArray(responseInfo.result, Map.class);
                    List<Hospital> mHospitals = new ArrayList<>();
                    // A null or empty array gives the callback null, not an empty list, so a
                    // caller must treat null as "no hospitals".
                    if (mList != null && mList.size() > 0)
                    {
                        int size=mList.size();
                        // Hospitals are added in the server's order, one for each array element.
                        for(int i=0;i<size;i++){
                            Hospital mHospital=new Hospital();
                            // Each lookup calls toString on the value, so a record missing any of
                            // these keys throws NullPointerException and the catch below reports
                            // null for the whole page. For example, three records where the third
                            // lacks PHONE yield null, not two hospitals.
                            mHospital.setAddress(mList.get(i).get("ADDRESS").toString());
                            mHospital.setName(mList.get(i).get("MEMBERNAME").toString());
                            // Every hospital gets this same fixed text; it is not read from the
                            // response.
                            mHospital.setNumLineDoctor("有10位在线医生");
                            mHospital.setPhone(mList.get(i).get("PHONE").toString());
                            mHospital.setPhotoUrl(mList.get(i).get("PHOTOURL").toString());
                            mHospital.setIntroduce(mList.get(i).get("INTRO").toString());
                            mHospital.setId(mList.get(i).get("MEMBERID").toString());
                            mHospital.setTraffic(mList.get(i).get("TRAFFIC").toString());
                            mHospitals.add(mHospital);
                        }
                        mHttpReturnImp.HttpResult(mHospitals);
                    }
                    else
                    {
                            mHttpReturnImp.HttpResult(null);
                    }

                }
                catch (Exception e)
                {
                    // Parse and mapping failures come out as null, the same as an empty result, so
                    // here only a network failure yields a NetError.
                    mHttpReturnImp.HttpResult(null);
                    LogUtils.e("网络医院列表ByCity解析失败");
                }
            }
        });
    }
    /**网络获取按区域列表
     * @param areaId 区域id
     * @param page 当前页数
     * @param mHttpReturnImp
     */
    public static void listHospitalByArea(String areaId,int page,
                                          final HttpReturnImp mHttpReturnImp)
    {
        // Posts to the same endpoint as the city list but sends the area id in place of the city,
        // and hands back the parsed rows as raw Maps without mapping them to Hospital.
        String url = HttpConfig.userBaseUrl + "listHospitalService.do";
        LogUtils.e("url = " + url);
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("area",areaId));
        data.add(new BasicNameValuePair("page", ""+page));

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                // A network failure delivers a NetError, as a parse failure below does.
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("网络医院列表ByArea失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("网络医院列表ByArea成功=" + responseInfo.result);
                try
                {
                    List<Map> mResult = JSON.parseArray(responseInfo.result, Map.class);
                    mHttpReturnImp.HttpResult(mResult);
                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }


    /**网络获取按科室获取的医生列表
     * @param departmentId 科室id
     * @param page 当前页数
     * @param mHttpReturnImp
     */
    public static void listDoctorByDepartment(String departmentId,int page,
                                          final HttpReturnImp mHttpReturnImp)
    {
        String url = HttpConfig.userBaseUrl + "listHospitalService.do";
        LogUtils.e("url = " + url);
        List<NameValuePair> data = new ArrayList<>();
        // Only departmentId and page are posted, and on success the parsed List of Map is passed
        // on as it is.
        data.add(new BasicNameValuePair("departmentId",departmentId));
        data.add(new BasicNameValuePair("page", ""+page));

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                // Here a network failure hands the callback the error message String rather than a
                // NetError, so a caller of this method must check for a String as well.
                mHttpReturnImp.HttpResult(msg);
                LogUtils.e("医生列表ByDepartment失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("医生列表ByDepartment=" + responseInfo.result);
                try
                {
                    List<Map> mResult = JSON.parseArray(responseInfo.result, Map.class);
                    mHttpReturnImp.HttpResult(mResult);
                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }
    /**网络获取医院的在线医生列表
     * @param hospitalid 医院id
     * @param page 当前页数
     * @param mHttpReturnImp
     */
    public static void inlineDoctorList(String hospitalid,int page,
                                          final HttpReturnImp mHttpReturnImp)
    {
        // Posts hospitalid and page. Success gives the parsed List of Map, and a network or parse
        // failure gives a NetError.
        String url = HttpConfig.userBaseUrl + "inlineDoctorList.do";
        LogUtils.e("url = " + url);
        List<NameValuePair> data = new ArrayList<>();
        LogUtils.e("url: =" + url);
        data.add(new BasicNameValuePair("hospitalid",hospitalid));
        data.add(new BasicNameValuePair("page", ""+page));

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("网络医院列表ByArea失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("网络医院列表ByArea成功=" + responseInfo.result);
                try
                {
                    List<Map> mResult = JSON.parseArray(responseInfo.result, Map.class);
                    mHttpReturnImp.HttpResult(mResult);
                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    //网络获取医院可挂号的医生列表
    public static void inlineDoctorListWithPlusNumber(String hospitalid,int page,
                                        final HttpReturnImp mHttpReturnImp)
    {
        // Same shape as inlineDoctorList but posts to its own endpoint: success gives a List of
        // Map and any failure gives a NetError.
        String url = HttpConfig.userBaseUrl + "inlineDoctorListWithPlusNumber.do";
        LogUtils.e("url = " + url);
        List<NameValuePair> data = new ArrayList<>();
        LogUtils.e("url: =" + url);
        data.add(new BasicNameValuePair("hospitalid",hospitalid));
        data.add(new BasicNameValuePair("page", ""+page));

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("可挂号医生列表失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("可挂号医生列表成功=" + responseInfo.result);
                try
                {
                    List<Map> mResult = JSON.parseArray(responseInfo.result, Map.class);
                    mHttpReturnImp.HttpResult(mResult);
                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**网络获取医院详情
     * @param hospitalid 医院id
     * @param mHttpReturnImp
     */
    public static void hospitalDetails(String hospitalid,
            final HttpReturnImp mHttpReturnImp)
    {
        // The id is appended to the query string exactly as given and sent by GET, so a null id
        // becomes the text "null".
        String url = HttpConfig.userBaseUrl + "hospitalDetails.do?hospitalid="+hospitalid;
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("网络医院详情失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("网络医院详情成功=" + responseInfo.result);
                try
                {
                    // The body must be a single JSON object, not an array. It reads the same seven
                    // upper-case keys as the city list, and a missing key throws inside the try,
                    // so the caller gets a NetError and never a partly filled Hospital.
                    Map mResult = JSON.parseObject(responseInfo.result, Map.class);
                    Hospital mHospital=new Hospital();
                    mHospital.setAddress(mResult.get("ADDRESS").toString());
                    mHospital.setName(mResult.get("MEMBERNAME").toString());
                    mHospital.setNumLineDoctor("有10位在线医生");
                    mHospital.setPhone(mResult.get("PHONE").toString());
                    mHospital.setPhotoUrl(mResult.get("PHOTOURL").toString());
                    mHospital.setIntroduce(mResult.get("INTRO").toString());
                    mHospital.setId(mResult.get("MEMBERID").toString());
                    mHospital.setTraffic(mResult.get("TRAFFIC").toString());
                    mHttpReturnImp.HttpResult(mHospital);
                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**网络获取可以挂号的医院列表
     * @param city 城市名
     * @param page
     * @param mHttpReturnImp
     */
    public static void getHangNumHosspitalList(String city,int page,
            final HttpReturnImp mHttpReturnImp)
    {
        // Posts city and page to inlineDoctorList.do, the endpoint inlineDoctorList also uses, but
        // with a city instead of a hospital id; the rows come back as a raw List of Map.
        String url = HttpConfig.userBaseUrl + "inlineDoctorList.do";
        LogUtils.e("url = " + url);
        List<NameValuePair> data = new ArrayList<>();
        LogUtils.e("url: =" + url);
        data.add(new BasicNameValuePair("city",city));
        data.add(new BasicNameValuePair("page", ""+page));

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("挂号医院列表ByCity失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("挂号医院列表ByCity成功=" + responseInfo.result);
                try
                {
                    List<Map> mResult = JSON.parseArray(responseInfo.result, Map.class);
                    mHttpReturnImp.HttpResult(mResult);

                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

    /**网络获取城市的区域列表
     * @param cityName 城市名
     * @param mHttpReturnImp
     */
    public static void getAreaListByCity(String cityName,
                                                final HttpReturnImp mHttpReturnImp)
    {
        String url = HttpConfig.userBaseUrl + "areaListByCity.do";
        List<NameValuePair> data = new ArrayList<>();
        // String concatenation turns a null cityName into the text "null" instead of leaving the
        // pair out.
        data.add(new BasicNameValuePair("cityName",""+cityName));

        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("挂号医院列表ByCity失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("挂号医院列表ByCity成功=" + responseInfo.result);
                try
                {
                    List<Map> mResult = JSON.parseArray(responseInfo.result, Map.class);
                    mHttpReturnImp.HttpResult(mResult);
                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }


    /**关注医院
     * @param hospitalid 医院id
     * @param memberid 用户id
     * @param mHttpReturnImp
     */
    public static void addHospital(String hospitalid,String memberid,
            final HttpReturnImp mHttpReturnImp)
    {
        // Both ids go into the GET query string, memberid first and hospitalid second, exactly as
        // given.
        String url = HttpConfig.userBaseUrl + "attentionHospital.do?memberid="+memberid+"&hospitalid="+hospitalid;
        HttpManager.getMethodGET(url, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("挂号医院列表ByCity失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("挂号医院列表ByCity成功=" + responseInfo.result);
                try
                {
                    // fastjson fills Result from the matching JSON keys, and callers read the
                    // outcome of the follow request from that object.
                    Result mResult = JSON.parseObject(responseInfo.result, Result.class);
                    mHttpReturnImp.HttpResult(mResult);
                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }
    /**网络获取省的城市列表
     * @param provinceId 省id
     * @param mHttpReturnImp
     */
    public static void getCityList(String provinceId,
                                          final HttpReturnImp mHttpReturnImp)
    {
        // Unlike the other calls this one uses docBaseUrl rather than userBaseUrl and sends the
        // province id as a GET query parameter.
        String url = HttpConfig.docBaseUrl + "/citylist.do?provanceid=" + provinceId;
        LogUtils.e("url = " + url);
        HttpManager.getMethodGET(url, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                mHttpReturnImp.HttpResult(new NetError());
                LogUtils.e("城市列表失败" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                LogUtils.e("城市列表成功=" + responseInfo.result);
                try
                {
                    List<Map> mResult = JSON.parseArray(responseInfo.result, Map.class);
                    mHttpReturnImp.HttpResult(mResult);
                }
                catch (Exception e)
                {
                    mHttpReturnImp.HttpResult(new NetError());
                }
            }
        });
    }

}
