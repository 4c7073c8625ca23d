// Stand-in for the IM SDK's EMError: the connection error codes the app handles.
package com.easemob;

public class EMError {
	public static final int USER_REMOVED = -1023;
	public static final int CONNECTION_CONFLICT = -1014;
}
