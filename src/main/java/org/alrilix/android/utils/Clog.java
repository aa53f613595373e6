package org.alrilix.android.utils;

import android.util.Log;

public class Clog
{
	public static final String error = "error";
	public static final String check = "check";
	// tag used for all log output
	public static final String debug = "mydebug";

	/**
	 * Writes info at info level. Setting debug to anything other than "mydebug" would drop all
	 * output.
	 */
	public static void log(String info)
	{
		// always logged under the debug tag
		if (debug.equals("mydebug"))
		{
			Log.i(debug, info);
		}
	}
}
