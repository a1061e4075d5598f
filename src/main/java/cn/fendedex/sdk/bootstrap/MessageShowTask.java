/*
 * Runnable that InitThread posts to the main handler after the notice delay. When run, it starts
 * ShowMsgService with the notice text, link and open type, and it does nothing if
 * GlobalState.context is null.
 */
package cn.fendedex.sdk.bootstrap;

import android.content.Intent;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.vo.GameInfo;
import cn.fendedex.sdk.service.ShowMsgService;

final class MessageShowTask implements Runnable
{
    private final GameInfo message;
    
    MessageShowTask(GameInfo message)
    {
        this.message = message;
    }
    
    @Override
    public final void run()
    {
        if (GlobalState.context != null)
        {
            Intent intent = new Intent(GlobalState.context, ShowMsgService.class);
            intent.putExtra("show_text", message.getShowText());
            intent.putExtra("url", message.getUrl());
            intent.putExtra("open_type", message.getOpenType());
            GlobalState.context.startService(intent);
        }
    }
}
