// Stand-in for xUtils 2's DbUtils (xUtils 2 is not served on Maven Central): only create(), which creates the named SQLite database.
package com.lidroid.xutils;

import android.content.Context;

public class DbUtils {
	public static DbUtils create(Context context, String dbName) {
		context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null).close();
		return new DbUtils();
	}
}
