/*
 * Stand-in for the UnionPay payment plug-in's entry point com.unionpay.UPPayAssistEx. A billing
 * service is not rebuilt here: the plug-in is never installed, so nothing gets paid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
	/** What startPay answers while the plug-in is not installed. */
	public static final int PLUGIN_NOT_INSTALLED = -1;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn,
			String mode) {
		return PLUGIN_NOT_INSTALLED;
	}

	/** Installs nothing: there is no plug-in to install. */
	public static void installUPPayPlugin(Context context) {
	}
}
