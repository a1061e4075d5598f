/*
 * Click handler for the floating message's close label: it removes the message window from the
 * owning ShowMsgService.
 */
package cn.fendedex.sdk.service;

import android.view.View;

final class MessageCloseClickListener implements View.OnClickListener {
	final ShowMsgService service;

	MessageCloseClickListener(ShowMsgService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View view) {
		service.removeMessageView();
	}
}
