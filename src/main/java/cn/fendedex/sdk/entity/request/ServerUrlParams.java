/*
 * Pairs a session id with a server URL id, writes both as strings, and never leaves a key out of
 * the body.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerUrlParams implements IJson {

	private String sid;
	private String serverUrlId;

	public ServerUrlParams(String sid, String serverUrlId) {
		super();
		this.sid = sid;
		this.serverUrlId = serverUrlId;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			// A null value for either field is replaced by an empty string, so both keys are
			// always present in the body.
			if (sid != null) {
				body.put("sid", sid);
			} else {
				body.put("sid", "");
			}
			if (serverUrlId != null) {
				body.put("serverUrlId", serverUrlId);
			} else {
				body.put("serverUrlId", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

}
