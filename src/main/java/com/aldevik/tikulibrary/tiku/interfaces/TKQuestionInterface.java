/*
 * Defines what a question item offers to the rest of the library. That covers paper, index and
 * type data, the exam and resolution views with matching release calls, and cached and user
 * answers. It also covers a draft window, text size and state setters, and three kinds of
 * collection: exam, resolution and error. Views and collections take a Context, since
 * implementations inflate layouts or reach storage with it. Lists of these items are handed to
 * TKUpLoadAnswerInterface together with pictures for upload.
 */
package com.aldevik.tikulibrary.tiku.interfaces;

import android.content.Context;
import android.view.View;

import com.aldevik.tikulibrary.tiku.entity.TKPictureInQuestionModel;

public interface TKQuestionInterface 
{

	public boolean addPicture(TKPictureInQuestionModel _picture);
	
	public boolean removePicture(TKPictureInQuestionModel _picture);

	
	//设置序号
	public void setIndex(int _index);
	
	//获取序号
	public int getIndex();
	
	//连续编号的考题序号
	public void setNum(int _num);
	
	//连续编号的考题序号
	public int getNum();
	
	//考题总数
	public void setSum(int _sum);

	//考题总数
	public int getSum();
	
	/**
	 * Implementations may build the view on the first call and return the same one later;
	 * releaseExamView is the paired teardown.
	 */
	public View getExamView(Context _context);
	
	public void releaseExamView();
	
	public View getResolutionView(Context _context);
	
	public void releaseResolutionView();

    public String getCacheAnswer(Context _context);
    
    public boolean isCacheAnswer(Context _context);
    
	public void cacheAnswer(Context _context);
	
    public String getUserAnswer();
    
	public boolean isUserAnswered(); 
	
	public void setWatchMode(boolean _isWatchMode);
	
	public void showDraftWindow(Context _context, int _examType, View rootView, int gravity, int _x,int _y);
	
	public void dismissDraftWindow();
	
	public boolean isDraftShowing();

	public int getType();
	
	public String getPaperName();
	
	public String getPaperId();
	
	public String getQuestionId();
	
	/**
	 * In TKMemo this returns the same value as getIndex.
	 */
	public int getQuestionIndex();
	
	public void setExamTextSize(float _textsize);
	
	public void setResolutionTextSize(float _textsize);

	public void setExamState(Context _context,int _state);
	
	public void setResolutionState(Context _context,int _state);
	
	public int getAnswerState();
    
	//考题收藏
	public boolean isCollectExam(Context _context);
	
	public void collectExam(Context _context);
	
	public boolean cancelCollectExam(Context _context);
	
	//解析收藏
	public boolean isCollectResolution(Context _context);
	
	public void collectResolution(Context _context);
	
	public boolean cancelCollectResolution(Context _context);
	
	//纠错收藏
	public boolean isCollectError(Context _context);
	
	public void collectError(Context _context);
	
	public boolean cancelCollectError(Context _context);

}
