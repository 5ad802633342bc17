/*
 * Shows a small overlay at the bottom centre of the screen that counts up to the current
 * used-memory percentage. On a tap, it kills background processes and shows the new percentage.
 * The constructor stores the context, ActivityManager and MemoryInfo, then showQuickenWindow adds
 * the window and starts QuickenTask. When the count ends, a delayed QuickenHideTask and a
 * QuickenClickListener are set. A tap runs QuickenRefreshTask, which calls buildItems (through
 * collectProcesses) and then killProcesses. The views, percentages and clicked flag are
 * package-visible fields shared with these helper classes.
 */
package com.tortetro.mobilesdk.process;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ProcessUtil {
	private static final String TAG = ProcessUtil.class.getCanonicalName();

	/**
	 * Counts currentPercent up to targetPercent in steps of 6, every 60 ms, publishing each value.
	 * For example, a target of 40 yields 6, 12, ..., 36, 40, because the last step is clamped to
	 * the target.
	 */
	final class QuickenTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// The condition reduces to currentPercent < targetPercent, so a target of 0 or below
			// publishes nothing and goes straight to onPostExecute.
			while (currentPercent <= targetPercent
					&& currentPercent != targetPercent) {
				currentPercent = currentPercent + 6;
				if (currentPercent > targetPercent) {
					currentPercent = targetPercent;
				}
				publishProgress(currentPercent);
				try {
					Thread.sleep(60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Reads the shared currentPercent rather than values[0], so the colour follows the
			// latest count; 75 or more shows the red background.
			if (currentPercent >= 75) {
				ProcessUtil.this.quickenView
						.setBackgroundResource(AppUtil.getDrawableResId(
								ProcessUtil.this.context,
								"snail_quicken_red_bg"));
			} else {
				ProcessUtil.this.quickenView
						.setBackgroundResource(AppUtil.getDrawableResId(
								ProcessUtil.this.context,
								"snail_quicken_green_bg"));
			}
			ProcessUtil.this.dataText.setText(String.valueOf(values[0]));
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hiding and tapping are enabled only after the count-up has finished; the hide task
			// checks clicked, so a tap within these 3 seconds keeps the window.
			quickButton.postDelayed(new QuickenHideTask(this), 3000L);
			quickenView.setOnClickListener(new QuickenClickListener(this));
		}

		/**
		 * Gives QuickenHideTask and QuickenClickListener, which are separate classes, access to
		 * the enclosing instance's fields.
		 */
		ProcessUtil outer() {
			return ProcessUtil.this;
		}

	}

	private ActivityManager activityManager = null;
	Context context = null;
	private ActivityManager.MemoryInfo memoryInfo = null;
	View quickenView = null;
	View quickButton = null;
	View fanView = null;
	TextView dataText = null;
	TextView tipText = null;
	WindowManager mWindowManager = null;

	/**
	 * Both are percentages of memory in use; targetPercent is computed once when the window is
	 * shown.
	 */
	int currentPercent = 0;
	int targetPercent = 0;
	/**
	 * Set by the click listener so the pending hide task leaves the window in place while the
	 * refresh runs.
	 */
	boolean clicked = false;

	/**
	 * Needs activityManager and memoryInfo already set, because the target uses getAvailMemory and
	 * getTotalMemory.
	 */
	private void showQuickenWindow() {
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
		localLayoutParams.width = AppUtil.dip2px(context, 56.0F);
		// The window is square, 56 dp per side.
		localLayoutParams.height = localLayoutParams.width;
		localLayoutParams.format = PixelFormat.TRANSLUCENT;
		localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		localLayoutParams.gravity = 51;
		localLayoutParams.flags = 66568;

		final int screenWidth = context
				.getResources().getDisplayMetrics().widthPixels;
		final int screenHeight = context.getResources()
				.getDisplayMetrics().heightPixels;
		// Centres the window horizontally and puts it one window height above the bottom edge; for
		// example, a 1080 px wide screen with a 168 px window gives x = 456.
		localLayoutParams.x = (screenWidth - localLayoutParams.width) / 2;
		localLayoutParams.y = (screenHeight - localLayoutParams.width);

		this.quickenView = LayoutInflater.from(context).inflate(
				AppUtil.getLayoutResId(context,
						"snail_quicken_layout"), null);
		this.quickButton = this.quickenView.findViewById(AppUtil.getResId(
				context, "snail_quick_btn", "id"));
		this.fanView = this.quickenView.findViewById(AppUtil.getResId(context,
				"snail_quicken_fan", "id"));
		this.dataText = ((TextView) this.quickenView.findViewById(AppUtil
				.getResId(context, "snail_quicken_data", "id")));
		this.tipText = ((TextView) this.quickenView.findViewById(AppUtil
				.getResId(context, "snail_quicked_tip", "id")));

		// Used share of memory; for example, 1 GB available of 4 GB total gives 100 - 25 = 75. The
		// long product is divided before the int cast, so the fraction is truncated.
		targetPercent = 100 - (int) (getAvailMemory() * 100 / getTotalMemory());
		currentPercent = 0;
		if (currentPercent >= 75) {
			this.quickenView.setBackgroundResource(AppUtil.getDrawableResId(context,
					"snail_quicken_red_bg"));
		} else {
			this.quickenView.setBackgroundResource(AppUtil.getDrawableResId(context,
					"snail_quicken_green_bg"));
		}
		this.dataText.setText(String.valueOf(currentPercent));
		mWindowManager.addView(quickenView, localLayoutParams);

		// The count-up starts only after the view has been added, since onProgressUpdate writes to
		// its children.
		new QuickenTask().execute("");
	}

	private List<ActivityManager.RunningAppProcessInfo> processInfos;
	private List<ProcessInfo> processes;
	private void runRefreshTask() {
		new QuickenRefreshTask(this).execute("");
	}

	/** 采集所有的进程 */
    private List<ProcessInfo> collectProcesses() {
    	// Both lists are replaced on each call, so nothing from an earlier run is kept.
    	processInfos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
    	processes = new ArrayList<ProcessInfo>();

        //获取一个ActivityManager
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取一个系统的包管理器
        final PackageManager pm = context.getApplicationContext()
                .getPackageManager();
        processInfos = activityManager.getRunningAppProcesses();
        // At most one ProcessInfo is added per running process. A single-package process uses that
        // package. A multi-package process uses the first package whose name starts with the
        // process name, or none if no package matches.
        for (int i = 0; i < processInfos.size(); i++) {
            ProcessInfo process = new ProcessInfo();
            //取得进程注册的包名
			for (int j = 0; j < processInfos.get(i).pkgList.length; j++) {
				try {
					String processName = processInfos.get(i).processName;
					//去掉重要进程
					if (ProcessFilter.isImportantProcess(processName)) {
						LogUtil.d(TAG, "important processName："+ processName + "appname："
								+ pm.getApplicationLabel(pm.getApplicationInfo(processInfos.get(i).pkgList[0],PackageManager.GET_META_DATA)));
						break;
					}
					if (processInfos.get(i).pkgList.length == 1) {
						//获取进程的应该名称
						process.setAppName(pm.getApplicationLabel(pm.getApplicationInfo(processInfos.get(i).pkgList[0],PackageManager.GET_META_DATA))+"");
						process.setIcon(pm.getApplicationIcon(pm.getApplicationInfo(processInfos.get(i).pkgList[0],PackageManager.GET_META_DATA)));
						process.setPid(processInfos.get(i).pid);
						process.setPackageName(processInfos.get(i).pkgList[0]);
						process.setImportance(processInfos.get(i).importance);
						processes.add(process);
					} else {
						if (processInfos.get(i).pkgList[j].startsWith(processInfos.get(i).processName)) {
							//获取进程的应该名称
							process.setAppName(pm.getApplicationLabel(pm.getApplicationInfo(processInfos.get(i).pkgList[j],PackageManager.GET_META_DATA))+"");
							process.setIcon(pm.getApplicationIcon(pm.getApplicationInfo(processInfos.get(i).pkgList[j],PackageManager.GET_META_DATA)));
							process.setPid(processInfos.get(i).pid);
							process.setPackageName(processInfos.get(i).pkgList[j]);
							process.setImportance(processInfos.get(i).importance);
							processes.add(process);
							break;
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					// An unresolvable package is skipped; for a multi-package process, the loop
					// goes on to the next package.
					e.printStackTrace();
				}
			}
        }
        //根据前台进程优先度重排序
        for (int i = 0; i < processes.size(); i++) {
			for (int j = 0; j < processes.size() - i - 1; j++) {
				// Bubble sort with the highest importance value first; for example, 100, 400, 300
				// becomes 400, 300, 100. Equal values keep their order, since only a strict
				// less-than swaps.
				if (processes.get(j).getImportance() < processes.get(j+1).getImportance()) {
					ProcessInfo p = processes.get(j);
					ProcessInfo p2 = processes.get(j + 1);
					processes.set(j, p2);
					processes.set(j + 1, p);

				}
			}
		}
		return processes;
    }

    /** 采集所有的进程 */
    public  final List<TaskItem> buildItems(){
    	// An item is preselected for killing only if PackagePermissionChecker reports its package
    	// unprotected and its importance is service, cached or empty.
    	List<TaskItem> taskItems = new ArrayList<TaskItem>();
    	List<ProcessInfo> processes = collectProcesses();
    	// One ProcessStats instance is reused for every CPU reading.
    	ProcessStats engine = new ProcessStats();
    	for (ProcessInfo p : processes) {
    		TaskItem taskItem = new TaskItem();
    		taskItem.setIcon(p.getIcon());
    		if (PackagePermissionChecker.isUnprotectedPackage(p.getPackageName(),context)) {
				if (p.getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
						|| p.getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
						|| p.getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
					taskItem.setSelected(true);
				}else {
					taskItem.setSelected(false);
				}
				
			}else {
				taskItem.setSelected(false);
			}
    			
			taskItem.setMemory(ProcessStats.getProcessMemory(p.getPid()));
			taskItem.setProcessName(p.getPackageName());
			taskItem.setPid(p.getPid());
			taskItem.setName(p.getAppName());
    		// The raw CPU value is divided by 100 and turned into text; for example, 250 becomes
    		// "2.5%".
    		taskItem.setCpuUsage(engine.getCpuUsage(p.getPid()) / 100. + "%");
    		taskItems.add(taskItem);
    	}
    	return taskItems;
    }
	
    /** 结束所有已经标记的进程 */
    public  final void killProcesses(final List<TaskItem> all){
    	// Above API 7, selected packages are killed with killBackgroundProcesses; otherwise
    	// restartPackage is used. Items are identified by the package name stored as their process
    	// name.
    	if (Build.VERSION.SDK_INT > 7) {
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getSelected()) {
					LogUtil.d(TAG,"kill process"+all.get(i).getProcessName()+all.get(i).getName()+" memory:"+all.get(i).getMemory()+"::cpu:"+all.get(i).getCpuUsage());
					activityManager.killBackgroundProcesses(all.get(i).getProcessName());
					
				}
			}
		}else {
            for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getSelected()) {
					LogUtil.d(TAG,"kill process"+all.get(i).getProcessName()+all.get(i).getName());
					activityManager.restartPackage(all.get(i).getProcessName());
				}
			}
        }
    }
    
	/**
	 * Refills the shared memoryInfo on each call and returns available bytes.
	 */
	public long getAvailMemory(){
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
    @SuppressLint("NewApi")
	public long getTotalMemory(){
        // Before API 16 there is no totalMem, so the kilobyte total is shifted left by 10 to give
        // bytes; for example, 2048 KB gives 2097152.
        if (Build.VERSION.SDK_INT < 16) {
        	return ProcessStats.getTotalMemoryKb()<<10;
		}else {
			activityManager.getMemoryInfo(memoryInfo);
	        //API 16
	        return memoryInfo.totalMem;
		}
        
    }
	
	public ProcessUtil(Context context) {
		// Any failure, including while showing the window, is logged and swallowed, leaving later
		// fields unset. The order matters, because showQuickenWindow needs activityManager and
		// memoryInfo.
		try {
			this.context = context;
			ProcessCollector.collectProcessNames(context);
			activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			memoryInfo = new ActivityManager.MemoryInfo();
			showQuickenWindow();
		} catch (Exception e) {
			LogUtil.w(TAG, "ProcessUtil start error");
			LogUtil.w(TAG, e);
		}

	}

	/**
	 * Posted by QuickenRefreshTask three seconds after the result shows; unlike QuickenHideTask,
	 * it ignores the clicked flag.
	 */
	Runnable removeWindowTask = new Runnable() {
		public void run() {
			try {
				if ((mWindowManager != null) && (quickenView != null)) {
					mWindowManager.removeViewImmediate(quickenView);
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
}
