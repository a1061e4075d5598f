/*
 * Carries an account with its old and new password and turns them into a JSON request body.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePasswordParams implements IJson {

	private String account;
	private String oldPassword;
	private String newPassword;

	public ChangePasswordParams(String account, String oldPassword,
			String newPassword) {
		super();
		this.account = account;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	/**
	 * The keys are oldpwd and newpwd, not the field names. Each null value becomes an empty
	 * string, so all three keys are always present in the body.
	 */
	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			if (account != null) {
				body.put("account", account);
			} else {
				body.put("account", "");
			}
			if (oldPassword != null) {
				body.put("oldpwd", oldPassword);
			} else {
				body.put("oldpwd", "");
			}
			if (newPassword != null) {
				body.put("newpwd", newPassword);
			} else {
				body.put("newpwd", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

}
