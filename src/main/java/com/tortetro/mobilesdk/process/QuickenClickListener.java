/*
 * Handles a tap on the overlay: marks it clicked, swaps the button for the fan view, starts
 * QuickenRefreshTask, and then removes itself so later taps start nothing.
 */
package com.tortetro.mobilesdk.process;

import android.view.View;

final class QuickenClickListener implements View.OnClickListener {
	private final ProcessUtil.QuickenTask task;
	QuickenClickListener(ProcessUtil.QuickenTask task) {
		this.task = task;
	}

	public void onClick(View v) {
		task.outer().clicked = true;
		task.outer().quickButton.setVisibility(View.GONE);
		task.outer().fanView.setVisibility(View.VISIBLE);
		
		new QuickenRefreshTask(task.outer()).execute("");
		task.outer().quickenView.setOnClickListener(null);
	}
}
