/*
 * Wraps one file name or path string and sends it under the key "file".
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileParams implements IJson {

	private String file;

	public FileParams(String file) {
		super();
		this.file = file;
	}

	public final String getFile() {
		return file;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			// A null file is sent as an empty string, so the key is always present in the body.
			if (file != null) {
				body.put("file", file);
			} else {
				body.put("file", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

}
