/*
 * Stand-in for the payment SDK's helper. Billing is not rebuilt: there is no secure-pay plugin,
 * so isMobile_spExist answers false unless a test sets it.
 */
package com.alipay.android;

import android.content.Context;

public class MobileSecurePayHelper
{
	private static boolean sMobileSpExist = false;

	public MobileSecurePayHelper(Context context)
	{
	}

	public boolean isMobile_spExist()
	{
		return sMobileSpExist;
	}
}
