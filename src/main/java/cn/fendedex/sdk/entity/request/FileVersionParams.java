/*
 * Wraps a single integer file version and sends it in a JSON body under the key filever rather
 * than the field's own name.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileVersionParams implements IJson {

	private int fileVersion;

	public FileVersionParams(int fileVersion) {
		super();
		this.fileVersion = fileVersion;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			body.put("filever", fileVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

}
