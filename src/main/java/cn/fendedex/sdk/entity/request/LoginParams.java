/*
 * Holds the account and password for a login request and writes them under the keys account and
 * password.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginParams implements IJson {

	private String account;
	private String password;

	public LoginParams(String account, String password) {
		super();
		this.account = account;
		this.password = password;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			// Each null value is replaced by an empty string, so both keys always appear in the
			// request body.
			if (account != null) {
				body.put("account", account);
			} else {
				body.put("account", "");
			}

			if (password != null) {
				body.put("password", password);
			} else {
				body.put("password", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

}
