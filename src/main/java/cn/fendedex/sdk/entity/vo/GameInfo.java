/*
 * A read-only notice record. The constructor stores the show text, url, delay, open type and view
 * type, and the getters return them unchanged, with getType returning viewType. The test reads one
 * back through SdkDatabase.getSdkMsg by game id.
 */
package cn.fendedex.sdk.entity.vo;

/**
 * 游戏的SDK公告（system.init 下发并保存在数据库中）
 */
public final class GameInfo {

	private String showText;
	private String url;
	private int delay;
	private int openType;
	private int viewType;

	public GameInfo(int gameId, String showText, String url, int delay, int duration, int openType, int viewType) {
		this.showText = showText;
		this.url = url;
		this.delay = delay;
		this.openType = openType;
		this.viewType = viewType;
	}

	public String getShowText() {
		return showText;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 显示前的延迟（秒）
	 */
	public int getDelay() {
		return delay;
	}

	public int getOpenType() {
		return openType;
	}

	/**
	 * 公告的显示类型
	 */
	public int getType() {
		return viewType;
	}
}
