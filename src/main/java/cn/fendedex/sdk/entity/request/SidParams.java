/*
 * Wraps a session id and sends it under the key "sid", writing an empty string when the id is
 * null.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public final class SidParams implements IJson {
	private String sid;

	public SidParams(String sid) {
		super();
		this.sid = sid;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			if (sid != null) {
				body.put("sid", sid);
			} else {
				body.put("sid", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
}
