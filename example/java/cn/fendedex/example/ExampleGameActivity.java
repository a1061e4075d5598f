/*
 * Drives the SDK as a game would. onCreate fills GameParams and calls initSDK. Only from the init
 * callback, and only when its code is SUCCESS, does it ask for login and then a pay of amount 6
 * for role hero-1 on server 1. Every callback (init, login and pay) is printed through print with
 * a [game] prefix, which ExampleGameRun also uses for its own lines. onResume and onPause forward
 * to the SDK's own onResume and onPause.
 */
package cn.fendedex.example;

import android.app.Activity;
import android.os.Bundle;

import cn.fendedex.sdk.FendedexSDK;
import cn.fendedex.sdk.ISDKCallbackListener;
import cn.fendedex.sdk.SDKOrientation;
import cn.fendedex.sdk.SDKStatusCode;
import cn.fendedex.sdk.entity.GameParams;
import cn.fendedex.sdk.entity.vo.OrderInfo;
import cn.fendedex.sdk.entity.vo.PaymentInfo;

/**
 * EXAMPLE: a game's screen doing the game's part of the SDK and no more: init, then login and a
 * pay call, the SDK's onResume/onPause, and every callback printed.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Static so ExampleGameRun can print its progress with the same prefix as the game's
     * callbacks.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    private final ISDKCallbackListener<String> loginListener =
            (code, result) -> print("login callback: code=" + code + " result=" + result);

    /**
     * Names NO_LOGIN when it is the code, and prints an order id only when an order came back,
     * since the result may be null.
     */
    private final ISDKCallbackListener<OrderInfo> payListener =
            (code, order) -> print("pay callback: code=" + code + (code == SDKStatusCode.NO_LOGIN ? " (NO_LOGIN)" : "")
                    + (order == null ? "" : " order=" + order.getOrderId()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameParams params = new GameParams();
        params.setCpId(1);
        params.setGameId(1001);
        // Login and pay are issued inside the init callback, so they never run before init has
        // reported; on any code other than SUCCESS nothing more is requested.
        FendedexSDK.getInstance().initSDK(this, true, SDKOrientation.PORTRAIT, params, (code, result) -> {
            print("init callback: code=" + code + (code == SDKStatusCode.SUCCESS ? " (SUCCESS)" : " (INIT_FAIL)"));
            if (code == SDKStatusCode.SUCCESS) {
                FendedexSDK.getInstance().login(this, loginListener);
                PaymentInfo payment = new PaymentInfo();
                payment.setAmount(6);
                payment.setServerId(1);
                payment.setRoleId("hero-1");
                FendedexSDK.getInstance().pay(this, payment, payListener);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FendedexSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // The SDK hears of the pause before the superclass pause runs, the mirror image of
        // onResume, which calls super first.
        FendedexSDK.getInstance().onPause();
        super.onPause();
    }
}
