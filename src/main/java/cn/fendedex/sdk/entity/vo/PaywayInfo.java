/*
 * One pay way with its game id, name, id and sequence, fixed at construction. It is Serializable,
 * so instances can be written with Java serialization; the test reads these entries from
 * GlobalState.payways.
 */
package cn.fendedex.sdk.entity.vo;

import java.io.Serializable;

/**
 * 支付方式（system.init 的 payconf）
 */
public final class PaywayInfo implements Serializable {

	private int gameId;
	private String paywayName;
	private int paywayId;
	private int sequence;

	public PaywayInfo(int gameId, String paywayName, int paywayId, int sequence) {
		this.gameId = gameId;
		this.paywayName = paywayName;
		this.paywayId = paywayId;
		this.sequence = sequence;
	}

	public int getGameId() {
		return gameId;
	}

	public String getPaywayName() {
		return paywayName;
	}

	public int getPaywayId() {
		return paywayId;
	}

	public int getSequence() {
		return sequence;
	}
}
