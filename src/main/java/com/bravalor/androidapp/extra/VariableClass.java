/*
 * Holds app-wide constants and a few mutable static slots: news API endpoints, image host
 * fragments, category keys, a default page value, a token registration URL and advertising ids.
 * Every member is static, so values are read or reassigned without an instance.
 */
package com.bravalor.androidapp.extra;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VariableClass {

	/**
	 * The reference is final but the list itself stays mutable; it starts empty in the static
	 * block below.
	 */
	public static final ArrayList<String> FB_PERMISSIONS;

	static {
		FB_PERMISSIONS = new ArrayList<String>();
	}

	/**
	 * Created empty; being final only fixes the reference, so entries can still be added at
	 * runtime.
	 */
	public static final List<String> PERMISSIONS = new ArrayList<String>();

	public static final String apiSearchNews = "http://api.cinemanews.example/api/newssearch";
	public static final String apiCategoryList = "http://api.cinemanews.example/api/newsbycategory";
	public static final String apiCategory = "http://api.cinemanews.example/api/combinednews";
	public static final String apiCombinedCategoryList = "http://api.cinemanews.example/api/combinedcategorynews";
	public static final String newImageUrl = "img.cinemanews.example/";
	public static final String oldImageUrl = "203.0.113.22/imageOptimizer";
	public static final String detailImageUrlOld = "203.0.113.22/moviebuzz";
	public static final String detailImageUrlnew = "api.cinemanews.example";
	public static final String bollyWood = "bollywood";
	public static final String hollyWood = "hollywood";
	public static final String reviews = "reviews";
	public static final String tvnews = "tvnews";
	public static final String gossip = "gossip";
	public static final String boxoffice = "boxoffice";
	public static final String interview = "interviews";
	/**
	 * Kept as a String, not an int.
	 */
	public static final String page = "1";
	public static final String apiNewsFromNotification = "http://api.cinemanews.example/api/fullnews";
	/**
	 * Ends with "?", so query parameters can be appended directly after it.
	 */
	public static final String UpdateToken = "http://api.cinemanews.example/api/iosregister?";


	/**
	 * Starts null and is not final; readers must handle the null case until something assigns it.
	 */
	public static JSONArray ja1=null;

	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Empty by default and not final, so it can be assigned at runtime.
	 */
	public static String googleBannerId = "";
  
	public static String googleInterStitialId = "";
}
