package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 单选题解析界面: the same rows as the judge question's (one option a row, picked and correct marks).
 * */
public class TKSinpleChoiceResolutionAdapter extends TKJudgeResolutionAdapter {

	public TKSinpleChoiceResolutionAdapter(Context context, float fontSize, ArrayList<String> answers, ArrayList<Integer> userAnswers,
			ArrayList<Integer> correctAnswers, int answerState, String imgCachePath){
		super(context, fontSize, answers, userAnswers, correctAnswers, answerState, imgCachePath);
	}
}
