/*
 * Handles calls that a WebView page's JavaScript makes into native code. Every handler takes a
 * JSON argument object and replies with an envelope of success, code, msg and data. When the
 * argument has "callbackId", the handler pushes the envelope to the page, either through
 * JsBridgeDispatcher or through a per-call thread class, and returns "". Otherwise it returns the
 * envelope as a string. Handlers read and write shared static state in GlobalState and SdkPrefs,
 * and toResultJson turns every server SdkResponse into the same envelope shape.
 */
package cn.fendedex.sdk.bridge;

import android.app.Activity;
import android.webkit.WebView;

import cn.fendedex.sdk.FendedexSDK;
import cn.fendedex.sdk.SDKOrientation;
import cn.fendedex.sdk.SDKStatusCode;
import cn.fendedex.sdk.bootstrap.LoginManager;
import cn.fendedex.sdk.bootstrap.PaymentHelper;
import cn.fendedex.sdk.bootstrap.RequestFactory;
import cn.fendedex.sdk.bootstrap.ServerRedirectLoader;
import cn.fendedex.sdk.config.ActivityStack;
import cn.fendedex.sdk.config.CallbackDispatcher;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.entity.GameParams;
import cn.fendedex.sdk.entity.ClientInfo;
import cn.fendedex.sdk.entity.vo.LoginHistoryItem;
import cn.fendedex.sdk.entity.vo.OrderInfo;
import cn.fendedex.sdk.entity.vo.PaymentInfo;
import cn.fendedex.sdk.entity.vo.PaywayInfo;
import cn.fendedex.sdk.http.SdkResponse;
import cn.fendedex.sdk.util.AppDownloader;
import cn.fendedex.sdk.util.PackageUtil;
import cn.fendedex.sdk.util.SdkPrefs;
import cn.fendedex.sdk.ui.WebLauncher;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏JS调用Android JAVA方法
 *
 */
public class FendedexClientJSBridge {

    /**
     * 测试方法
     * @param jsonObject
     *            {"callbackId": 123}
     */
    public static void hello(WebView webView, JSONObject jsonObject) {
        try {
            // The method returns void, so with no callback id there is nowhere to send the reply
            // and the call does nothing.
            if(!jsonObject.has("callbackId")){
                return;
            }
            // The reply is a plain string sent through sendStringCallback, not a JSON envelope
            // like the other handlers use.
            JsBridgeDispatcher.sendStringCallback(webView,
                    jsonObject.getString("callbackId"), "Hello FendedexSDK");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出简易提示语
     *
     * @param jsonObject
     *            {"msg":"msgcontent"}
     */
    public static void showMessage(WebView webView, JSONObject jsonObject) {
        try {
            // getString throws JSONException when "msg" is absent, so a missing key ends in the
            // catch; the null test mainly guards a null argument object.
            if (jsonObject == null || jsonObject.getString("msg") == null) {
                return;
            }
            SdkHelper.showToast(jsonObject.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出SDK界面.
     */
    public static void exitUI(WebView webView, JSONObject jsonObject) {
    	// Finishes whatever activity ActivityStack reports as current; when there is none, the
    	// call does nothing.
    	Activity currentActivity=ActivityStack.current();
    	 if(currentActivity!=null){
    		 currentActivity.finish();
    	 }
    }

    /**
     * 重启SDK.
     */
    public static void restartSDK(WebView webView, JSONObject jsonObject) {
        // Both arguments are ignored; all the work is left to SdkHelper.showRestartDialog.
        SdkHelper.showRestartDialog();
    }

    /**
     * 获取SDK配置信息.
     */
    public static String getConfig(WebView webView, JSONObject jsonObject) {
        // Builds data from four sections: "sdk" (si, version constant, orientation), "game"
        // (GlobalState.gameParams), "client" (device info) and "ext" (optional account pages).
        String si = SdkPrefs.getSi();
        String ver = FendedexSDK.SDK_VERSION;
        SDKOrientation orientation = SdkPrefs.getOrientation();
        GameParams gameParams = GlobalState.gameParams;
        ClientInfo clientInfo = new ClientInfo();
        // A new ClientInfo is filled on each call before its toJson supplies the "client" section.
        clientInfo.collectDeviceInfo();
        JSONObject resultJo = new JSONObject();
        JSONObject sdkJo = new JSONObject();
        try {
            sdkJo.put("si", si);
            sdkJo.put("ver", ver);
            // Orientation is sent as the enum ordinal, so the page receives an int that depends on
            // declaration order; reordering SDKOrientation constants changes what the page sees.
            sdkJo.put("orientation", orientation.ordinal());
            resultJo.put("sdk", sdkJo);
            JSONObject gameJo = gameParams.toJson();
            resultJo.put("game", gameJo);
            JSONObject clientJo = clientInfo.toJson();
            resultJo.put("client", clientJo);

            // Each ext entry pairs an enable flag from GlobalState with a serverUrlId. The page
            // can pass that id back to getServerUrl, which answers "forgetpwd" locally and
            // resolves the others through ServerRedirectLoader.
            JSONObject extObjectjo = new JSONObject();

            JSONObject forgetpwdJO = new JSONObject();
            forgetpwdJO.put("enable",GlobalState.forgetPwdEnabled);
            forgetpwdJO.put("serverUrlId", "forgetpwd");

            extObjectjo.put("forgetpwd",forgetpwdJO);

            JSONObject updatepwdJO = new JSONObject();
            updatepwdJO.put("enable",GlobalState.updatePwdEnabled);
            updatepwdJO.put("serverUrlId", "updatepwd");

            extObjectjo.put("updatepwd",updatepwdJO);

            JSONObject updatemobiJO = new JSONObject();
            updatemobiJO.put("enable",GlobalState.bindMobileEnabled);
            updatemobiJO.put("serverUrlId", "updatemobi");

            extObjectjo.put("updatemobi",updatemobiJO);

            resultJo.put("ext", extObjectjo);

            JSONObject responseJson = new JSONObject();
            responseJson.put("success",true);
            responseJson.put("code",0);
            responseJson.put("msg","");
            responseJson.put("data",resultJo);
            // With a callback id the envelope goes to the page and "" is returned; without one the
            // caller gets the same envelope as a string.
            if (jsonObject.has("callbackId")) {
                JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"), responseJson);
                return "";
            }

            return responseJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取支付配置信息.
     */
    public static String getPayConfig(WebView webView, JSONObject jsonObject) {

        // Each PaywayInfo in GlobalState.payways becomes an object with gameId, paywayId,
        // paywayName and sequence, kept in list order; an empty list yields "pay": [].
        JSONArray availPayArray = new JSONArray();
        List<PaywayInfo> payways = GlobalState.payways;
        try {
            for (PaywayInfo paywayBean : payways) {
                JSONObject availPay = new JSONObject();
                availPay.put("gameId", paywayBean.getGameId());
                availPay.put("paywayId", paywayBean.getPaywayId());
                availPay.put("paywayName", paywayBean.getPaywayName());
                availPay.put("sequence", paywayBean.getSequence());
                availPayArray.put(availPay);
            }

            JSONObject payObject = new JSONObject();
            payObject.put("pay",availPayArray);

            JSONObject responseJson = new JSONObject();
            responseJson.put("success",true);
            responseJson.put("code",0);
            responseJson.put("msg","");
            responseJson.put("data", payObject);

            if (jsonObject.has("callbackId")) {
                JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"), responseJson);
                return "";
            }

            return responseJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Time in milliseconds of the last register call that passed the throttle. Zero means none
     * yet. In this class it is assigned only after a synchronous quickRegister.
     */
    static long lastRegisterTime;

    /**
     * 用户注册.
     *
     * {"account":"account","password":"password","callbackId":"callback"}
     */
    public static String register(WebView webView, JSONObject jsonObject) {

        JSONObject resultJsonObject = null;
        try {
            // 两次注册间隔不足30秒时拒绝
            if (lastRegisterTime != 0 && System.currentTimeMillis() - lastRegisterTime < 30000) {
                resultJsonObject = new JSONObject();
                resultJsonObject.put("success", false);
                resultJsonObject.put("code", 99);
                resultJsonObject.put("msg", "\u6ce8\u518c\u592a\u9891\u7e41\uff0c\u8bf730\u79d2\u540e\u518d\u6ce8\u518c");
                resultJsonObject.put("data", "");
                if (jsonObject.has("callbackId")) {
                    String callbackId = jsonObject.getString("callbackId");
                    // The rejection is built locally, but with a callback id it is still delivered
                    // through JsCallbackThread rather than returned directly.
                    JsCallbackThread dataThread = new JsCallbackThread(webView,
                            callbackId, resultJsonObject);
                    dataThread.start();
                    return "";
                }
                return resultJsonObject.toString();
            }

            // Both keys are required; a missing one throws and ends in the catch, which returns a
            // code -1 envelope.
            String account = jsonObject.getString("account");
            String password = jsonObject.getString("password");
            if (jsonObject.has("callbackId")) {
                String callbackId = jsonObject.getString("callbackId");
                // DataLookupThread receives the credentials and callback id and carries out the
                // registration off the calling thread, so this call returns at once.
                DataLookupThread dataThread = new DataLookupThread(account, password, webView,
                        callbackId);
                dataThread.start();
                return "";
            }
            SdkResponse sdkResponse = LoginManager.quickRegister(account, password);


            // The timestamp is recorded whether or not quickRegister succeeded, so a failed
            // attempt also opens the 30-second window.
            lastRegisterTime = System.currentTimeMillis();
            resultJsonObject = toResultJson(sdkResponse);
            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // The fallback envelope has no data key. It is always returned as a string, even when
            // the request carried a callback id.
            JSONObject errorJsonObj = new JSONObject();
            try {
                errorJsonObj.put("success", false);
                errorJsonObj.put("code", -1);
                errorJsonObj.put("msg", "\u7f51\u7edc\u9519\u8bef");
            } catch (JSONException e1) {
                // If building the fallback itself fails, whatever keys were already put are
                // returned.
                e1.printStackTrace();
                return errorJsonObj.toString();
            }
            return errorJsonObj.toString();
        }
    }


    /**
     * 执行用户登录.
     *
     * {"account":"account","password":"password","callbackId":"callback"}
     */
    public static String login(WebView webView, JSONObject jsonObject) {

        JSONObject resultJsonObject = null;
        try {
            // Same shape as register but with no throttle; a missing account or password gives the
            // code -1 envelope.
            String account = jsonObject.getString("account");
            String password = jsonObject.getString("password");
            if (jsonObject.has("callbackId")) {
                String callbackId = jsonObject.getString("callbackId");
                // With a callback id, DataFetchThread carries out the login off the calling thread
                // and the page gets its result later.
                DataFetchThread dataThread = new DataFetchThread(account,
                        password, webView, callbackId);
                dataThread.start();
                return "";
            }
            // Without a callback id the login runs on the calling thread, and its SdkResponse is
            // mapped by toResultJson.
            SdkResponse sdkResponse = LoginManager.login(account,password);
            resultJsonObject = toResultJson(sdkResponse);
            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject errorJsonObj = new JSONObject();
            try {
                errorJsonObj.put("success", false);
                errorJsonObj.put("code", -1);
                errorJsonObj.put("msg", "\u7f51\u7edc\u9519\u8bef");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return errorJsonObj.toString();
            }
            return errorJsonObj.toString();
        }
    }

    /**
     * 获取登录历史.
     */
    public static String getLoginHistory(WebView webView, JSONObject jsonObject) {
        // Merges up to one entry read from a file with the rows from SdkDatabase. The file entry,
        // if any, comes first, followed by the database rows in list order.
        List<LoginHistoryItem> loginHistoryItems = SdkDatabase.getLoginHistory();

        JSONObject resultJsonObject = new JSONObject();

        JSONArray loginHistoryArray = new JSONArray();

        try {
            AppDownloader appDownloader = new AppDownloader(GlobalState.context);
            String jsonContent = AppDownloader.readSzsdkFile();
            // A null or blank file is skipped, and only database rows are returned.
            if(jsonContent != null && !"".equals(jsonContent.trim())){

                JSONObject jsonObj= new JSONObject(jsonContent);
                String userName = jsonObj.optString("name","");
                String password = jsonObj.optString("password","");
                // gameId defaults to 0 when absent, so such an entry is kept only if the current
                // game id is also 0.
                int gameId = jsonObj.optInt("gameId",0);
                String gameName = jsonObj.optString("gameName","");
                if (gameId==GlobalState.gameParams.getGameId()){
                    JSONObject loginHistory = new JSONObject();
                    loginHistory.put("account",userName);
                    loginHistory.put("password",password);
                    // The file entry has no stored time, so "t" is set to the moment of this call.
                    loginHistory.put("t",System.currentTimeMillis());
                    loginHistory.put("gameName",gameName);
                    loginHistoryArray.put(loginHistory);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            for (LoginHistoryItem loginHistoryItem : loginHistoryItems) {
                JSONObject loginHistory = new JSONObject();
                loginHistory.put("account", loginHistoryItem.getAccount());
                loginHistory.put("password", loginHistoryItem.getPassword());
                loginHistory.put("t", loginHistoryItem.getTime());
                loginHistory.put("gameName",loginHistoryItem.getGameName());
                loginHistoryArray.put(loginHistory);
            }
            // data is {"loginHistory": [...]}. Unlike most handlers, this success envelope has no
            // msg key.
            resultJsonObject.put("loginHistory", loginHistoryArray);

            JSONObject responseJson = new JSONObject();
            responseJson.put("success",true);
            responseJson.put("code", 0);
            responseJson.put("data",resultJsonObject);

            if (jsonObject.has("callbackId")) {
                JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"),responseJson);
                return "";
            }

            return responseJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject errorJsonObj = new JSONObject();
            try {
                errorJsonObj.put("success", false);
                errorJsonObj.put("code", -1);
                errorJsonObj.put("msg", "\u83b7\u53d6\u767b\u5f55\u5386\u53f2\u51fa\u73b0\u5f02\u5e38");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return errorJsonObj.toString();
            }
            return errorJsonObj.toString();
        }
    }

    /**
     * 删除登录历史.
     */
    public static String deleteLoginHistory(WebView webView, JSONObject jsonObject) {
        try {
            String account = jsonObject.getString("account");
            // The envelope's success flag mirrors the database result; code is 0 on success and -1
            // on failure, and data is "" in both cases.
            boolean dSuccess = SdkDatabase.deleteLoginHistory(account);
            JSONObject responseJson = new JSONObject();
            responseJson.put("success",dSuccess);
            if(dSuccess) {
                responseJson.put("code", 0);
                responseJson.put("msg", "\u5220\u9664\u767b\u5f55\u5386\u53f2\u6210\u529f");
                responseJson.put("data", "");
            }else {
                responseJson.put("code", -1);
                responseJson.put("msg", "\u5220\u9664\u767b\u5f55\u5386\u53f2\u5931\u8d25");
                responseJson.put("data", "");
            }

            if (jsonObject.has("callbackId")) {
                JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"), responseJson);
                return "";
            }

            return responseJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject errorJsonObj = new JSONObject();
            try {
                errorJsonObj.put("success", false);
                errorJsonObj.put("code", -1);
                errorJsonObj.put("msg", "\u5220\u9664\u767b\u5f55\u5386\u53f2\u51fa\u73b0\u5f02\u5e38");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return errorJsonObj.toString();
            }
            return errorJsonObj.toString();
        }
    }


    public static void changePassword(WebView webView) {
        // Takes no JSON argument, unlike the other handlers; it opens the URL stored in SdkPrefs
        // as a full page.
        WebLauncher.openFullPage(SdkPrefs.getUpdatePwdUrl());
    }

    public static void bindMobile(WebView webView) {
        // Same pattern as changePassword, using the bind-mobile URL from SdkPrefs.
        WebLauncher.openFullPage(SdkPrefs.getBindMobileUrl());
    }

    /**
     * 获取支付信息对象（JSON格式）
     */
    public static String getPaymentInfo(WebView webView, JSONObject jsonObject) {
        // Reads the shared payment object that pay also mutates, so calling this after pay shows
        // the values pay wrote.
        PaymentInfo paymentInfo = GlobalState.paymentInfo;
        JSONObject resultJSONObject = new JSONObject();
        try {
            if (paymentInfo != null) {
                resultJSONObject.put("success", true);
                resultJSONObject.put("code",0);
                resultJSONObject.put("msg","");

                JSONObject dataJSON = new JSONObject();

                dataJSON.put("amount", paymentInfo.getAmount());
                dataJSON.put("cardType", paymentInfo.getCardType());
                dataJSON.put("paywayId", paymentInfo.getPayWayId());
                dataJSON.put("serverId", paymentInfo.getServerId());
                dataJSON.put("cardNo", paymentInfo.getCardNo());
                dataJSON.put("cardPwd", paymentInfo.getCardPwd());
                dataJSON.put("couponIdList", paymentInfo.getCouponIdList());
                dataJSON.put("ext", paymentInfo.getExt());
                dataJSON.put("payInfo", paymentInfo.getPayInfo());
                dataJSON.put("roleId", paymentInfo.getRoleId());

                resultJSONObject.put("data",dataJSON);
            } else {
                // When no payment object is set, the envelope is a failure with code -1 and no
                // data key.
                resultJSONObject.put("success", false);
                resultJSONObject.put("code",-1);
                resultJSONObject.put("msg","\u652f\u4ed8\u4fe1\u606f\u5bf9\u8c61\u4e3a\u7a7a");
            }
            if (jsonObject.has("callbackId")) {
                JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"), resultJSONObject);
                return "";
            }

            return resultJSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    
    /**
     * 执行下单任务.
     *
     * {"payWay":paywayId,"amount":amount,"callbackId":"callback"}
     */
    public static String pay(WebView webView, JSONObject jsonObject) {

        JSONObject resultJsonObject = null;
        try {
            // "payWay" is required; a missing key ends in the catch and gives the code -1
            // envelope.
            int payWayId = jsonObject.getInt("payWay");
            PaymentInfo paymentInfo = GlobalState.paymentInfo;
            // Writes straight into the shared GlobalState.paymentInfo, so these changes remain for
            // later getPaymentInfo and pay calls.
            paymentInfo.setPayWayId(payWayId);
            // The page's amount is used only when the stored amount is 0. Example: stored 6.0 and
            // page 30 keeps 6.0; stored 0 and page 30 sets 30.0. In the zero case "amount" must be
            // present, or the call ends in the catch.
            if(paymentInfo.getAmount()==0){
                paymentInfo.setAmount(jsonObject.getDouble("amount"));
            }
            // Card fields are applied only when all three keys are present; a partial set leaves
            // the earlier card values in place.
            if (jsonObject.has("cardType") && jsonObject.has("cardNo") && jsonObject.has("cardPwd")) {
                paymentInfo.setCardType(jsonObject.getInt("cardType"));
                paymentInfo.setCardNo(jsonObject.getString("cardNo"));
                paymentInfo.setCardPwd(jsonObject.getString("cardPwd"));
            }
            if (jsonObject.has("couponIdList")) {
                JSONArray couponIdList = jsonObject.getJSONArray("couponIdList");
                // A supplied list replaces the stored one; when the key is absent the previous
                // list stays.
                paymentInfo.setCouponIdList(couponIdList);
            }

            if (jsonObject.has("callbackId")) {
                String callbackId = jsonObject.getString("callbackId");
                // PaymentThread receives the same shared object, not a copy, so later edits to
                // GlobalState.paymentInfo can affect the order it creates.
                PaymentThread dataThread = new PaymentThread(paymentInfo, webView, callbackId);
                dataThread.start();
                return "";
            }

            SdkResponse sdkResponse = PaymentHelper.createPayment(paymentInfo);
            resultJsonObject = toResultJson(sdkResponse);
            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            resultJsonObject = new JSONObject();
            try {
                resultJsonObject.put("success", false);
                resultJsonObject.put("code", -1);
                resultJsonObject.put("msg", "\u7f51\u7edc\u9519\u8bef");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return resultJsonObject.toString();
            }
            return resultJsonObject.toString();
        }
    }

    /*
    {
        "orderId": "XXXXXX"
        "paywayId": 123,
        "paywayName": "paywayName",
        "amount": 123.4,
        "result": 1,
    }
    */
    public static String notifyPayResult(WebView webView, JSONObject jsonObject) {
        try {
            // All five keys are required. A missing one is logged, no order callback fires and ""
            // is returned.
            String orderNo=jsonObject.getString("orderId");
            int payWayId=jsonObject.getInt("paywayId");
            String payWayName=jsonObject.getString("paywayName");
            double amount=jsonObject.getDouble("amount");
            int result=jsonObject.getInt("result");
            OrderInfo orderInfo = new OrderInfo(orderNo,payWayId,payWayName,amount);
            // Only result 1 counts as paid; any other int, such as 0 or 2, is reported as PAY_FAIL
            // with the same OrderInfo.
            if(result==1){
                CallbackDispatcher.notifyOrder(SDKStatusCode.SUCCESS, orderInfo);
            }else{
                CallbackDispatcher.notifyOrder(SDKStatusCode.PAY_FAIL, orderInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 打开URL界面.
     *
     * @param jsonObject
     *            {"url":"url"}
     */
    public static String openUrl(WebView webView, JSONObject jsonObject) {
        try {
            // A missing "url" key is logged and nothing opens; the return value is always "".
            String url = jsonObject.getString("url");
            WebLauncher.openFullPage(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     *
     * 返回用户SID
     *
     * 参数: {"callbackId":"callback"}
     */
    public static String getSid(WebView webView, JSONObject jsonObject) {
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("success",true);
            resultJsonObject.put("code",0);
            resultJsonObject.put("msg","");
            // data is the bare sid value. JSONObject.put with a null value removes the key, so
            // data is absent when GlobalState.sid is null.
            resultJsonObject.put("data", GlobalState.sid);
            if (jsonObject.has("callbackId")) {
                JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"), resultJsonObject);
                return "";
            }

            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     *
     * 获取找回密码URL地址
     *
     * 参数: {"callbackId":"callback"}
     */
    public static String getForgetPwdUrl(WebView webView, JSONObject jsonObject) {
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("success",true);
            resultJsonObject.put("code",0);
            resultJsonObject.put("msg","");
            // data is the URL as a bare string, while getServerUrl wraps the same URL as {"url":
            // ...}.
            resultJsonObject.put("data", SdkPrefs.getForgetPwdUrl());
            if (jsonObject.has("callbackId")) {
                JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"), resultJsonObject);
                return "";
            }

            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getServerUrl(WebView webView, JSONObject jsonObject) {
        try {
            String serverUrlId = jsonObject.getString("serverUrlId");
            // "forgetpwd" is matched case-insensitively and answered from SdkPrefs without a
            // server call.
            if("forgetpwd".equalsIgnoreCase(serverUrlId)){
                JSONObject resultJsonObject = new JSONObject();
                resultJsonObject.put("success",true);
                resultJsonObject.put("code",0);
                resultJsonObject.put("msg","");

                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("url",SdkPrefs.getForgetPwdUrl());
                resultJsonObject.put("data",dataJsonObject);
                if (jsonObject.has("callbackId")) {
                    JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"), resultJsonObject);
                    return "";
                }
                return resultJsonObject.toString();
            }
            if (jsonObject.has("callbackId")) {
                String callbackId = jsonObject.getString("callbackId");
                // Every other id is resolved asynchronously by StringQueryThread when a callback
                // id is given.
                StringQueryThread stringQueryThread = new StringQueryThread(serverUrlId, webView, callbackId);
                stringQueryThread.start();
                return "";
            }
            // Without a callback id the redirect is looked up on the calling thread and mapped by
            // toResultJson.
            SdkResponse sdkResponse = ServerRedirectLoader.getServerRedirect(serverUrlId);
            JSONObject resultJsonObject = toResultJson(sdkResponse);
            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * 修改密码.
     *
     * {"account":"account","oldpwd":"oldpwd","newpwd":"newpwd","callbackId":"callback"}
     */
    public static String updatePassword(WebView webView, JSONObject jsonObject) {

        JSONObject resultJsonObject = null;
        try {
			// All three keys are required. On failure this handler returns "" rather than an error
			// envelope, unlike login and register.
			String account = jsonObject.getString("account");
			String oldpwd=jsonObject.getString("oldpwd");
			String newpwd=jsonObject.getString("newpwd");
            if (jsonObject.has("callbackId")) {
                String callbackId = jsonObject.getString("callbackId");
                // ThreeArgQueryThread carries out the password change off the calling thread and
                // replies through the callback id.
                ThreeArgQueryThread dataThread = new ThreeArgQueryThread(account,oldpwd,newpwd,webView, callbackId);
                dataThread.start();
                return "";
            }
            SdkResponse sdkResponse = LoginManager.updatePassword(account,oldpwd,newpwd);
            resultJsonObject = toResultJson(sdkResponse);
            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 统计优惠券数目
     */
    public static String getCouponCount(WebView webView, JSONObject jsonObject) {
        try {
            // "status" is passed to the coupon count query unchanged; without it the call ends in
            // the catch and returns "".
            int useStatus = jsonObject.getInt("status");
            if(jsonObject.has("callbackId")){
                String callbackId = jsonObject.getString("callbackId");
                // With a callback id the count is queried in IntQueryThread and the page gets the
                // result later.
                IntQueryThread intQueryThread = new IntQueryThread(useStatus, webView, callbackId);
                intQueryThread.start();
                return "";
            }
            SdkResponse sdkResponse = RequestFactory.queryCouponCount(useStatus);
            JSONObject resultJsonObject = toResultJson(sdkResponse);
            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 优惠券列表
     */
    public static String getCouponList(WebView webView, JSONObject jsonObject) {
        try {
            // All three ints are required and are passed to queryCouponList unchanged, whether
            // through BridgeCallThread or synchronously.
            int status = jsonObject.getInt("status");
            int startNum = jsonObject.getInt("startNum");
            int limit = jsonObject.getInt("limit");
            if(jsonObject.has("callbackId")){
                String callbackId = jsonObject.getString("callbackId");
                BridgeCallThread bridgeCallThread = new BridgeCallThread(status, startNum, limit, webView, callbackId);
                bridgeCallThread.start();
                return "";
            }
            SdkResponse sdkResponse = RequestFactory.queryCouponList(status, startNum,limit);
            JSONObject resultJsonObject = toResultJson(sdkResponse);
            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取SDK信息（用户、游戏和渠道）
     */
    public static String getSDKInfo(WebView webView, JSONObject jsonObject) {
        JSONObject resultJsonObject = new JSONObject();
        JSONObject dataJsonObject = new JSONObject();
        try {
            // uid comes from GlobalState.userName and token from GlobalState.sid. Any null value
            // is dropped from data, because put with null removes the key.
            dataJsonObject.put("uid", GlobalState.userName);
            dataJsonObject.put("token", GlobalState.sid);
            dataJsonObject.put("gameId", GlobalState.gameParams.getGameId());
            dataJsonObject.put("gameName", GlobalState.gameName);
            dataJsonObject.put("channelId", GlobalState.channelId);
            resultJsonObject.put("success",true);
            resultJsonObject.put("code",0);
            resultJsonObject.put("msg","");
            resultJsonObject.put("data",dataJsonObject);
            if (jsonObject.has("callbackId")) {
                JsBridgeDispatcher.sendJsonCallback(webView, jsonObject.getString("callbackId"), resultJsonObject);
                return "";
            }

            return resultJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

	public static void startAssistantApp(WebView webView, JSONObject jsonObject) {
		// If the assistant package is installed it is launched; otherwise the prepared info is
		// saved before the download starts from the URL in SdkPrefs.
		if(PackageUtil.isAppInstalled(GlobalState.context, GlobalState.assistantPackage)){
		    // 已安装直接启动
		    PackageUtil.launchAssistant(GlobalState.context);
		}else{
		    // 未安装, 下载
		    AppDownloader appDownloader = new AppDownloader(GlobalState.context);
		    // savePreparedInfo runs before startDownload, so the saved data exists before the
		    // download begins.
		    AppDownloader.savePreparedInfo();
		    appDownloader.startDownload(SdkPrefs.getAppDownloadUrl());

		}
	}

	public static void writeAppPreparedData(WebView webView, JSONObject jsonObject) {
		AppDownloader appDownloader = new AppDownloader(GlobalState.context);
		// Saves the prepared info on its own, without launching or downloading anything.
		AppDownloader.savePreparedInfo();
	}

	
    /**
     * Maps a server response to the bridge envelope. A null response becomes success false with
     * code -1. Otherwise success and code are copied, and a null msg or null data becomes "". It
     * returns null only when a put throws.
     */
    static JSONObject toResultJson(SdkResponse sdkResponse) {
        JSONObject resultJsonObject = new JSONObject();
        try {
            if (sdkResponse== null) {
                resultJsonObject.put("success", false);
                resultJsonObject.put("code", -1);
                resultJsonObject.put("msg", "SDK Server\u63a5\u53e3\u8c03\u7528\u5931\u8d25");
            } else {
                int code = sdkResponse.getCode();
                String msg = sdkResponse.getMsg();
                JSONObject data = sdkResponse.getData();
                resultJsonObject.put("success", sdkResponse.isSuccess());
                resultJsonObject.put("code", code);
                if(msg!=null){
                    resultJsonObject.put("msg", msg);
                }else {
                    resultJsonObject.put("msg", "");
                }
                if(data!=null){
                    resultJsonObject.put("data", data);
                }else {
                    resultJsonObject.put("data", "");
                }

            }
            return resultJsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
