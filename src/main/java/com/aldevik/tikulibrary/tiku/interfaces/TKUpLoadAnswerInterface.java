/*
 * Declares one upload call that takes question and picture lists, returns an int and may throw any
 * exception.
 */
package com.aldevik.tikulibrary.tiku.interfaces;

import android.content.Context;

import com.aldevik.tikulibrary.tiku.entity.TKPictureModel;

import java.util.ArrayList;

public interface TKUpLoadAnswerInterface 
{
	public int uploadAnswer(Context _context, ArrayList<TKQuestionInterface> question_list, ArrayList<TKPictureModel> upload_list)throws Exception;
}
