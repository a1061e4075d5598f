/*
 * Holds one order's id, payment method id and name, and amount as a serializable value object,
 * filled either by the four-argument constructor or by the no-argument constructor followed by
 * setters; it has no logic beyond field access.
 */
package cn.fendedex.sdk.entity.vo;

import java.io.Serializable;

/**
 * 订单信息
 *
 */
public class OrderInfo implements Serializable {

    private String orderId;
    private int paywayId;
    private String paywayName;
    /**
     * Stored as a double, so an amount such as 0.1 is kept as the nearest binary fraction; any
     * rounding for display or comparison is left to callers.
     */
    private double amount;

    public OrderInfo() {

    }

    /**
     * Copies the four values as given with no checks, so a null orderId or paywayName stays null.
     */
    public OrderInfo(String orderId, int paywayId, String paywayName, double amount) {
        super();
        this.orderId = orderId;
        this.paywayId = paywayId;
        this.paywayName = paywayName;
        this.amount = amount;
    }

    /**
     * 获取订单id
     *
     * @return 订单id
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * 设置订单id
     *
     * @param orderId 订单id
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 获取支付方式id
     *
     * @return 支付方式id
     */
    public int getPaywayId() {
        return paywayId;
    }

    /**
     * 设置支付方式id
     *
     * @param paywayId 支付方式id
     */
    public void setPaywayId(int paywayId) {
        this.paywayId = paywayId;
    }

    /**
     * 获取支付方式名称
     *
     * @return 支付方式名称
     */
    public String getPaywayName() {
        return paywayName;
    }

    /**
     * 设置支付方式名称
     *
     * @param paywayName 支付方式名称
     */
    public void setPaywayName(String paywayName) {
        this.paywayName = paywayName;
    }

    /**
     * 获取金额
     *
     * @return 金额
     */
    public double getAmount() {
        return amount;
    }

    /**
     * 设置金额
     *
     * @param amount 金额
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }
}
