/*
 * Builds a log upload body holding a content string, a caller-chosen log type and a fixed content
 * type.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogParams implements IJson {
	/**
	 * No constructor argument or setter changes this, so every body is sent with contentType 1.
	 */
	private int contentType = 1;
	private String content;
	private int logType;

	public LogParams(String content, int logType) {
		super();
		this.content = content;
		this.logType = logType;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			body.put("contentType", contentType);
			// A null content is sent as an empty string, so the key is always present.
			if (content != null) {
				body.put("content", content);
			} else {
				body.put("content", "");
			}

			body.put("logType", logType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
}
