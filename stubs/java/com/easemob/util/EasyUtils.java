// Stand-in for the IM SDK's EasyUtils: whether this app's process runs in the foreground.
package com.easemob.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

public class EasyUtils {
	public static boolean isAppRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo p : am.getRunningAppProcesses())
			if (p.pid == Process.myPid())
				return p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return false;
	}
}
