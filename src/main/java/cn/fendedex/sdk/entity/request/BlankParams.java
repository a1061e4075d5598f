/*
 * Request body with no fields; each toJson call returns a new empty JSON object.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONObject;

public final class BlankParams implements IJson {

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		return body;
	}

}
