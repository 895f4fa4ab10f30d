/*
 * Reports a pro build when the build_is_pro integer resource equals 1.
 */
package com.welvinex.strummingpartner;

import android.content.Context;

public class Build {

	public static boolean isPro(Context context) {
		return context.getResources().getInteger(R.integer.build_is_pro) == 1;
	}
}
