/*
 * Builds the body of a payment order from eleven constructor values: session id, payment way and
 * name, server and role, amount, card type with its number and password, a coupon id array and an
 * extra string.
 */
package cn.fendedex.sdk.entity.request;

import cn.fendedex.sdk.entity.IJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayOrderParams implements IJson {

	private String sid;
	private int payWay;
	private String payName;
	private int serverId;
	private String roleId;
	private double payAmount;
	private int cardType;
	private String cardno;
	private String cardpwd;
	private JSONArray couponIdList;
	private String ext;
	public PayOrderParams(String sid, int payWay, String payName,
			int serverId, String roleId, double payAmount, int cardType,
			String cardno, String cardpwd, JSONArray couponIdList, String ext) {
		super();
		this.sid = sid;
		this.payWay = payWay;
		this.payName = payName;
		this.serverId = serverId;
		this.roleId = roleId;
		this.payAmount = payAmount;
		this.cardType = cardType;
		this.cardno = cardno;
		this.cardpwd = cardpwd;
		this.couponIdList = couponIdList;
		this.ext = ext;
	}

	/**
	 * Every key is always written: a null string becomes "", and a null coupon list becomes a new
	 * empty JSONArray, so the server always receives an array.
	 */
	@Override
	public final JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			if (sid != null) {
				body.put("sid", sid);
			} else {
				body.put("sid", "");
			}
			body.put("payWay", payWay);
			if (payName != null) {
				body.put("payName", payName);
			} else {
				body.put("payName", "");
			}
			body.put("serverId", serverId);
			if (roleId != null) {
				body.put("roleId", roleId);
			} else {
				body.put("roleId", "");
			}
			// The JSON put rejects NaN or infinite doubles with a JSONException; the catch then
			// returns the body without cardType and every later key.
			body.put("payAmount", payAmount);
			body.put("cardType", cardType);
			if (cardno != null) {
				body.put("cardno", cardno);
			} else {
				body.put("cardno", "");
			}
			if (cardpwd != null) {
				body.put("cardpwd", cardpwd);
			} else {
				body.put("cardpwd", "");
			}
			if (couponIdList != null) {
				body.put("couponIdList", couponIdList);
			} else {
				body.put("couponIdList", new JSONArray());
			}
			if (ext != null) {
				body.put("ext", ext);
			} else {
				body.put("ext", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return body;
	}

}
