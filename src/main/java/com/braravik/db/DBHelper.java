/*
 * Opens the xUtils database braravik.db on the first onCreate call and returns that same DbUtils
 * handle on later calls to this helper.
 */
package com.braravik.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DBHelper {
	 DbUtils dbUtils ;
	
	public  DbUtils onCreate(Context context) {
		 
		if (dbUtils == null) {
			dbUtils = DbUtils.create(context, "braravik.db");

		}
	    return 	dbUtils;
	}
}
