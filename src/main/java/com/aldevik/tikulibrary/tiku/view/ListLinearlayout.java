/*
 * Lays out every item of a BaseAdapter as a child of a vertical LinearLayout, with no scrolling or
 * view recycling, and passes taps on an item to one OnItemClickListener. setAdapter clears the
 * children and rebuilds them all. No data-set observer is registered, so changes to the adapter's
 * data show only after setAdapter is called again.
 */
package com.aldevik.tikulibrary.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class ListLinearlayout extends LinearLayout{
	private BaseAdapter mAdapter;
	private OnItemClickListener mItemClickListener;

	public ListLinearlayout(Context context) {
		super(context);
		init();
	}

	public ListLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ListLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Each item view is made fresh with getView(i, null, this), given full width, wrapped height
	 * and a 13-pixel top margin, and wired to a click listener that holds its position. An adapter
	 * with zero items leaves the layout empty.
	 */
	private void createView(){
		if(mAdapter != null && mAdapter.getCount()>0)
		{
			for(int i=0;i<mAdapter.getCount();i++)
			{
				View itemView=mAdapter.getView(i,null,this);
				itemView.setOnClickListener(new BuiltInClickListener(i,itemView,this));
				LinearLayout.LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				lp.setMargins(0,13,0,0);
				this.addView(itemView,lp);
			}
		}
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * A null adapter is ignored, and the previous adapter and children are kept.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if(adapter!=null){
			this.mAdapter = adapter;
			this.removeAllViews();
			createView();
		}
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener
	{
		public  void onclick(ViewGroup parent, View view, int position);
	}
	private class BuiltInClickListener implements View.OnClickListener
	{
		private int position;
		private ViewGroup parentView;
		private View itemView;
		public BuiltInClickListener(int position,View itemView,ViewGroup parentView)
		{
			this.position=position;
			this.itemView=itemView;
			this.parentView=parentView;
		}
		@Override
		public void onClick(View v) {
			// The listener field is read at click time, so setOnItemClickListener works whether it
			// is called before or after setAdapter.
			if(ListLinearlayout.this.mItemClickListener!=null)
			{
				ListLinearlayout.this.mItemClickListener.onclick(parentView,itemView,position);
			}
		}
	}
}
