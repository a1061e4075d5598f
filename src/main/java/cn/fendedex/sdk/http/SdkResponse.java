/*
 * Parses a server reply shaped like {"id":…,"state":{"code":…,"msg":…},"data":…} into fields,
 * treating code 1 as success. A null body, used for network failure, or malformed JSON yields a
 * failed response whose code resolveFailCode picks from network state, login state and service
 * name. Every failed response is logged once by logFailCode during construction.
 */
package cn.fendedex.sdk.http;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.util.net.ApnUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK网络请求响应对象
 *
 */
public final class SdkResponse {
    private long id;
    private String service;
    private Object data;
    private int code;
    private String msg;
    private boolean success;
    private JSONObject state;

    /**
     * 通过服务名称构建一个失败的响应实例
     *
     * @param service 服务名称
     * @return SDK网络请求响应对象
     */
    public static SdkResponse failed(String service) {
        return new SdkResponse(service, null);
    }

    /**
     * 通过服务名称和Json字符串构建一个网络请求响应实例
     *
     * @param service    服务名称
     * @param jsonString Json字符串
     */
    public SdkResponse(String service, String jsonString) {
        JSONObject json;
        this.service=service;
        if (jsonString == null) {
            this.msg = "网络没有响应，请稍后再试";
            this.code = this.resolveFailCode();
            this.success = false;
            this.data = null;
        } else {
            try {
                json = new JSONObject(jsonString);

                // Success is set from code before msg, id and data are read. If state.code is 1
                // but "msg", "id" or "data" is missing, the JSONException handler overwrites it
                // with a failure and a resolved code.
                this.state = json.getJSONObject("state");
                this.code = this.state.getInt("code");

                if (this.code == 1) {
                    this.success = true;
                } else {
                    this.success = false;
                }
                this.msg = this.state.getString("msg");
                this.id = json.getLong("id");

                // Any JSON value is accepted here, but getData casts to JSONObject, so it is only
                // usable when the server sent an object or the response failed with null.
                this.data = json.get("data");
            } catch (JSONException e) {
                //json异常
                this.data = null;
                this.msg = "Json数据解析失败";
                this.code = this.resolveFailCode();
                this.success = false;
            }
        }

        if (!this.success) {
            this.logFailCode();
        }
    }

    /**
     * No network gives -3, a logged-in user gives -5, and otherwise -5 or -4 depends on the
     * service. startsWith is tested on the fixed name, so it matches "system.init" exactly and
     * also any prefix such as "system" or "si".
     */
    private int resolveFailCode() {
        if (!ApnUtil.isNetworkConnected(GlobalState.context)) {
            return -3;
        } else if (GlobalState.loggedIn) {
            return -5;
        } else if (("system.init".startsWith(service) || "si.apply".startsWith(service))) {
            return -5;
        } else {
            return -4;
        }
    }

    /**
     * Code 11 logs the server's own message, -3/-4/-5 log fixed text (-5 only at debug level), and
     * any other code is logged with its number.
     */
    private void logFailCode() {
        switch (this.code) {
            case 11:
                Logger.warn("SdkResponse", "logFailCode", this.msg);
                break;

            case -3:
                Logger.warn("SdkResponse", "logFailCode", "没有网络");
                break;
            case -4:
                Logger.warn("SdkResponse", "logFailCode", "客户端没有初始化, 可能是服务器没有响应导致");
                break;
            case -5:
                Logger.debug("SdkResponse", "logFailCode", "没有响应");
                break;
            default:
                Logger.warn("SdkResponse", "logFailCode", "失败的SdkServer响应, 错误码=" +  this.code);
                break;
        }
    }

    /**
     * 获取响应编码
     *
     * @return 返回1表成功, 其它表失败
     */
    public final int getCode() {
        return code;
    }

    /**
     * 获取错误或者提示信息
     *
     * @return 错误或者提示信息
     */
    public final String getMsg() {
        return msg;
    }

    /**
     * 是否成功执行
     *
     * @return true 执行成功, false执行失败
     */
    public final boolean isSuccess() {
        return success;
    }

    /**
     * 获取Json数据对象
     *
     * @return Json数据对象
     */
    public final JSONObject getData() {
        return (JSONObject) data;
    }
}
