/*
 * Holds the cpId and gameId integers, set through the accessors, and writes both into a JSON
 * object; a field that was never set is sent as 0.
 */
package cn.fendedex.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameParams implements IJson {

	private int cpId;
	private int gameId;
	public int getCpId() {
		return cpId;
	}
	public void setCpId(int cpId) {
		this.cpId = cpId;
	}
	public int getGameId() {
		return gameId;
	}
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public JSONObject toJson() {
		JSONObject body = new JSONObject();
		try {
			body.put("cpId", cpId);
			body.put("gameId", gameId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
	
}
