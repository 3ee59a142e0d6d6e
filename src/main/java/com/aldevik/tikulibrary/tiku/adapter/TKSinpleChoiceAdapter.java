package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 单选题考试界面: the same rows as the judge question's, one option a row, the picked row drawn selected.
 * */
public class TKSinpleChoiceAdapter extends TKJudgeAdapter {

	public TKSinpleChoiceAdapter(Context context, float fontSize, ArrayList<String> answers, ArrayList<Integer> userAnswers,
			String imgCachePath){
		super(context, fontSize, answers, userAnswers, imgCachePath);
	}
}
