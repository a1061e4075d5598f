/*
 * Handles the restart button of the account-switch dialog. If a context is set, it first sends
 * ShowMsgService an intent with the stop_msg_service type. It then clears the login flags, session
 * id and user name and shuts down SdkHelper's executor. Finally it relaunches the app's launch
 * activity in a cleared new task and ends the process.
 */
package cn.fendedex.sdk.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.fendedex.sdk.service.ShowMsgService;

final class RestartClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (GlobalState.context != null) {
            Intent intent = new Intent(GlobalState.context, ShowMsgService.class);
            intent.putExtra("type", "stop_msg_service");
            GlobalState.context.startService(intent);
        }
        GlobalState.loggedIn = false;
        GlobalState.switchingAccount = false;
        GlobalState.sid = null;
        GlobalState.userName = null;
        SdkHelper.shutdownExecutor();
        Context context = GlobalState.context;
        // Unlike the service step, this part has no null guard, so it requires GlobalState.context
        // to be set.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launchIntent);
        // Ending the process means the relaunched app starts with fresh static state, including
        // all of GlobalState.
        System.exit(0);
    }
}
