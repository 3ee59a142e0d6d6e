/*
 * Static view and format helpers. They set a view's background from a resource, drawable or color
 * and skip a null view. They convert dp to pixels, and they format a count of seconds as hh:mm:ss.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class TKCommonUtil 
{
	public static void resetBackgroundDrawable(View _view,int drawableId)
	{
		if(_view != null)
		{
			_view.getBackground();
			_view.setBackgroundResource(drawableId);
		}
	}

	/**
	 * setBackground(Drawable) needs API 16, so the lint check for newer API calls is suppressed
	 * here.
	 */
	@SuppressLint("NewApi")
	public static void resetBackgroundDrawable(View _view,Drawable _drawable)
	{
		if(_view != null)
		{
			_view.getBackground();
			_view.setBackground(_drawable);
		}
	}
	
	public static void resetBackgroundColor(View _view,int color)
	{
		if(_view != null)
		{
			_view.getBackground();
			_view.setBackgroundColor(color);
		}
	}
	

	public static int dip2px(Context _context,float dpValue)
	{
		final float scale = _context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive result to nearest: 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dpValue*scale+0.5f);
	}

	/**
	 * Negative input yields 00:00:00. Hours are capped at 24, and each field is padded to two
	 * digits. Examples: 3725 s becomes 01:02:05, and 90000 s is 25 h, capped to 24:00:00.
	 */
	public static String handlerTimeFormat(long _timeSecond)
	{
		String result = "00:00:00";
		
		if(_timeSecond >= 0)
		{
			long hours = _timeSecond/3600;
			long minute = (_timeSecond%3600)/60;
			long second = (_timeSecond%3600)%60;
			
			result = "";
			
			if(hours > 0)
			{
				if(hours >= 24)
				{
					hours = 24;
				}
				else
				{
					hours = hours;
				}
			}
			else
			{
				hours = 0;
			}
			
			if(hours >= 10)
			{
				result += ""+hours;
			}
			else
			{
				result += "0"+hours;
			}
			
			result += ":";
			
			if(minute > 0)
			{
				if(minute >= 60)
				{
					minute = 60;
				}
				else
				{
					minute = minute;
				}
			}
			else
			{
				minute = 0;
			}
			
			if(minute >= 10)
			{
				result += ""+minute;
			}
			else
			{
				result += "0"+minute;
			}
			
			result += ":";
			
			if(second > 0)
			{
				if(second >= 60)
				{
					second = 60;
				}
				else
				{
					second = second;
				}
			}
			else
			{
				second = 0;
			}
			
			if(second >= 10)
			{
				result += ""+second;
			}
			else
			{
				result += "0" + second;
			}
		}
		
		return result;
	}

}
