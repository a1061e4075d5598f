/*
 * Paging query body: a session id, a status filter, a starting offset and a page size, all sent as
 * given.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;
import cn.fendedex.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ListParams implements IJson {

	private String sid;
	private int status;
	private int startNum;
	private int limit;

	public ListParams(String sid, int status, int startNum, int limit) {
		super();
		this.sid = sid;
		this.status = status;
		this.startNum = startNum;
		this.limit = limit;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			// Unlike the plain null checks in the sibling classes, this uses StringUtils.isBlank,
			// so any sid it reports as blank is replaced by an empty string.
			if (StringUtils.isBlank(sid)) {
				body.put("sid", "");
			} else {
				body.put("sid", sid);
			}

			// The integers are not range-checked; a negative startNum or a limit of 0 goes to the
			// server unchanged.
			body.put("status", status);
			body.put("startNum", startNum);
			body.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

}
