/*
 * Shows a short or long toast through the application context held by App, and does nothing for an
 * empty string.
 */
package org.alrilix.android.utils;

import android.widget.Toast;

import org.alrilix.android.App;

public class Ctoast
{
	public final static int tshort = Toast.LENGTH_SHORT;
	public final static int tlong = Toast.LENGTH_LONG;

	public static void show(String txt)
	{
		// An empty string shows no toast at all.
		if (txt.length() != 0)
		{
			Toast.makeText(App.getInstance().getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLong(String txt)
	{
		if (txt.length() != 0)
		{
			Toast.makeText(App.getInstance().getApplicationContext(), txt, Toast.LENGTH_LONG).show();
		}
	}
}
