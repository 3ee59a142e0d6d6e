/*
 * Holds one user id in a static field shared process-wide, null until set.
 */
package com.aldevik.tikulibrary.tiku.entity;

public class TKUser 
{
	private static String userId;
	
	public static String getUserId()
	{
		return userId;
	}
	
	public static void setUserId(String _userId)
	{
		userId = _userId;
	}
}
