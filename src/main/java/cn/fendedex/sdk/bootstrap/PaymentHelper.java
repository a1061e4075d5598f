/*
 * Builds a pay-order request from a PaymentInfo plus the session id held in GlobalState, sends it
 * through a new SdkApi and returns its response unchanged.
 */
package cn.fendedex.sdk.bootstrap;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.request.PayOrderParams;
import cn.fendedex.sdk.entity.vo.PaymentInfo;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;

public final class PaymentHelper {

	public static SdkResponse createPayment(PaymentInfo payment) {
		// The sid is read from the static GlobalState field at call time, so it is whatever
		// session id is current when the payment is made.
		PayOrderParams params = new PayOrderParams(GlobalState.sid, payment.getPayWayId(), payment.getPayInfo(), payment.getServerId(), payment.getRoleId(),
				payment.getAmount(), payment.getCardType(), payment.getCardNo(), payment.getCardPwd(), payment.getCouponIdList(), payment.getExt());
		SdkApi api = new SdkApi();
		return api.createPay(params);
	}
}
