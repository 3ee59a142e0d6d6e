/*
 * Represents a question item that only shows a paper title and a topic text, with no answers,
 * pictures, draft window or collection. Those interface members do nothing or return fixed values.
 * getExamView and getResolutionView each inflate their own layout on the first call, fill it once
 * from the constructor fields and then keep returning that same view. Both views share one font
 * size. It is loaded from a dimension resource while still zero, and the two text-size setters
 * push it into the UbbViews inside the matching view.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

public class TKMemo implements TKQuestionInterface
{
	private String paperName = null;
	
	private String paperId = null;
	
	/**
	 * Stays -1 until set by the constructor or setIndex; getIndex and getQuestionIndex both return
	 * it.
	 */
	private int index = -1;
	
	private String topic = null;
	
	private String imageFolderPath = null;
	
	/**
	 * Fixed type code returned by getType.
	 */
	private final int type = 6;
	
	  //内容视图
    private ViewGroup examView = null;
    /**
     * Turns true once getExamView has bound the title and topic, so the binding runs only once for
     * the inflated exam view.
     */
    private boolean isExamSetContent = false;
    private TextView examTitleTextView = null;               //考题试卷
    private TextView examIndexTextView = null;               //考题序号
    private TextView examSumTextView = null;                 //考题数量

    private UbbView examTopicView = null;                    //考题题干
    /**
     * Shared by both views, and 0.0f means no size has been chosen yet. In that case whichever
     * view is inflated first loads the default dimension. A size given earlier through a text-size
     * setter is kept instead.
     */
    private float mFontSize = 0.0f;
    
    private ViewGroup resolutionView = null;
    /**
     * Resolution-side counterpart of isExamSetContent, set at the end of the first
     * getResolutionView.
     */
    private boolean isResolutionSetContent = false;
    
    
    private TextView resolutionTitleTextView = null;         //解析试卷
    
    private TextView resolutionIndexTextView = null;         //解析序号
    
    private TextView resolutionSumTextView = null;           //解析数量

    private UbbView resolutionTopicView = null;              //解析题干
    
    private int mState = 0;
	
	/**
	 * paperName and topic may be null: the getters then hide the title with INVISIBLE and the
	 * topic with GONE.
	 */
	public TKMemo(String _paperName,String _paperId,int _index,String _topic,String _imageFolderPath) 
	{
		this.paperName = _paperName;
		this.paperId = _paperId;
		this.index = _index;
		this.topic = _topic;
		this.imageFolderPath = _imageFolderPath;
	}
	
	@Override
	public boolean addPicture(TKPictureInQuestionModel _picture)
	{	
		return false;
	}
	
	@Override
	public boolean removePicture(TKPictureInQuestionModel _picture)
	{
		return false;
	}

	
	//逐个设置的考题序号
	@Override
	public void setIndex(int _index)
	{	
		this.index = _index;
	}
	
	//逐个设置的考题序号
	@Override
	public int getIndex()
	{
		return this.index;
	}
    
	//连续编号的考题序号
	@Override
	public void setNum(int _num)
	{	
		
	}
	
	//连续编号的考题序号
	@Override
	public int getNum()
	{	
		// Continuous numbering is not held here: setNum ignores its argument and this returns 0.
		return 0;
	}
	
	//考题总数
	@Override
	public void setSum(int _sum)
	{	
		
	}

	//考题总数
	@Override
	public int getSum()
	{	
		// A fixed -1 is returned, since setSum stores nothing.
		return -1;
	}

	@Override
	public View getExamView(Context _contex) 
	{	
		// The layout is inflated on the first call and reused afterwards.
		if(this.examView == null)
		{
			this.initExamView(_contex);
		}
		
		// After the first call this block is skipped, so a later call returns the cached view as
		// is, even with a different Context.
		if(isExamSetContent == false)
		{
			//设置试卷名称
			examTitleTextView = (TextView)examView.findViewById(R.id.tk_paper_name_textview);
			if(paperName != null)
			{
				examTitleTextView.setText(paperName);
			}
			else
			{
				// INVISIBLE keeps the title's space in the layout, while the index and sum below
				// are removed with GONE.
				examTitleTextView.setVisibility(View.INVISIBLE);
			}
			
			//设置题目次序
			examIndexTextView = (TextView)examView.findViewById(R.id.tk_index_textview);
			examIndexTextView.setVisibility(View.GONE);
			
			//设置考题总数
			examSumTextView = (TextView)examView.findViewById(R.id.tk_sum_textview);
			examSumTextView.setVisibility(View.GONE);
			
			//设置考题题干
			examTopicView = (UbbView)examView.findViewById(R.id.tk_topic_view);
			if(topic != null)
			{
				// The getter is built for this exact UbbView and the image folder, and
				// UbbHtml.fromHtml uses it while converting the topic markup.
				UbbImageGetter ig = new UbbImageGetter(_contex,topic,examTopicView,imageFolderPath);
				examTopicView.setFontSize(this.mFontSize);
				examTopicView.setText(UbbHtml.fromHtml(topic, ig, null));
			}
			else
			{
				examTopicView.setVisibility(View.GONE);
			}
		
			isExamSetContent = true;
		}

		return examView;
	}
	
	
    private void initExamView(Context _context)
	{
		LayoutInflater _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The default is taken only while mFontSize is still 0.0f. Inflating either view therefore
		// fixes the size for both, unless a setter ran first.
		if(this.mFontSize == 0.0f)
		{
			//默认大小
			this.mFontSize = _context.getResources().getDimension(R.dimen.tk_low_font_size);
		}
		
		// With a null root the layout's own root parameters are not applied; the caller attaches
		// the returned view.
		examView = (ViewGroup) _inflater.inflate(R.layout.tk_item_memo_common_layout, null);
	}
	
	@Override
	public void releaseExamView() 
	{	
		
	}
	
	@Override
	public View getResolutionView(Context _contex) 
	{
		// Same inflate-once and bind-once steps as getExamView, but with the resolution layout and
		// its own topic view id.
		if(this.resolutionView == null)
		{
			this.initResolutionView(_contex);
		}
		
		
		if(isResolutionSetContent == false)
		{
			//设置试卷名称
			resolutionTitleTextView = (TextView)resolutionView.findViewById(R.id.tk_paper_name_textview);
			if(paperName != null)
			{
				resolutionTitleTextView.setText(paperName);
			}
			else
			{
				resolutionTitleTextView.setVisibility(View.INVISIBLE);
			}
			
			//设置题目次序
			resolutionIndexTextView = (TextView)resolutionView.findViewById(R.id.tk_index_textview);
			resolutionIndexTextView.setVisibility(View.GONE);
			
			//设置考题总数
			resolutionSumTextView = (TextView)resolutionView.findViewById(R.id.tk_sum_textview);
			resolutionSumTextView.setVisibility(View.GONE);
	    		
			//设置解析试题题干
			resolutionTopicView = (UbbView)resolutionView.findViewById(R.id.tk_resolution_topic_view);
			if(topic != null)
			{
				UbbImageGetter ig = new UbbImageGetter(_contex,topic,resolutionTopicView,imageFolderPath);
				resolutionTopicView.setFontSize(this.mFontSize);
				resolutionTopicView.setText(UbbHtml.fromHtml(topic, ig, null));
			}
			else
			{
				resolutionTopicView.setVisibility(View.GONE);
			}
			
			isResolutionSetContent = true;
		}

		return resolutionView;
	}
	
    private void initResolutionView(Context _context)
	{
		LayoutInflater _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(this.mFontSize == 0.0f)
		{
			//默认大小
			this.mFontSize = _context.getResources().getDimension(R.dimen.tk_low_font_size);
		}
		
		resolutionView = (ViewGroup) _inflater.inflate(R.layout.tk_item_memo_resolution_common_layout, null);
	}
	
	@Override
	public void releaseResolutionView() 
	{	
		
	}

	@Override
	public String getCacheAnswer(Context _context) 
	{	
		// There is no answer to cache or record, so the answer queries give null or false and
		// cacheAnswer does nothing.
		return null;
	}
	
	@Override
	public boolean isCacheAnswer(Context _context) 
	{	
		return false;
	}
	
	@Override
	public void cacheAnswer(Context _context) 
	{	
		
	}
	
	@Override
	public String getUserAnswer() 
	{	
		return null;
	}
	
	@Override
	public boolean isUserAnswered()
	{	
		return false;
	}

	@Override
	public void setWatchMode(boolean _isWatchMode)
	{
		
	}

	
	@Override
	public void showDraftWindow(Context _context, int _examType, View _rootView, int _gravity, int _x,int _y) 
	{
		
	}
	
	@Override
	public void dismissDraftWindow() 
	{	
		
	}
	
	@Override
	public boolean isDraftShowing() 
	{
		return false;
	}

	@Override
	public int getType()
	{
		return this.type;
	}
	
	@Override
	public String getPaperName()
	{
		return this.paperName;
	}
	
	@Override
	public String getPaperId()
	{
		return this.paperId;
	}
	
	@Override
	public String getQuestionId()
	{
		// No question id is held, so null is returned.
		return null;
	}

	@Override
	public int getQuestionIndex()
	{	
		return this.index;
	}

	/**
	 * The equality check compares against the shared mFontSize. If the resolution side already
	 * applied this size, the exam view is still given it before returning.
	 */
	@Override
	public void setExamTextSize(float _textsize)
	{
		if(this.mFontSize == _textsize)
		{
			setFontSize(examView,mFontSize);
			return;
		}
		// The new size also reaches the resolution view if that view is bound later. A resolution
		// view that is already bound keeps its size until setResolutionTextSize is called.
		this.mFontSize = _textsize;
		setFontSize(examView,mFontSize);
	}
	
	@Override
	public void setResolutionTextSize(float _textsize)
	{
		// Same shared-size early return as setExamTextSize, this time still applying it to the
		// resolution view.
		if(this.mFontSize == _textsize)
		{
			setFontSize(resolutionView,mFontSize);
			return;
		}
		this.mFontSize = _textsize;
		setFontSize(resolutionView,mFontSize);
	}
	
	/**
	 * Walks the tree depth first: each UbbView child gets the size, and any other ViewGroup is
	 * searched recursively. A UbbView is not searched further, and a null container, such as a
	 * view not yet inflated, is skipped.
	 */
	private void setFontSize(ViewGroup _contView, float _textsize)
	{
		if(_contView != null)
		{
	        int childCount = _contView.getChildCount();
	        for (int viweIndex = 0; viweIndex < childCount; viweIndex++) 
	        {
	            final View itemView = _contView.getChildAt(viweIndex);
	            if (itemView instanceof UbbView) 
	            {
	                ((UbbView) itemView).setFontSize(_textsize);
	            } 
	            else if (itemView instanceof ViewGroup) 
	            {
	                setFontSize((ViewGroup) itemView,_textsize);
	            }
	        }
		}
	}

	@Override
	public void setExamState(Context _context,int _state) 
	{	
		
	}
	
	@Override
	public void setResolutionState(Context _context,int _state) 
	{	
		
	}

	@Override
	public int getAnswerState()
	{
		// Reports a fixed state 3; setExamState and setResolutionState ignore their input.
		return 3;
	}
    
	//考题收藏
	@Override
	public boolean isCollectExam(Context _context) 
	{	
		// Nothing is collected for this item: each query and cancel call returns false, and each
		// collect call does nothing.
		return false;
	}
	
	@Override
	public void collectExam(Context _context) 
	{	
		
	}
	
	@Override
	public boolean cancelCollectExam(Context _context)
	{	
		return false;
	}
	
	//解析收藏
	@Override
	public boolean isCollectResolution(Context _context)
	{	
		return false;
	}
	
	@Override
	public void collectResolution(Context _context)
	{	
		
	}
	
	//解析收藏
	@Override
	public boolean cancelCollectResolution(Context _context)
	{	
		return false;
	}
	
	//纠错收藏
	@Override
	public boolean isCollectError(Context _context) 
	{	
		return false;
	}
	
	@Override
	public void collectError(Context _context) 
	{	
		
	}
	
	@Override
	public boolean cancelCollectError(Context _context)
	{	
		return false;
	}


	

}
