package com.garlalin.breakingnews;

import android.content.Context;

import com.garlalin.breakingnews.database.SqlHelper;

public class CacheManager {

	/**
	 * Deletes the cached RSS data and marks the RSS cache as cleaned.
	 * 
	 * @param context
	 *            This is the context of the requesting activity.
	 */
	static void RssClear(Context context) {
		SqlHelper DAO = SqlHelper.getInstance(context);
		DAO.rssDelete();
		MyLog.d("BN Message", "CacheManager: RSS Deleted");
		// Set only after rssDelete returns, so an exception leaves RSSClean unchanged.
		DefaultManager.RSSClean = true;
		MyLog.d("BN Message", "CacheManager: RSS Clear called");
	}
}
