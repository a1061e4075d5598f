/*
 * One stored login: game name, account, password and a long time value. They are set once by the
 * constructor and afterwards only read back through the getters.
 */
package cn.fendedex.sdk.entity.vo;

/**
 * 一条登录历史
 */
public final class LoginHistoryItem {

	private String gameName;
	private String account;
	private String password;
	private long time;

	public LoginHistoryItem(int gameId, String gameName, String account, String password, long time) {
		this.gameName = gameName;
		this.account = account;
		this.password = password;
		this.time = time;
	}

	public String getGameName() {
		return gameName;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public long getTime() {
		return time;
	}
}
