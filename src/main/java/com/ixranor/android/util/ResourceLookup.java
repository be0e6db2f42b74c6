/*
 * Looks up resource ids by type and name at run time, so code can reach layouts, views, strings
 * and colors without compiled R references.
 */
package com.ixranor.android.util;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceLookup {
	public static String LOG_TAG = "WIGiRes";
	private static String packageName = null;
	private static Resources resources = null;
	
	public static  String getString(Context context, String resourceName){
		return context.getString(getResourceId(context,"string",resourceName));
	}

	public static  int getColor(Context context, String resourceName){
		return context.getResources().getColor(getResourceId(context,"color",resourceName));
	}
	/**
	 * The package name and resources come from the first context and are reused on every later
	 * call; getIdentifier returns 0 for an unknown name.
	 */
	public static int getResourceId(Context context, String resourceType,String resourceName) {
		int id;

		if (packageName == null)
			packageName = context.getPackageName();
		if (resources == null)
			resources = context.getResources();

		try {
			id = resources.getIdentifier(resourceName, resourceType, packageName);

		} catch (Resources.NotFoundException x) {
			Logger.debug(LOG_TAG,x.toString());
			return 0;
		}
		return id;
	}
}
