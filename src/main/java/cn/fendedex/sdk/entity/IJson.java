/*
 * Implemented by request data that renders itself as a JSONObject.
 */
package cn.fendedex.sdk.entity;

import org.json.JSONObject;

/**
 * 可转换为Json对象的请求数据
 */
public interface IJson {

	JSONObject toJson();
}
