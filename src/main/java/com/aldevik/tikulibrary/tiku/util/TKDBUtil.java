/*
 * Stores and loads quiz data in a local SQLite database reached through TKDBHelper. It keeps a
 * user's answer per paper and question, per-question option, correct-answer and point lists, and
 * three parallel tables of saved questions: exam_collect, resolution_collect and error_collect.
 * Every method is static and synchronized on the class, opens its own TKDBHelper and database, and
 * closes them in a finally block, so only one thread at a time is inside any of these methods.
 * Most rows are scoped to TKUser.getUserId(), but answers, correct_answers and exam_points are
 * queried by question_id alone, so all users and all three saved-question tables share them.
 * Reading a saved row rebuilds a question object from that row, the three per-question lists and a
 * class chosen by question_type; errors are logged and become null, false or a silent no-op.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.aldevik.tikulibrary.tiku.entity.TKBlank;
import com.aldevik.tikulibrary.tiku.entity.TKJudge;
import com.aldevik.tikulibrary.tiku.entity.TKLetter;
import com.aldevik.tikulibrary.tiku.entity.TKMultipleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKSinpleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKUser;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.util.ArrayList;

/**
 * Nested calls re-enter the class lock, which Java allows for the thread that already holds it, so
 * they do not block. Examples are pushUserAnswer calling getUserAnswers, insertAnswers calling
 * isCacheAnswers, and a saved-question query calling queryAnswers.
 */
public class TKDBUtil {


	/**
	 * 向user_answers表中插入或更新用户答案
	 * @param mContext
	 * @param paperId
	 * @param questionId
	 * @param userAnswers
	 */
	public synchronized static void pushUserAnswer(Context mContext,String paperId,String questionId,String userAnswers){
		// Both ids are part of the row key, so a call missing either one stores nothing and the
		// caller gets no signal.
		if(paperId==null||questionId==null){
			return;
		}
		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		ContentValues mContentValues = null;

		try {
			// With no current user there is no key to store under, and a null answer is ignored
			// too, so this method never sets a stored answer to null. This return still passes
			// through finally while both handles are null.
			if(TKUser.getUserId()==null||userAnswers==null){
				return;
			}
			// While this helper stays open, the getUserAnswers check below opens and closes a
			// second helper of its own.
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();
			// getUserAnswers returns null when no row matches, when the stored value is null, and
			// when its query fails; each of these takes the insert branch. Example: user "u1",
			// paper "p1", question "q7" holding "B" and a call with "C" rewrites that row to "C";
			// on a first call one new row is inserted instead.
			if(getUserAnswers(mContext, paperId,questionId)!=null){
				mContentValues = new ContentValues();
				mContentValues.put("user_answers", userAnswers);
				// Only the user_answers column changes, and the row is matched on the same
				// three-column key the lookup used.
				sldb.update("user_answers", mContentValues, "user_id=? and paper_id=? and question_id=?",new String[]{TKUser.getUserId(),paperId,questionId});
			}else{
				// The insert branch writes all four columns. The user id is read again here, so it
				// is the same value the earlier null check saw unless another thread changed it in
				// between.
				mContentValues = new ContentValues();
				mContentValues.put("user_id", TKUser.getUserId());
				mContentValues.put("paper_id", paperId==null?"":paperId);
				mContentValues.put("question_id", questionId==null?"":questionId);
				mContentValues.put("user_answers", userAnswers);
				sldb.insert("user_answers", null, mContentValues);
			}
		} catch (Exception e) {
			// A failure is only logged at verbose level, so the caller cannot tell a stored answer
			// from a lost one.
			Log.v("sqlite error", e.toString());
		}finally{
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}
	}

	/**
	 * 从user_answers表中查询用户答案
	 * @param mContext
	 * @param paperId
	 * @param questionId
	 * @return
	 */
	public synchronized static String getUserAnswers(Context mContext,String paperId,String questionId){
		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;
		// A null id gives null, the same value a caller sees when no answer is stored.
		if(paperId==null||questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return null;
		}
		String userAnswers = null;
		try {
			// Without a current user the lookup is skipped; the finally block still runs on this
			// return.
			if(TKUser.getUserId()==null){
				if(c!=null){
					c.close();
				}
				if(sldb!=null){
					sldb.close();
				}
				if(mDBHelper!=null){
					mDBHelper.close();
				}
				return null;
			}
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();
			// The current user, paper and question are bound as parameters, so one user's answers
			// are never returned for another.
			c = sldb.rawQuery("select user_answers from user_answers where user_id=? and paper_id=? and question_id=?", new String[]{TKUser.getUserId(),paperId,questionId});
			// If several rows share the key, the loop keeps overwriting, so the value from the
			// last row the cursor yields is returned. Example: rows holding "A" then "C" return
			// "C".
			if(c.getCount()>0){
				while(c.moveToNext()){
					userAnswers = c.getString(c.getColumnIndex("user_answers"));
				}
			}
		} catch (Exception e) {
			// A failure resets the result to null even if a value was read before the error.
			userAnswers = null;
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}
		// null here covers no user, no matching row, a stored null and a query error alike.
		return userAnswers;
	}

	/**
	 * 删除user_answers表中的某条记录
	 * @param mContext
	 * @param paperId
	 * @param questionId
	 * @return
	 */
	public synchronized static boolean  deleteUserAnswers(Context mContext,String paperId,String questionId){
		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		// Only a null questionId is rejected before the database is opened.
		if(questionId==null){
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			return false;
		}
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();
			// The match is on the current user, paper and question. A null paperId is passed as a
			// bind argument.
			int count = sldb.delete("user_answers", "user_id=? and paper_id=? and question_id=?", new String[]{TKUser.getUserId(),paperId,questionId});
			// true only when at least one row was removed; no match and an error both end in the
			// false below.
			if(count>0){
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			if(sldb!=null){
				sldb.close();
			}
		}
		return false;
	}

	/**
	 * 从answers表中查询选择题选项（A、B、C、D等）或非选择题选项（A1、A2、A3等）
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static ArrayList<String> queryAnswers(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;
		// A null id returns null rather than an empty list, the same value as a failed query.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return null;
		}

		ArrayList<String> answers = null;
		try {
			// The list is created before the query, so a question with no stored options returns
			// an empty list rather than null.
			answers = new ArrayList<>();
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// There is no ORDER BY, so the options come back in whatever order SQLite yields the
			// rows.
			c = sldb.rawQuery("select * from answers where question_id=?", new String[]{questionId});
			while(c.moveToNext()){
				// Only the answer column is taken from each row; other columns of the select *
				// result are ignored.
				answers.add(c.getString(c.getColumnIndex("answer")));
			}
		} catch (Exception e) {
			// On error any partly filled list is dropped, so callers must treat null apart from an
			// empty list.
			answers = null;
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		return answers;
	}

	/**
	 * 判断当前题目选项是否已保存在数据库中
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static boolean isCacheAnswers(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;
		// A null id counts as not cached.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return false;
		}

		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// The filter is question_id only, so options saved while any user was current count as
			// cached.
			c = sldb.rawQuery("select * from answers where question_id=?", new String[]{questionId});
			// getCount gives the number of matching rows; any value above zero means the options
			// are already stored.
			int cout = c.getCount();
			if(cout>0){
				// Returning from inside try still runs finally, which closes the cursor and
				// database before the caller gets true.
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		// No rows and a query error both give false, which lets insertAnswers go ahead and write.
		return false;
	}

	/**
	 * 向answers表中插入选择题选项（A、B、C、D等）或非选择题选项（A1、A2、A3等）
	 * 当前方法会跟据isCacheAnswers方法判断数据库中是否已经保存了答案选项，如果保存了，则不进行存储。
	 * @param mContext
	 * @param answers
	 * @param questionId
	 */
	public synchronized static void insertAnswers(Context mContext,ArrayList<String> answers,String questionId){

		// A null or empty list writes nothing, so the table never holds an empty entry for a
		// question.
		if((answers==null)||(answers.size()==0)){
			return;
		}

		if(questionId==null){
			return;
		}

		// The options are written all at once or not at all per question. Example: after ["A","B"]
		// is stored, a later call with ["A","B","C"] returns here and the table keeps two rows.
		if(isCacheAnswers(mContext,questionId)){
			return;
		}

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		try {
			// isCacheAnswers has already opened and closed its own helper by this point.
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();
			// One row per option, all with the same questionId, inserted in list order.
			for (String iAnswer : answers) {
				ContentValues mContentValues = new ContentValues();
				mContentValues.put("question_id", questionId);
				mContentValues.put("answer", iAnswer);
				// SQLiteDatabase.insert returns -1 instead of throwing when a row fails, so the
				// loop moves on to the next option.
				sldb.insert("answers", null, mContentValues);
			}

		} catch (Exception e) {
			// Rows inserted before an exception stay, since the loop runs outside any transaction.
			Log.v("sqlite errir", e.toString());
		}finally{
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}
	}

	/**
	 * 从correct_answers表中查询选择题正确选项（A、B、C、D等）或非选择题正确选项（A1、A2、A3等）
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static ArrayList<String> queryCorrectAnswers(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// A null id gives null, matching the failed-query result.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return null;
		}

		ArrayList<String> correctAnswers = null;
		try {
			// Starting from an empty list means a question with no correct answers yields an empty
			// list, which the saved-question readers can iterate without a null check.
			correctAnswers = new ArrayList<>();
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// Filtered by question_id only; correct answers are shared across users and across the
			// three saved-question tables.
			c = sldb.rawQuery("select * from correct_answers where question_id=?", new String[]{questionId});
			while(c.moveToNext()){
				// Values are returned as stored strings; the saved-question readers convert them
				// to integers for question types 1, 2 and 3.
				correctAnswers.add(c.getString(c.getColumnIndex("answer")));
			}
		} catch (Exception e) {
			// null after a failure; a caller that iterates the result without a check will throw.
			correctAnswers = null;
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		return correctAnswers;
	}

	/**
	 * 判断当前题目正确选项是否已保存在数据库中
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static boolean isCacheCorrectAnswers(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// A null id reports not cached.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return false;
		}

		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// Same per-question check as isCacheAnswers, but against correct_answers.
			c = sldb.rawQuery("select * from correct_answers where question_id=?", new String[]{questionId});
			int count = c.getCount();
			// finally closes the cursor and database before this true reaches the caller.
			if(count>0){
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		// An empty table for the question or a failed query both lead insertCorrectAnswers to
		// write.
		return false;
	}

	/**
	 * 向correct_answers 表中插入正确选项
	 * 当前方法会跟据isCacheCorrectAnswers方法判断数据库中是否已经保存了正确的答案选项，如果保存了，则不进行存储。
	 * @param mContext
	 * @param correctAnswers
	 * @param questionId
	 */
	public synchronized static void insertCorrectAnswers(Context mContext,ArrayList<String> correctAnswers,String questionId){

		// Nothing is stored for a null or empty list.
		if((correctAnswers==null)||(correctAnswers.size()==0)){
			return;
		}

		if(questionId==null){
			return;
		}

		// Stored correct answers are never replaced or extended here; once any row exists for the
		// question, later lists are dropped.
		if(isCacheCorrectAnswers(mContext,questionId)){
			return;
		}
		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();
			// One row per correct answer, keyed by questionId, written in list order.
			for (String iAnswer : correctAnswers) {
				ContentValues mContentValues = new ContentValues();
				mContentValues.put("question_id", questionId);
				mContentValues.put("answer", iAnswer);
				// A failed single insert returns -1 and is not checked, so the remaining answers
				// are still written.
				sldb.insert("correct_answers", null, mContentValues);
			}


		} catch (Exception e) {
			// An exception mid-loop leaves the rows already written, because there is no
			// transaction around the loop.
			Log.v("sqlite errir", e.toString());
		}finally{
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}
	}

	/**
	 * 从exam_points中查询当前题目的知识点
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static ArrayList<String> queryExamPoints(Context mContext,String questionId){
		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// A null id gives null rather than an empty list.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return null;
		}

		ArrayList<String> examPoints = null;
		try {
			// An empty list, not null, is the result for a question with no stored points.
			examPoints = new ArrayList<>();
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// Points are looked up by question_id alone and shared by every user.
			c = sldb.rawQuery("select * from exam_points where question_id=?", new String[]{questionId});
			while(c.moveToNext()){
				// Points are stored in the point column, unlike the other two lists, which use
				// answer.
				examPoints.add(c.getString(c.getColumnIndex("point")));
			}
		} catch (Exception e) {
			// A failure discards any points read so far.
			examPoints = null;
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		return examPoints;
	}

	/**
	 * 判断当前题目知识点是否已保存在数据库中
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static boolean isCacheExamPoints(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// A null id counts as not cached.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return false;
		}

		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// Any stored point for the question, from any user, counts as cached.
			c = sldb.rawQuery("select * from exam_points where question_id=?", new String[]{questionId});
			int count = c.getCount();
			if(count>0){
				// The cursor is still closed in finally after this return.
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		// false on no rows and on error alike, so a failed check lets insertExamPoints write.
		return false;
	}

	/**
	 * 向exam_points 表中插入知识点
	 * 当前方法会跟据isCacheExamPoints方法判断数据库中是否已经保存了知识点，如果保存了，则不进行存储。
	 * @param mContext
	 * @param examPoints
	 * @param questionId
	 */
	public synchronized static void insertExamPoints(Context mContext,ArrayList<String> examPoints,String questionId){

		// A null or empty list leaves the table unchanged.
		if((examPoints==null)||(examPoints.size()==0)){
			return;
		}

		if(questionId==null){
			return;
		}

		// Points are written only for a question that has none yet; later lists for the same
		// question are ignored.
		if(isCacheExamPoints(mContext,questionId)){
			return;
		}


		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();

			// The loop variable holds a point, written one row per entry.
			for (String iAnswer : examPoints) {
				ContentValues mContentValues = new ContentValues();
				mContentValues.put("question_id", questionId);
				// The column is point, matching what queryExamPoints reads.
				mContentValues.put("point", iAnswer);
				sldb.insert("exam_points", null, mContentValues);
			}

		} catch (Exception e) {
			// Points already inserted before an error remain.
			Log.v("sqlite errir", e.toString());
		}finally{
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}
	}

	/**
	 * 判断问题是否在exam_collect表中，判断的时候务必注意不同的用户和不同的试卷的同一个问题的不同标识的操作
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static boolean isExamCollect(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// Only the current user and question_id are matched; paper_id is not in the filter, so the
		// question counts as saved whichever paper it came from.
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// The user id and questionId are bound as parameters.
			c = sldb.rawQuery("select * from exam_collect where user_id=? and question_id=?", new String[]{TKUser.getUserId(),questionId});
			int count = c.getCount();
			if(count>0){
				// finally closes the cursor and database before true is returned.
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		// No row and a query error both give false.
		return false;
	}

	/**
	 * 查询当前用户的全部考点收藏
	 * @param mContext
	 * @param isDesc 是否降序
	 * @return
	 */
	public synchronized static ArrayList<TKQuestionInterface> queryAllExamCollect(Context mContext,boolean isDesc){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		ArrayList<TKQuestionInterface> collects = null;
		try {
			// A user with no saved questions gets an empty list.
			collects = new ArrayList<TKQuestionInterface>();
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();

			// Only one of the two fixed words desc or asc is appended to the SQL; the user id is
			// bound.
			c = sldb.rawQuery("select * from exam_collect where user_id=? order by _id "+(isDesc?"desc":"asc"), new String[]{TKUser.getUserId()});

			while(c.moveToNext()){
				// question_type picks the class built below; columns are read by name, so their
				// order in the table does not matter.
				int question_type = c.getInt(c.getColumnIndex("question_type"));
				String paper_name = c.getString(c.getColumnIndex("paper_name"));
				String paper_id = c.getString(c.getColumnIndex("paper_id"));
				String question_id = c.getString(c.getColumnIndex("question_id"));
				int question_num = c.getInt(c.getColumnIndex("question_num"));
				int question_index = c.getInt(c.getColumnIndex("question_index"));
				int question_sum = c.getInt(c.getColumnIndex("question_sum"));
				String topic = c.getString(c.getColumnIndex("topic"));
				int is_complex = c.getInt(c.getColumnIndex("is_complex"));
				String explanation = c.getString(c.getColumnIndex("explanation"));
				String difficulty = c.getString(c.getColumnIndex("difficulty"));
				String comment = c.getString(c.getColumnIndex("comment"));
				String complex_topic = c.getString(c.getColumnIndex("complex_topic"));
				String imageFolderPath = c.getString(c.getColumnIndex("image_path"));


				// Each row triggers three more queries, each opening and closing its own helper
				// while this cursor stays open. Those lists are keyed by question_id alone, so
				// they are shared with the other two saved-question tables.
				ArrayList<String> answerList = queryAnswers(mContext, question_id);
				ArrayList<String> correctAnswerList = queryCorrectAnswers(mContext, question_id);
				ArrayList<String> examPointList = queryExamPoints(mContext, question_id);


				// Types 1, 2 and 3 convert the stored correct answers to integers. Example: stored
				// "0" and "2" become [0, 2]; a value that does not parse throws
				// NumberFormatException, and the catch then makes the whole result null.
				if(question_type==1){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					// The row's question_id is passed through, so the object carries the id the
					// per-question lists were read by.
					TKSinpleChoice tk = new TKSinpleChoice(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==3){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKJudge tk = new TKJudge(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==2){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKMultipleChoice tk = new TKMultipleChoice(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath, false);
					collects.add(tk);
				}else if(question_type==4){
					// Type 4 takes the correct answers as strings and no option list.
					TKBlank tk = new TKBlank(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==5){
					// Type 5 takes both the option list and the correct-answer list as strings.
					TKLetter tk = new TKLetter(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath);
					// A row with any other question_type adds nothing, so the list can be shorter
					// than the row count.
					collects.add(tk);
				}

			}


		} catch (Exception e) {
			// One failing row discards every question read so far; the caller gets null, not a
			// partial list.
			collects=null;
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		// An empty list means no saved questions; null means an error.
		return collects;

	}

	/**
	 * 根据questionId从exam_collect表中查询收藏的问题
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static TKQuestionInterface queryExamCollect(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// A null id gives null without opening the database.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return null;
		}

		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// If several rows match, only the first one the cursor yields is used.
			c = sldb.rawQuery("select * from exam_collect where user_id=? and question_id=?", new String[]{TKUser.getUserId(),questionId});

			// No matching row falls through to the final return null.
			if(c.moveToNext()){
				int question_type = c.getInt(c.getColumnIndex("question_type"));
				String paper_name = c.getString(c.getColumnIndex("paper_name"));
				String paper_id = c.getString(c.getColumnIndex("paper_id"));
				int question_index = c.getInt(c.getColumnIndex("question_index"));
				int question_num = c.getInt(c.getColumnIndex("question_num"));
				int question_sum = c.getInt(c.getColumnIndex("question_sum"));
				String topic = c.getString(c.getColumnIndex("topic"));
				int is_complex = c.getInt(c.getColumnIndex("is_complex"));
				String explanation = c.getString(c.getColumnIndex("explanation"));
				String difficulty = c.getString(c.getColumnIndex("difficulty"));
				String comment = c.getString(c.getColumnIndex("comment"));
				String complex_topic = c.getString(c.getColumnIndex("complex_topic"));
				String imageFolderPath = c.getString(c.getColumnIndex("image_path"));


				// The argument questionId drives the list lookups and the object id; it equals the
				// row's question_id because the query filtered on it.
				ArrayList<String> answerList = queryAnswers(mContext, questionId);
				ArrayList<String> correctAnswerList = queryCorrectAnswers(mContext, questionId);
				ArrayList<String> examPointList = queryExamPoints(mContext, questionId);


				// Same type dispatch as queryAllExamCollect: 1, 2 and 3 use integer correct
				// answers, 4 and 5 use strings.
				if(question_type==1){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						// Each stored answer is an index string such as "0", as collectExam writes
						// it and the list query reads it.
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKSinpleChoice tk = new TKSinpleChoice(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					// Returning here still runs finally, closing the cursor and database before
					// the caller gets the object.
					return tk;
				}else if(question_type==3){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKJudge tk = new TKJudge(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					return tk;
				}else if(question_type==2){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKMultipleChoice tk = new TKMultipleChoice(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath, false);
					return tk;
				}else if(question_type==4){
					// The type 4 object receives no option list.
					TKBlank tk = new TKBlank(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					return tk;
				}else if(question_type==5){
					TKLetter tk = new TKLetter(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath);
					// An unknown question_type leaves the if chain without a return and ends at
					// the null below.
					return tk;
				}

			}


		} catch (Exception e) {
			// An error, including a failed integer parse, ends in null just like a missing row.
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}
		return null;
	}

	/**
	 * 向指定用户插入一条考点收藏
	 * @param mContext
	 * @param paper_name
	 * @param paper_id
	 * @param question_id
	 * @param question_type
	 * @param question_index
	 * @param question_num
	 * @param question_sum
	 * @param topic
	 * @param explanation
	 * @param difficulty
	 * @param comment
	 * @param isComplex
	 * @param complex_topic
	 * @param answer_option
	 * @param correct_option
	 * @param knowledge_point
	 */
	public synchronized static void insertExamCollect(Context mContext,String paper_name,String paper_id,String question_id,int question_type,int question_index,int question_num,int question_sum,String topic,String explanation,String difficulty,String comment,boolean isComplex,String complex_topic,ArrayList<String> answer_option,ArrayList<String> correct_option,ArrayList<String> knowledge_point,String imageFolderPath){
		// A null question_id writes nothing; other null arguments are stored as SQL NULL.
		if(question_id!=null){
			TKDBHelper mDBHelper = null;
			SQLiteDatabase sldb = null;
			try {
				mDBHelper = new TKDBHelper(mContext);
				sldb = mDBHelper.getWritableDatabase();
				ContentValues mContentValues = new ContentValues();
				mContentValues.put("paper_name", paper_name);
				mContentValues.put("paper_id", paper_id);
				mContentValues.put("question_id", question_id);
				// Stored as the integer the readers switch on: 1, 2 and 3 convert correct answers
				// to integers, while 4 and 5 keep them as strings.
				mContentValues.put("question_type", question_type);
				mContentValues.put("question_index", question_index);
				mContentValues.put("question_num", question_num);
				mContentValues.put("question_sum", question_sum);
				mContentValues.put("topic", topic);
				mContentValues.put("explanation", explanation);
				mContentValues.put("difficulty", difficulty);
				mContentValues.put("comment", comment);
				// The boolean is stored as 1 or 0 and read back by comparing with 1.
				mContentValues.put("is_complex", isComplex?1:0);
				mContentValues.put("complex_topic", complex_topic);
				// The row is tied to whoever is the current user at insert time; this method does
				// not check that a user is set.
				mContentValues.put("user_id", TKUser.getUserId());
				mContentValues.put("image_path", imageFolderPath);
				// Each call adds a new row; a caller can check isExamCollect first to keep a
				// single row per question.
				sldb.insert("exam_collect", null, mContentValues);


				// The three lists go to per-question tables and are written only when that
				// question has none yet, so data saved earlier through another table or another
				// user is reused.
				if(answer_option!=null){
					// These nested calls open their own helpers while this method's helper is
					// still open.
					insertAnswers(mContext, answer_option, question_id);
				}
				if(correct_option!=null){
					insertCorrectAnswers(mContext,correct_option,question_id);
				}
				if(knowledge_point!=null){
					insertExamPoints(mContext, knowledge_point, question_id);
				}

			} catch (Exception e) {
				// An exception after the collect row was inserted leaves that row in place; it is
				// only logged.
				Log.v("sqlite errir", e.toString());
			}finally{
				if(sldb!=null){
					sldb.close();
				}
				if(mDBHelper!=null){
					mDBHelper.close();
				}
			}
		}
	}

	/**
	 * 删除指定id的考点收藏
	 * @param mContext
	 * @param question_id
	 * @return
	 */
	public synchronized static boolean deleteExamCollect(Context mContext,String question_id){
		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		// A null id returns false before any helper is created.
		if(question_id==null){
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			return false;
		}
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();
			// Every row for this user and question is removed, duplicates included. The shared
			// answers, correct_answers and exam_points rows stay, and a later insert finds them
			// cached.
			int count = sldb.delete("exam_collect", "question_id=? and user_id=?", new String[]{question_id,TKUser.getUserId()});
			// false covers both no matching row and an error.
			if(count>0){
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			if(sldb!=null){
				sldb.close();
			}
		}
		return false;
	}

	/**
	 * 判断问题是否在resolution_collect表中，判断的时候务必注意不同的用户和不同的试卷的同一个问题的不同标识的操作
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static boolean isResolutionCollect(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// Same check as isExamCollect but against resolution_collect; paper_id again plays no
		// part.
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// User and question are bound as parameters.
			c = sldb.rawQuery("select * from resolution_collect where user_id=? and question_id=?", new String[]{TKUser.getUserId(),questionId});
			int count = c.getCount();
			if(count>0){
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		// No row and a failed query are both reported as false.
		return false;
	}

	/**
	 * 查询当前用户的全部解析收藏
	 * @param mContext
	 * @param isDesc 是否降序
	 * @return
	 */
	public synchronized static ArrayList<TKQuestionInterface> queryAllResolutionCollect(Context mContext,boolean isDesc){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		ArrayList<TKQuestionInterface> collects = null;
		try {
			// Starts empty so a user with no saved explanations gets an empty list rather than
			// null.
			collects = new ArrayList<TKQuestionInterface>();
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();

			// Same ordering by _id as the exam list; only desc or asc is inserted into the SQL
			// text.
			c = sldb.rawQuery("select * from resolution_collect where user_id=? order by _id "+(isDesc?"desc":"asc"), new String[]{TKUser.getUserId()});

			while(c.moveToNext()){
				int question_type = c.getInt(c.getColumnIndex("question_type"));
				String paper_name = c.getString(c.getColumnIndex("paper_name"));
				String paper_id = c.getString(c.getColumnIndex("paper_id"));
				String question_id = c.getString(c.getColumnIndex("question_id"));
				int question_index = c.getInt(c.getColumnIndex("question_index"));
				int question_num = c.getInt(c.getColumnIndex("question_num"));
				int question_sum = c.getInt(c.getColumnIndex("question_sum"));
				String topic = c.getString(c.getColumnIndex("topic"));
				int is_complex = c.getInt(c.getColumnIndex("is_complex"));
				String explanation = c.getString(c.getColumnIndex("explanation"));
				String difficulty = c.getString(c.getColumnIndex("difficulty"));
				String comment = c.getString(c.getColumnIndex("comment"));
				String complex_topic = c.getString(c.getColumnIndex("complex_topic"));
				String imageFolderPath = c.getString(c.getColumnIndex("image_path"));


				// The per-question lists are read from the same shared tables the other two
				// saved-question tables use.
				ArrayList<String> answerList = queryAnswers(mContext, question_id);
				ArrayList<String> correctAnswerList = queryCorrectAnswers(mContext, question_id);
				ArrayList<String> examPointList = queryExamPoints(mContext, question_id);


				// Integer conversion for types 1, 2 and 3 works as in queryAllExamCollect; a
				// non-numeric stored value empties the whole result to null.
				if(question_type==1){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKSinpleChoice tk = new TKSinpleChoice(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==3){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKJudge tk = new TKJudge(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==2){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKMultipleChoice tk = new TKMultipleChoice(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath, false);
					collects.add(tk);
				}else if(question_type==4){
					// Type 4 gets string correct answers and no option list.
					TKBlank tk = new TKBlank(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==5){
					// Type 5 gets both lists as strings.
					TKLetter tk = new TKLetter(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath);
					collects.add(tk);
				}

			}


		} catch (Exception e) {
			// One failure makes the whole result null, dropping questions already built.
			collects=null;
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		return collects;


	}

	/**
	 * 根据questionId从resolution_collect表中查询收藏的问题
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static TKQuestionInterface queryResolutionCollect(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// A null id returns null with no database work.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return null;
		}

		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// If more than one row matches, only the first is used.
			c = sldb.rawQuery("select * from resolution_collect where user_id=? and question_id=?", new String[]{TKUser.getUserId(),questionId});

			if(c.moveToNext()){
				int question_type = c.getInt(c.getColumnIndex("question_type"));
				String paper_name = c.getString(c.getColumnIndex("paper_name"));
				String paper_id = c.getString(c.getColumnIndex("paper_id"));
				int question_index = c.getInt(c.getColumnIndex("question_index"));
				int question_num = c.getInt(c.getColumnIndex("question_num"));
				int question_sum = c.getInt(c.getColumnIndex("question_sum"));
				String topic = c.getString(c.getColumnIndex("topic"));
				int is_complex = c.getInt(c.getColumnIndex("is_complex"));
				String explanation = c.getString(c.getColumnIndex("explanation"));
				String difficulty = c.getString(c.getColumnIndex("difficulty"));
				String comment = c.getString(c.getColumnIndex("comment"));
				String complex_topic = c.getString(c.getColumnIndex("complex_topic"));
				String imageFolderPath = c.getString(c.getColumnIndex("image_path"));


				// The argument id is used for the lookups because the row was selected by it.
				ArrayList<String> answerList = queryAnswers(mContext, questionId);
				ArrayList<String> correctAnswerList = queryCorrectAnswers(mContext, questionId);
				ArrayList<String> examPointList = queryExamPoints(mContext, questionId);


				// A question_type outside 1 to 5 reaches the final return null.
				if(question_type==1){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						// Each stored answer is an index string such as "0", as collectExam writes
						// it and the list query reads it.
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKSinpleChoice tk = new TKSinpleChoice(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					return tk;
				}else if(question_type==3){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKJudge tk = new TKJudge(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					return tk;
				}else if(question_type==2){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKMultipleChoice tk = new TKMultipleChoice(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath, false);
					return tk;
				}else if(question_type==4){
					TKBlank tk = new TKBlank(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					return tk;
				}else if(question_type==5){
					TKLetter tk = new TKLetter(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath);
					return tk;
				}

			}


		} catch (Exception e) {
			// An exception, such as a failed parse, gives null like a missing row.
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}
		return null;
	}

	/**
	 * 向指定用户插入一条解析收藏
	 * @param mContext
	 * @param paper_name
	 * @param paper_id
	 * @param question_id
	 * @param question_type
	 * @param question_index
	 * @param question_num
	 * @param question_sum
	 * @param topic
	 * @param explanation
	 * @param difficulty
	 * @param comment
	 * @param isComplex
	 * @param complex_topic
	 * @param answer_option
	 * @param correct_option
	 * @param knowledge_point
	 */
	public synchronized static void insertResolutionCollect(Context mContext,String paper_name,String paper_id,String question_id,int question_type,int question_index,int question_num,int question_sum,String topic,String explanation,String difficulty,String comment,boolean isComplex,String complex_topic,ArrayList<String> answer_option,ArrayList<String> correct_option,ArrayList<String> knowledge_point,String imageFolderPath){
		// With a null question_id nothing is written.
		if(question_id!=null){
			TKDBHelper mDBHelper = null;
			SQLiteDatabase sldb = null;
			try {
				mDBHelper = new TKDBHelper(mContext);
				sldb = mDBHelper.getWritableDatabase();
				ContentValues mContentValues = new ContentValues();
				mContentValues.put("paper_name", paper_name);
				mContentValues.put("paper_id", paper_id);
				mContentValues.put("question_id", question_id);
				// question_type is stored as the integer that queryResolutionCollect and
				// queryAllResolutionCollect dispatch on.
				mContentValues.put("question_type", question_type);
				mContentValues.put("question_index", question_index);
				mContentValues.put("question_num", question_num);
				mContentValues.put("question_sum", question_sum);
				mContentValues.put("topic", topic);
				mContentValues.put("explanation", explanation);
				mContentValues.put("difficulty", difficulty);
				mContentValues.put("comment", comment);
				// Stored as 1 or 0 and read back by comparing with 1.
				mContentValues.put("is_complex", isComplex?1:0);
				mContentValues.put("complex_topic", complex_topic);
				mContentValues.put("user_id", TKUser.getUserId());
				mContentValues.put("image_path", imageFolderPath);
				// A new row per call, even if this user already saved the question;
				// isResolutionCollect tells whether one exists.
				sldb.insert("resolution_collect", null, mContentValues);


				// The lists are written only if the question has none stored yet, whichever table
				// or user stored them.
				if(answer_option!=null){
					insertAnswers(mContext, answer_option, question_id);
				}
				if(correct_option!=null){
					insertCorrectAnswers(mContext,correct_option,question_id);
				}
				if(knowledge_point!=null){
					insertExamPoints(mContext, knowledge_point, question_id);
				}

			} catch (Exception e) {
				// Errors are only logged; a collect row inserted before the error stays.
				Log.v("sqlite errir", e.toString());
			}finally{
				if(sldb!=null){
					sldb.close();
				}
				if(mDBHelper!=null){
					mDBHelper.close();
				}
			}
		}
	}

	/**
	 * 删除指定id的解析收藏
	 * @param mContext
	 * @param question_id
	 * @return
	 */
	public synchronized static boolean deleteResolutionCollect(Context mContext,String question_id){
		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		// A null id is reported as not deleted.
		if(question_id==null){
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			return false;
		}
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();
			// Deletes all of this user's rows for the question; the shared per-question lists are
			// left in place.
			int count = sldb.delete("resolution_collect", "question_id=? and user_id=?", new String[]{question_id,TKUser.getUserId()});
			// true when at least one row was removed.
			if(count>0){
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			if(sldb!=null){
				sldb.close();
			}
		}
		return false;
	}

	/**
	 * 判断问题是否在error_collect表中，判断的时候务必注意不同的用户和不同的试卷的同一个问题的不同标识的操作
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static boolean isErrorCollect(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// Same user-and-question check as isExamCollect, against error_collect.
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// User and question are bound as parameters.
			c = sldb.rawQuery("select * from error_collect where user_id=? and question_id=?", new String[]{TKUser.getUserId(),questionId});
			int count = c.getCount();
			if(count>0){
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		// false for no saved row and for an error.
		return false;
	}

	/**
	 * 查询当前用户的全部错题收藏
	 * @param mContext
	 * @param isDesc 是否降序
	 * @return
	 */
	public synchronized static ArrayList<TKQuestionInterface> queryAllErrorCollect(Context mContext,boolean isDesc){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		ArrayList<TKQuestionInterface> collects = null;
		try {
			// Starts empty so a user with no saved wrong answers gets an empty list.
			collects = new ArrayList<TKQuestionInterface>();
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();

			// Only desc or asc is appended; the user id is bound.
			c = sldb.rawQuery("select * from error_collect where user_id=? order by _id "+(isDesc?"desc":"asc"), new String[]{TKUser.getUserId()});

			while(c.moveToNext()){
				int question_type = c.getInt(c.getColumnIndex("question_type"));
				String paper_name = c.getString(c.getColumnIndex("paper_name"));
				String paper_id = c.getString(c.getColumnIndex("paper_id"));
				String question_id = c.getString(c.getColumnIndex("question_id"));
				int question_index = c.getInt(c.getColumnIndex("question_index"));
				int question_num = c.getInt(c.getColumnIndex("question_num"));
				int question_sum = c.getInt(c.getColumnIndex("question_sum"));
				String topic = c.getString(c.getColumnIndex("topic"));
				int is_complex = c.getInt(c.getColumnIndex("is_complex"));
				String explanation = c.getString(c.getColumnIndex("explanation"));
				String difficulty = c.getString(c.getColumnIndex("difficulty"));
				String comment = c.getString(c.getColumnIndex("comment"));
				String complex_topic = c.getString(c.getColumnIndex("complex_topic"));
				String imageFolderPath = c.getString(c.getColumnIndex("image_path"));


				// Each row costs three more queries against the shared per-question tables.
				ArrayList<String> answerList = queryAnswers(mContext, question_id);
				ArrayList<String> correctAnswerList = queryCorrectAnswers(mContext, question_id);
				ArrayList<String> examPointList = queryExamPoints(mContext, question_id);


				// Types 1, 2 and 3 convert stored correct answers to integers; for example "1"
				// becomes 1, and a non-numeric value ends the whole query with null.
				if(question_type==1){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKSinpleChoice tk = new TKSinpleChoice(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==3){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKJudge tk = new TKJudge(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==2){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKMultipleChoice tk = new TKMultipleChoice(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath, false);
					collects.add(tk);
				}else if(question_type==4){
					// Type 4 has no option list.
					TKBlank tk = new TKBlank(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					collects.add(tk);
				}else if(question_type==5){
					// Type 5 keeps both lists as strings.
					TKLetter tk = new TKLetter(mContext, paper_name, paper_id, question_id, question_index, question_num, question_sum, topic, answerList, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath);
					// Rows with an unknown question_type are skipped.
					collects.add(tk);
				}

			}


		} catch (Exception e) {
			// A single failure discards the whole list.
			collects=null;
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}

		// An empty list means no saved wrong answers; null means an error.
		return collects;


	}

	/**
	 * 根据questionId从error_collect表中查询收藏的问题
	 * @param mContext
	 * @param questionId
	 * @return
	 */
	public synchronized static TKQuestionInterface queryErrorCollect(Context mContext,String questionId){

		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		Cursor c = null;

		// A null id returns null.
		if(questionId==null){
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			return null;
		}

		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getReadableDatabase();
			// If more than one row matches, only the first is used.
			c = sldb.rawQuery("select * from error_collect where user_id=? and question_id=?", new String[]{TKUser.getUserId(),questionId});

			// No row falls through to the final return null.
			if(c.moveToNext()){
				int question_type = c.getInt(c.getColumnIndex("question_type"));
				String paper_name = c.getString(c.getColumnIndex("paper_name"));
				String paper_id = c.getString(c.getColumnIndex("paper_id"));
				int question_index = c.getInt(c.getColumnIndex("question_index"));
				int question_num = c.getInt(c.getColumnIndex("question_num"));
				int question_sum = c.getInt(c.getColumnIndex("question_sum"));
				String topic = c.getString(c.getColumnIndex("topic"));
				int is_complex = c.getInt(c.getColumnIndex("is_complex"));
				String explanation = c.getString(c.getColumnIndex("explanation"));
				String difficulty = c.getString(c.getColumnIndex("difficulty"));
				String comment = c.getString(c.getColumnIndex("comment"));
				String complex_topic = c.getString(c.getColumnIndex("complex_topic"));
				String imageFolderPath = c.getString(c.getColumnIndex("image_path"));


				// The argument id is used for these lookups because the query filtered on it.
				ArrayList<String> answerList = queryAnswers(mContext, questionId);
				ArrayList<String> correctAnswerList = queryCorrectAnswers(mContext, questionId);
				ArrayList<String> examPointList = queryExamPoints(mContext, questionId);


				// Dispatch on question_type follows the same rule as the other single-question
				// readers.
				if(question_type==1){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						// Each stored answer is an index string such as "0", as collectExam writes
						// it and the list query reads it.
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKSinpleChoice tk = new TKSinpleChoice(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					return tk;
				}else if(question_type==3){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKJudge tk = new TKJudge(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					return tk;
				}else if(question_type==2){
					ArrayList<Integer> correctAnswerInt = new ArrayList<Integer>();
					for (String ianswer : correctAnswerList) {
						correctAnswerInt.add(Integer.parseInt(ianswer));
					}
					TKMultipleChoice tk = new TKMultipleChoice(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, null, correctAnswerInt, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath, false);
					return tk;
				}else if(question_type==4){
					TKBlank tk = new TKBlank(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath,false);
					return tk;
				}else if(question_type==5){
					TKLetter tk = new TKLetter(mContext, paper_name, paper_id, questionId, question_index, question_num, question_sum, topic, answerList, correctAnswerList, explanation, difficulty, comment, examPointList, is_complex==1?true:false, complex_topic, imageFolderPath);
					return tk;
				}

			}


		} catch (Exception e) {
			// Any exception is logged and ends in null.
			Log.v("sqlite errir", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			if(mDBHelper!=null){
				mDBHelper.close();
			}
		}
		// null for a null id, no row, an unknown type or an error.
		return null;
	}

	/**
	 * 向指定用户插入一条错题收藏
	 * @param mContext
	 * @param paper_name
	 * @param paper_id
	 * @param question_id
	 * @param question_type
	 * @param question_index
	 * @param question_num
	 * @param question_sum
	 * @param topic
	 * @param explanation
	 * @param difficulty
	 * @param comment
	 * @param isComplex
	 * @param complex_topic
	 * @param answer_option
	 * @param correct_option
	 * @param knowledge_point
	 */
	public synchronized static void insertErrorCollect(Context mContext,String paper_name,String paper_id,String question_id,int question_type,int question_index,int question_num,int question_sum,String topic,String explanation,String difficulty,String comment,boolean isComplex,String complex_topic,ArrayList<String> answer_option,ArrayList<String> correct_option,ArrayList<String> knowledge_point,String imageFolderPath){
		// A null question_id skips all writes.
		if(question_id!=null){
			TKDBHelper mDBHelper = null;
			SQLiteDatabase sldb = null;
			try {
				mDBHelper = new TKDBHelper(mContext);
				sldb = mDBHelper.getWritableDatabase();
				ContentValues mContentValues = new ContentValues();
				mContentValues.put("paper_name", paper_name);
				mContentValues.put("paper_id", paper_id);
				mContentValues.put("question_id", question_id);
				// Stored as the integer that the error_collect readers dispatch on.
				mContentValues.put("question_type", question_type);
				mContentValues.put("question_index", question_index);
				mContentValues.put("question_num", question_num);
				mContentValues.put("question_sum", question_sum);
				mContentValues.put("topic", topic);
				mContentValues.put("explanation", explanation);
				mContentValues.put("difficulty", difficulty);
				mContentValues.put("comment", comment);
				mContentValues.put("is_complex", isComplex?1:0);
				mContentValues.put("complex_topic", complex_topic);
				// Stores whoever is the current user at insert time.
				mContentValues.put("user_id", TKUser.getUserId());
				mContentValues.put("image_path", imageFolderPath);
				// Adds a new row on every call; isErrorCollect reports whether one already exists.
				sldb.insert("error_collect", null, mContentValues);


				// Lists already stored for this question, from any source, are kept and these are
				// dropped.
				if(answer_option!=null){
					insertAnswers(mContext, answer_option, question_id);
				}
				if(correct_option!=null){
					insertCorrectAnswers(mContext,correct_option,question_id);
				}
				if(knowledge_point!=null){
					insertExamPoints(mContext, knowledge_point, question_id);
				}

			} catch (Exception e) {
				// Only logged; a row inserted before the error remains.
				Log.v("sqlite errir", e.toString());
			}finally{
				if(sldb!=null){
					sldb.close();
				}
				if(mDBHelper!=null){
					mDBHelper.close();
				}
			}
		}
	}

	/**
	 * 删除指定id的错题收藏
	 * @param mContext
	 * @param question_id
	 * @return
	 */
	public synchronized static boolean deleteErrorCollect(Context mContext,String question_id){
		TKDBHelper mDBHelper = null;
		SQLiteDatabase sldb = null;
		// A null id is reported as not deleted.
		if(question_id==null){
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			if(sldb!=null){
				sldb.close();
			}
			return false;
		}
		try {
			mDBHelper = new TKDBHelper(mContext);
			sldb = mDBHelper.getWritableDatabase();
			// All of this user's rows for the question go; answers, correct_answers and
			// exam_points rows for it remain.
			int count = sldb.delete("error_collect", "question_id=? and user_id=?", new String[]{question_id,TKUser.getUserId()});
			// true only when a row was actually removed.
			if(count>0){
				return true;
			}
		} catch (Exception e) {
			Log.v("sqlite errir", e.toString());
		}finally{
			if(mDBHelper!=null){
				mDBHelper.close();
			}
			if(sldb!=null){
				sldb.close();
			}
		}
		// Reached on no match and on error alike.
		return false;
	}
}
