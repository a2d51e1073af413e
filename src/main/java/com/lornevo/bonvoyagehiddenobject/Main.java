/*
 * Game activity that takes its Resources from the base context, got through a reflective
 * getBaseContext call, and shows or hides the PopUtils window as it resumes or pauses.
 */
package com.lornevo.bonvoyagehiddenobject;

import android.content.Context;
import android.content.res.Resources;

import com.solvito.MainActivity;
import com.muzhiwan.embed.sdk.PopUtils;

import java.lang.reflect.Method;

public class Main extends MainActivity {
	

	
	@Override
	public Resources getResources() {
		try {
	         // Any failure in the reflective lookup or call prints the trace and falls back to the
	         // superclass resources.
	         final Method method = this.getClass().getMethod("getBaseContext");
	         final Context baseContext = (Context) method.invoke(this);
	         return baseContext.getResources();
	 } catch (final Exception e) {
	         e.printStackTrace();
	         return super.getResources();
	 }
	}

	

	 
	@Override
	protected void onPause() {
		// Hide the pop-up window
		super.onPause();
		PopUtils.hideWindow(this);
	}

	@Override
	protected void onResume() {
		// Show the pop-up window
		super.onResume();
		
		PopUtils.showWindow(this);
	}

		
}
