/*
 * Sends coupon queries for the current session, reading the session id from GlobalState.sid at
 * each call. One method asks for a count by status, the other for a page of the list by status,
 * start number and limit.
 */
package cn.fendedex.sdk.bootstrap;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.request.ListParams;
import cn.fendedex.sdk.entity.request.StatusParams;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;

public final class RequestFactory
{
    public static SdkResponse queryCouponCount(int status)
    {
        SdkApi api = new SdkApi();
        return api.couponCount(new StatusParams(GlobalState.sid, status));
    }
    
    public static SdkResponse queryCouponList(int status, int startNum, int limit)
    {
        SdkApi api = new SdkApi();
        return api.couponList(new ListParams(GlobalState.sid, status, startNum, limit));
    }
}
