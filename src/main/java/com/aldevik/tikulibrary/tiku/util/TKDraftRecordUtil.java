/*
 * Keeps the stroke history of a drawing pad as lists of Path and rebuilds the picture as a new
 * bitmap for undo and redo. push adds a finished stroke to the undo list and clears redo. Once ten
 * undoable paths are held, the oldest moves to a permanent list and can no longer be undone. undo
 * and redo move one path between the undo and redo lists. They then paint a gray background and
 * replay the permanent paths, followed by the undo list, with the caller's Paint.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public class TKDraftRecordUtil
{

    //撤销的最大步骤数
    private final int MAX_SIZE = 10;
    //撤销数组
    private ArrayList<Path> mUndoList = new ArrayList<Path>();
    //回滚数组
    private ArrayList<Path> mRedoList = new ArrayList<Path>();
    //超过最大步骤数的收集数组
    private ArrayList<Path> mOldActionList = new ArrayList<Path>();
    
    /**
     * Fills each new bitmap before strokes are replayed: a gray fill with its alpha replaced by
     * 100 of 255.
     */
    private Paint bgPaint = null;
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * The size fixes every bitmap undo and redo create; a zero or negative size makes
     * Bitmap.createBitmap throw.
     */
    public TKDraftRecordUtil(int _width,int _height)
    {
    	this.viewWidth = _width;
    	this.viewHeight = _height;
    	bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	bgPaint.setStrokeWidth(8);
    	bgPaint.setColor(0xff888888);
    	bgPaint.setStyle(Paint.Style.FILL);
    	bgPaint.setDither(true);
    	bgPaint.setFilterBitmap(true);
    	bgPaint.setStrokeCap(Paint.Cap.ROUND);
    	bgPaint.setStrokeJoin(Paint.Join.ROUND);
    	bgPaint.setTextSkewX(0);
    	bgPaint.setAlpha(100);
    }
    
    /**
     * 顾名思义，压入数组，在绘画动作结束后调用
     *
     * @param undoBitmap
     */
    public void push(Path undoBitmap)
    {
        // A null path adds nothing but still empties the redo list.
        if (undoBitmap != null)
        {
            //如果超出总步骤数，则删除第一步，并存入oldaction
            if (mUndoList.size() >= MAX_SIZE)
            {
                Path removedPath = mUndoList.get(0);
                mOldActionList.add(removedPath);
                // Example: after 12 pushes, strokes 3 to 12 are undoable and strokes 1 and 2 sit
                // in mOldActionList.
                mUndoList.remove(0);
            }
            //添加新的步骤
            mUndoList.add(undoBitmap);
        }
        //添加步骤后，把回滚清空，然后重新接受动作，再进行回滚
        mRedoList.clear();
    }

    
    /**
     * 撤销一步并返回重绘后的画面
     * @return
     */
    public Bitmap undo(Paint _paint)
    {
    	// Each call makes a new bitmap, so earlier returned bitmaps are not changed.
    	Bitmap returnBitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
	    Canvas cacheCanvas = new Canvas(returnBitmap);
		cacheCanvas.drawRect(0,0,viewWidth,viewHeight,bgPaint);
		
        //如果能撤销
        if (canUndo())
        {
            //把最新的action返回
            Path returnPath = mUndoList.get(mUndoList.size() - 1);
            // The undone path goes to the redo list so a later redo can restore it, unless a push
            // clears it first.
            mRedoList.add(returnPath);
            //删除最新的步骤
            mUndoList.remove(mUndoList.size() - 1);
            
            // Permanent strokes are drawn first so the remaining steps land on top in their
            // original order.
            for (Path _path : mOldActionList)
            {
                //先绘制填满屏幕之前的步骤
                cacheCanvas.drawPath(_path, _paint);
            }
            for (Path _path : mUndoList)
            {
            	cacheCanvas.drawPath(_path, _paint);
            }
            return returnBitmap;
        }
        else
        {
        	 // With nothing to undo, mUndoList is empty, so only the permanent strokes are drawn.
        	 for (Path _path : mOldActionList)
             {
                 //先绘制填满屏幕之前的步骤
        		 cacheCanvas.drawPath(_path, _paint);
             }
        }
        return returnBitmap;
    }

    public Bitmap redo(Paint _paint)
    {
    	Bitmap returnBitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
	    Canvas cacheCanvas = new Canvas(returnBitmap);
		cacheCanvas.drawRect(0,0,viewWidth,viewHeight,bgPaint);
		
        //如果能回滚
        if (canRedo())
        {
            //把最新的action返回
            Path returnPath = mRedoList.get(mRedoList.size() - 1);
            // When the redo list is empty, the picture is just redrawn from the current lists.
            mUndoList.add(returnPath);
            //删除最新的步骤
            mRedoList.remove(mRedoList.size() - 1);
        }
        for (Path _path : mOldActionList)
        {
            //先绘制填满屏幕之前的步骤
        	cacheCanvas.drawPath(_path, _paint);
        }
               
        for (Path _path : mUndoList)
        {
        	cacheCanvas.drawPath(_path, _paint);
        }
        
        return returnBitmap;
    }

    
    public boolean canUndo()
    {
        return mUndoList.size() > 0;
    }

    public boolean canRedo()
    {
        return mRedoList.size() > 0;
    }

    /**
     * Only undoable steps are cleared; paths in mOldActionList still appear in the next redrawn
     * bitmap.
     */
    public void clearUndo() 
    {
    	mUndoList.clear();
    }
    
    public void clearRedo()
    {
    	mRedoList.clear();
    }
    
    /**
     * After this, the next undo or redo returns only the background.
     */
    public void clearAll()
    {
    	mUndoList.clear();
    	mRedoList.clear();
    	mOldActionList.clear();
    }
    
}
