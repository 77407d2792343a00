package com.garlalin.breakingnews;

import android.util.Log;

//This class sets the debug value to log the debug messages of entire application.
// To keep it false for production as default.
public class MyLog {
	
	public static boolean BNDebug = false;
	
	public static void d(String Tag, String Message)
	{
		if(BNDebug)
			{
				Log.d(Tag, Message);
			}
	
	}
}
