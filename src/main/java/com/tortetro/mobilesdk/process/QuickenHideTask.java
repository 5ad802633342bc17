/*
 * Removes the overlay three seconds after the count-up ends, unless it was tapped; removal errors
 * are printed and ignored.
 */
package com.tortetro.mobilesdk.process;

final class QuickenHideTask implements Runnable{
	private final ProcessUtil.QuickenTask task;
	QuickenHideTask(ProcessUtil.QuickenTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.outer().clicked) {
			return;
		}
		try{
			if(task.outer().mWindowManager != null && task.outer().quickenView != null) {
				task.outer().mWindowManager.removeViewImmediate(task.outer().quickenView);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
