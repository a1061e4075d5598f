/*
 * Pairs a session id with an integer status; the status is always written, and the sid key is
 * always present.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;
import cn.fendedex.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatusParams implements IJson {

	private String sid;
	private int status;

	public StatusParams(String sid, int status) {
		super();
		this.sid = sid;
		this.status = status;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			// StringUtils.isBlank decides here rather than a null check, so any sid it reports as
			// blank goes out as an empty string.
			if (StringUtils.isBlank(sid)) {
				body.put("sid", "");
			} else {
				body.put("sid", sid);
			}

			body.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

}
