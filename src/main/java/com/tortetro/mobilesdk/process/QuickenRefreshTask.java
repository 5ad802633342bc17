/*
 * Kills the preselected processes on a worker thread, then on the UI thread shows the new
 * used-memory percentage and tip text, and removes the window after 3 seconds.
 */
package com.tortetro.mobilesdk.process;

import android.os.AsyncTask;
import android.view.View;

import com.tortetro.sdkcore.util.AppUtil;

final class QuickenRefreshTask extends AsyncTask<String, Void, Void> {

	private final ProcessUtil processUtil;
	QuickenRefreshTask(ProcessUtil processUtil) {
		super();
		this.processUtil = processUtil;
	}

	@Override
	protected Void doInBackground(String... params) {
		processUtil.killProcesses(processUtil.buildItems());
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Same formula as the initial target; for example, 1.5 GB free of 4 GB gives 100 - 37 =
		// 63, which shows green.
		int target = 100 - (int) (processUtil.getAvailMemory() * 100 / processUtil.getTotalMemory());
		// Skips all UI updates if the window was never inflated.
		if (processUtil.quickenView == null) {
			return;
		}
		if (target >= 75) {
			processUtil.quickenView.setBackgroundResource(AppUtil.getDrawableResId(processUtil.context, "snail_quicken_red_bg"));
		} else {
			processUtil.quickenView.setBackgroundResource(AppUtil.getDrawableResId(processUtil.context, "snail_quicken_green_bg"));
		}
		processUtil.tipText.setText("已加速");
		processUtil.dataText.setText(String.valueOf(target));
		processUtil.quickButton.setVisibility(View.VISIBLE);
		processUtil.fanView.setVisibility(View.GONE);
		processUtil.quickenView.postDelayed(processUtil.removeWindowTask, 3000);
	}

}
