package com.beltalia.fragment;

import android.content.Intent;

import com.beltalia.activity.MyCinemaTicketActivity;
import com.beltalia.bean.CinemaTicketInfo;

/**
 * The orders still waiting for payment (status 1) out of the same getHasPay list.
 */
public class TicketWaitPaymentFragment extends TicketDoneFragment {

	@Override
	protected boolean keep(CinemaTicketInfo info) {
		// Only state 1 stays in this tab; the statusLabelsAndThePendingOnlyFilter test shows state
		// 1 displays as 待支付.
		return info.getState() == 1;
	}

	/**
	 * A cancelled order (result 2) leaves this list and the parent's list of all orders. The
	 * parent class's handler is not called: it would remove the order from this list twice.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 2 removes anything. With that result, data must be non-null and carry
		// "orderId".
		if (resultCode == 2) {
			String orderId = data.getStringExtra("orderId");
			// This tab goes first, then the all-orders tab. The cast assumes the host is
			// MyCinemaTicketActivity.
			getPostionFromId(orderId);
			((TicketDoneFragment) ((MyCinemaTicketActivity) getActivity())
					.getGrabFragmentDone()).getPostionFromId(orderId);
		}
	}
}
