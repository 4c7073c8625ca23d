/*
 * Static helpers that look at the running app through ActivityManager: one checks whether the
 * current process has a given name, the other whether the app is in the background. Both find this
 * process's own entry by comparing each RunningAppProcessInfo pid with Process.myPid(). The
 * private constructor throws, so the class is only used through its static methods.
 */
package com.beldevo.helpdesk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * app方法工具类
 */

public class AppUtils {

	/**
	 * Throws even when reached by reflection, so no instance can ever exist.
	 */
	private AppUtils() {
		throw new AssertionError();
	}

	/**
	 * 判断当前进程是否为指定进程名
	 * 
	 * @param context
	 *            上下文
	 * @param processName
	 *            进程名
	 * @return true 是 false 否
	 */
	public static boolean isNamedProcess(Context context,
			String processName) {
		// Stays false when context is null, the process list is empty, or no entry matches both
		// pid and name.
		boolean isNamedProcess = false;
		if (context != null) {
			int pid = android.os.Process.myPid();
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processInfoList = manager
					.getRunningAppProcesses();
			if (!ListUtils.isEmpty(processInfoList)) {
				for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
					// Only this process's own entry can match, so passing the name of another
					// process always gives false.
					if (processInfo != null && processInfo.pid == pid) {
						if (ObjectUtils.isEquals(processName,
								processInfo.processName)) {
							isNamedProcess = true;
							break;
						}
					}
				}
			}
		}

		return isNamedProcess;
	}

	/**
	 * 判断app是否处于后台
	 * 
	 */
	public static boolean isApplicationInBackground(final Context context) {
		// Unlike isNamedProcess, context is not null-checked here and must be non-null.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Since Android 5.0 getRunningTasks returns only the app's own tasks: ask this process's importance instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.RunningAppProcessInfo> processInfoList = am
					.getRunningAppProcesses();
			if (!ListUtils.isEmpty(processInfoList)) {
				for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
					if (processInfo != null && processInfo.pid == android.os.Process.myPid()) {
						// Any importance other than IMPORTANCE_FOREGROUND, such as visible or
						// service, counts as background.
						return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					}
				}
			}
			// If this process's entry is not found, the app is reported as not in the background.
			return false;
		}
		// Older path: takes the top task of the whole device and counts the app as background when
		// that task's top activity belongs to another package.
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (taskList != null && !taskList.isEmpty()) {
			ComponentName topActivity = taskList.get(0).topActivity;
			if (topActivity != null
					&& !topActivity.getPackageName().equals(
							context.getPackageName())) {
				return true;
			}
		}
		// An empty task list or a null top activity is treated as foreground.
		return false;
	}
}
