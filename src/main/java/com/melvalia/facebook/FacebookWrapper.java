/*
 * Provides login, sharing and lifecycle calls that do nothing and return fixed defaults: not
 * logged in, an empty user name and no publish permission. Besides the permission name constants,
 * its one working piece is a helper that replaces the first occurrence of a substring.
 */
package com.melvalia.facebook;

public class FacebookWrapper {
	public static final String TAG = "FacebookWrapper";
	
	public static final String PERMISSION_FRIEND = "user_friends";
	public static final String PERMISSION_PUBLISH = "publish_actions";
	public static final String PERMISSION_PROFILE = "public_profile";
	
	public static void Activity_onCreate(){}
	public static void Activity_OnDestroy(){}
	
	public static boolean isLogin(){ return false;}
	public static String getUserName(){return "";}
	public static boolean hasPublishPermission(){return false;}
	
	public static void Login(){}
	public static void  Logout(){}
	public static void ShareContent(String name, String subName, String strLink, String picUrl){}
	public static void ShareWithPhoto(){}
	public static void HandlePendingAction(){}
	public static void CancelPendingAction(){}
	
	 public static StringBuffer s_strBuffer = new StringBuffer();
	 	/**
	 	 * Rebuilds the result in the shared s_strBuffer after clearing it; e.g. ("a-b-c", "-",
	 	 * "+") gives "a+b-c", a missing target returns the source unchanged, and an empty
	 	 * strToChange inserts Strchanged at the start.
	 	 */
	 	static  String stringChange(String strSources, String strToChange,String Strchanged)
	    	{
         // 字符串替换的函数
	    		int nPos = strSources.indexOf(strToChange);
	    		// 被替换字符串的长度
	    		int nLen = strToChange.length();  		
	    		s_strBuffer.delete(0, s_strBuffer.length());
			    s_strBuffer.append(strSources);
	    	
			    if (nPos >= 0)  {
				    	s_strBuffer.delete(nPos, nPos + nLen);
					s_strBuffer.insert(nPos, Strchanged);
			    	}	    	
	    		return s_strBuffer.toString();	    	
	    	}

}
