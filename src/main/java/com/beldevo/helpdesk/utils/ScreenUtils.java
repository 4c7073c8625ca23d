/*
 * Converts dp to pixels by display density, e.g. 10 dp at density 1.5 gives 15 px.
 */
package com.beldevo.helpdesk.utils;

import android.content.Context;

public class ScreenUtils {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
