/*
 * Stand-in for the payment SDK's activity. Billing is not rebuilt: it finishes without paying.
 */
package com.alipay.android;

import android.app.Activity;
import android.os.Bundle;

public class AlixPay extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}
}
