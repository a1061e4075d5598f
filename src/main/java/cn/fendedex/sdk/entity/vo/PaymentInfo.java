/*
 * Carries the inputs for one payment request (method id, payment info, amount, server and role
 * ids, card type, number and password, coupon ids and an extension string) as a serializable
 * value. The full constructor turns a backtick-separated coupon string into a JSONArray. That
 * array is kept out of default serialization and is carried instead by the private writeObject and
 * readObject pair, which append its JSON text after the default fields and read it back. The two
 * methods must stay in step: whatever is written after defaultWriteObject has to be read in the
 * same order and type.
 */
package cn.fendedex.sdk.entity.vo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 支付信息
 *
 */
public class PaymentInfo implements Serializable {

    private int payWayId;
    private String payInfo;
    private double amount;
    private int serverId;
    private String roleId;
    private int cardType;
    private String cardNo;
    private String cardPwd;
    /**
     * The no-argument constructor leaves this null, while the full constructor always sets at
     * least an empty array, so callers may see either depending on how the object was built.
     */
    private transient JSONArray couponIdList;//卡券列表，序列化时写作文本
    private String ext;

    public PaymentInfo() {

    }

    /**
     * Coupon example: "a`b" gives ["a","b"] and null or "" gives []. String.split keeps inner
     * empty pieces but drops trailing ones, so "a``b" gives ["a","","b"] while "a`" gives ["a"].
     */
    public PaymentInfo(int payWayId, String payInfo, double amount,
                       int serverId, String roleId, int cardType, String cardNo,
                       String cardPwd, String couponIds, String ext) {
        super();
        this.payWayId = payWayId;
        this.payInfo = payInfo;
        this.amount = amount;
        this.serverId = serverId;
        this.roleId = roleId;
        this.cardType = cardType;
        this.cardNo = cardNo;
        this.cardPwd = cardPwd;
        couponIdList = new JSONArray();
        if (couponIds != null && couponIds.length() > 0) {
            for (String couponId : couponIds.split("`")) {
                couponIdList.put(couponId);
            }
        }
        this.ext = ext;
    }

    /**
     * 获取支付方式id
     *
     * @return 支付方式id
     */
    public int getPayWayId() {
        return payWayId;
    }

    /**
     * 设置支付方式id
     *
     * @param payWayId 支付方式id
     */
    public void setPayWayId(int payWayId) {
        this.payWayId = payWayId;
    }

    /**
     * 获取支付信息
     *
     * @return 支付信息
     */
    public String getPayInfo() {
        return payInfo;
    }

    /**
     * 设置支付信息
     *
     * @param payInfo 支付信息
     */
    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * 获取总价
     *
     * @return 总价
     */
    public double getAmount() {
        return amount;
    }

    /**
     * 设置总价
     *
     * @param amount 总价
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * 获取服务器Id
     *
     * @return 服务器Id
     */
    public int getServerId() {
        return serverId;
    }

    /**
     * 设置服务器Id
     *
     * @param serverId 服务器Id
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /**
     * 获取角色id
     *
     * @return 角色id
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * 设置角色id
     *
     * @param roleId 角色id
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * 获取卡类型
     *
     * @return 卡类型
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * 设置卡类型
     *
     * @param cardType 卡类型
     */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * 获取充值卡号
     *
     * @return 充值卡号
     */
    public String getCardNo() {
        return cardNo;
    }

    /**
     * 设置充值卡号
     *
     * @param cardNo 充值卡号
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * 获取充值卡密码
     *
     * @return 充值卡密码
     */
    public String getCardPwd() {
        return cardPwd;
    }

    /**
     * 设置充值卡密码
     *
     * @param cardPwd 充值卡密码
     */
    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    /**
     * 获取卡券Id集
     *
     * @return 卡券Id集
     */
    public JSONArray getCouponIdList() {
        return couponIdList;
    }

    /**
     * 设置卡券Id集
     *
     * @param couponIdList 卡券Id集
     */
    public void setCouponIdList(JSONArray couponIdList) {
        // Stores the given array reference directly; null is accepted and later serializes as a
        // null string.
        this.couponIdList = couponIdList;
    }

    /**
     * 获取自定义扩展字符串
     *
     * @return 自定义扩展字符串
     */
    public String getExt() {
        return ext;
    }

    /**
     * 设置自定义扩展字符串
     *
     * @param ext 自定义扩展字符串
     */
    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Writes the default fields first, then the coupon list as its JSON text or null, which is the
     * exact order readObject expects.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(couponIdList == null ? null : couponIdList.toString());
    }

    /**
     * Reads the default fields, then the string written by writeObject. A null string restores a
     * null list, and text that does not parse as a JSON array is rethrown as an IOException so the
     * failure goes through the normal deserialization error path.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String coupons = (String) in.readObject();
        try {
            couponIdList = coupons == null ? null : new JSONArray(coupons);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
