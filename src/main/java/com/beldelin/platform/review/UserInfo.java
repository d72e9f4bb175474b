/*
 * Holds the current user and the list paging state as static fields shared by all review screens.
 * setUserInfo stores identity in one call, and setLanguage accepts only the codes in langLs.
 */
package com.beldelin.platform.review;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class UserInfo
{
    public static String userName="";
    public static String userId="";
    public static String iconUrl="";
    public static String itemId="";
    public static String language="en";
    private static List<String> langLs = Arrays.asList("en","tw");

    public static boolean isHideMine = false;

    public static int sentCurPage = 0;
    public static int sentTotalPage = 0;
    public static int receiveCurpage = 0;
    public static int receiveTotalPage = 0;

    public static boolean ENABLE_LOG = false;
    public static void setUserInfo(String userName,String userId,String iconUrl)
    {
        UserInfo.userName = userName;
        UserInfo.userId = userId;
        UserInfo.iconUrl = iconUrl;
    }
    
	/**
	 * An empty, null or unlisted code such as "fr" is ignored, and the previous language ("en" by
	 * default) stays.
	 */
	public static void setLanguage(String language){
		if(!TextUtils.isEmpty(language) && langLs.contains(language)){
			UserInfo.language = language;
		}
	}
}
