/*
 * Works out how many fixed-width cells fit across the activity's screen after margins, and how
 * wide the gaps between them come out. getColumn starts from the most cells that fit with no gaps.
 * measureGrid then lowers that count until the even gap reaches item_space, and the leftover width
 * is split into the reported space.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.aldevik.tikulibrary.tiku.entity.TKBestGridColumnModel;

public class TKBestGridColumnUtil 
{
	//获取最佳格子布局样式
	public static TKBestGridColumnModel getColumn(Activity _context,int item_size,int item_space,int margin_start,int margin_end)
	{
		// An all-zero model is returned when the context is null, item_size is not positive or
		// item_space is negative.
		TKBestGridColumnModel result = new TKBestGridColumnModel(0,0,0,0);
		
		if(_context != null && item_size > 0 && item_space >= 0)
		{
            DisplayMetrics _dm = new DisplayMetrics();
            _context.getWindowManager().getDefaultDisplay().getMetrics(_dm);
            
            int total_size = _dm.widthPixels - margin_start - margin_end;
            // Example: width 1080 with margins 20 and 20 gives total 1040, and item 200 gives 5
            // columns at first.
            int num_column = total_size/item_size;
            
            // Continuing the example with item_space 16: 5 columns leave 40 over 4 gaps, which is
            // 10, less than 16. 4 columns leave 240 over 3 gaps, which is 80, so 4 is returned.
            int resutl_num_column = measureGrid(total_size,item_size,item_space,num_column);
            
            int resutl_num_space = 0;
            // Integer division drops the remainder of the gap split, so a few pixels may stay
            // unused at the edge.
            int _sum_space = total_size - resutl_num_column*item_size;
    		//中间空隙
    		if(resutl_num_column - 1 > 0)
    		{	      
    			resutl_num_space = _sum_space/(resutl_num_column - 1);
    	    }
    		else if(resutl_num_column > 0)
    		{
    			// With one column the remainder goes to a single space. With no column the space
    			// stays zero.
    			resutl_num_space = _sum_space/resutl_num_column;
    		}
    		
    		result.setCount(resutl_num_column);
    		result.setBound(total_size);
    		result.setItem(item_size);
    		result.setSpace(resutl_num_space);
        }
		
		return result;
	}
	
	/**
	 * Returns start_num_column unchanged when it is 1 or less or the inputs are out of range.
	 * Otherwise it steps down one column per recursion and stops at the first count whose even gap
	 * is at least item_space.
	 */
	private static int measureGrid(int total_size,int item_size,int item_space,int start_num_column)
	{
		int num_column = start_num_column;
		if(total_size > 0 && 
		   item_size > 0 && 
		   item_space >= 0 && 
		   num_column > 1 &&  
		   num_column*item_size != 0)
		{
			int resutl_num_space = 0;
			
			// An exact fit leaves no gaps at all, so it is only kept when no minimum spacing is
			// requested.
			if(total_size%item_size == 0 && item_space == 0)
			{
				num_column = total_size/item_size;
			}
			else
			{
				int _sum_space = total_size - num_column*item_size;
	    		//中间空隙
	    		if(num_column - 1 > 0)
	    		{	      
	    			resutl_num_space = _sum_space/(num_column - 1);
	    	    }
	    		else
	    		{
	    			resutl_num_space = _sum_space/num_column;
	    		}
	    		
	    		if(resutl_num_space < item_space)
	    		{
	    			//递归
	    			if(num_column - 1 == 0)
	    			{
	    				num_column = 1;
	    			}
	    			else
	    			{
	    				num_column = measureGrid(total_size,item_size,item_space,num_column-1);
	    			}
	    		}
				
			}
		}
		return num_column;
	}
}
