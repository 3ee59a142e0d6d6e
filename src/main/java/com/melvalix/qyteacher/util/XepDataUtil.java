/*
 * Parses a question-paper JSON document from a file into an LDBTKDocumentModel of question objects
 * on an AsyncTask, and reports start and result to a listener on the main thread. handleXepData
 * builds a task for each call, which carries the limit time into a fresh model and gets the
 * document path and image folder path as its two parameters. In the background, handlerMethod
 * checks the paths and the file, reads the text through FileUtil with the "utf-8" charset name,
 * and passes it to jsonDocumentParams. jsonDocumentParams reads the paper id and title, then calls
 * jsonQuestionParams on the questions array. jsonQuestionParams recurses into compound entries,
 * appends to the task's shared questionList and threads two counters through the calls. The final
 * count becomes every question's sum.
 */
package com.melvalix.qyteacher.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.melvalix.qyteacher.model.LDBTKDocumentModel;
import com.melvalix.qyteacher.model.XepSequenceModel;
import com.aldevik.tikulibrary.tiku.entity.TKBlank;
import com.aldevik.tikulibrary.tiku.entity.TKJudge;
import com.aldevik.tikulibrary.tiku.entity.TKLetter;
import com.aldevik.tikulibrary.tiku.entity.TKMemo;
import com.aldevik.tikulibrary.tiku.entity.TKMultipleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKSinpleChoice;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XepDataUtil {
    /**
     * Returns at once, and the result arrives later through listener.onFinish. onFinish gets null
     * when either path is blank or the document file is missing. A null listener is allowed and
     * receives no callbacks.
     */
    public static void handleXepData(
            Context context,
            OpenXepDataListener listener,
            String xepDocumentPath,
            String xepImageFolderPath,
            int litmitTime){
        // A new task is needed for each call, because an AsyncTask executes only once and this
        // task owns the model and question list it fills.
        XepDataTask task = new XepDataTask(context,listener, litmitTime);
        // Parameter order matters: doInBackground reads the document path from index 0 and the
        // image folder path from index 1.
        task.execute(xepDocumentPath,xepImageFolderPath);
    }

    /**
     * Holds per-run state: the model returned on success, and questionList, which every recursive
     * jsonQuestionParams call appends to and which becomes the model's question list.
     */
    private static class XepDataTask extends AsyncTask<String,String, LDBTKDocumentModel> {
        private Context context;
        private OpenXepDataListener listener;
        private LDBTKDocumentModel model;
        /**
         * Shared across recursion levels, so the sub-questions of compound entries land in the
         * same flat list in document order.
         */
        ArrayList<TKQuestionInterface> questionList = new ArrayList<>();
        /**
         * The limit time is stored on the model up front, so any non-null result carries it, even
         * when the document yields no questions.
         */
        public XepDataTask(Context context,OpenXepDataListener listener, int litmitTime){
            this.listener = listener;
            model = new LDBTKDocumentModel();
            model.setLitmitTime(litmitTime);
            this.context = context;
        }

        /**
         * Runs on the main thread before doInBackground, so onStart comes before onFinish.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(listener != null){
                listener.onStart();
            }
        }

        /**
         * Expects the two strings passed by handleXepData; fewer would throw
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        protected LDBTKDocumentModel doInBackground(String... strings) {
            /**
             * xepDocumentPath xep文档路径
             * xepImageFolderPath xep图片目录
             */
            return handlerMethod(strings[0],strings[1]);
        }

        /**
         * Runs on the main thread with whatever handlerMethod returned, null included.
         */
        @Override
        protected void onPostExecute(LDBTKDocumentModel data) {
            super.onPostExecute(data);
            if(listener != null){
                listener.onFinish(data);
            }
        }

        /**
         * 处理文档方法
         * @param xepDocumentPath xep文档路径
         * @param xepImageFolderPath xep image文档路径
         */
        private LDBTKDocumentModel handlerMethod(String xepDocumentPath, String xepImageFolderPath){
            /**
             * 1、xep路径空判断
             * 2、路径判断文件是否存在
             * 3、存在，解析xep document
             * 4、返回解析结果（文件存在时返回文档对象）
             */
            LDBTKDocumentModel model = null;
            // The local model shadows the task field and is never assigned, so each early return
            // in this method gives null. The paths that reach the file content return the task's
            // field, this.model, instead.
            if(xepDocumentPath == null || xepDocumentPath.trim().length() == 0){
                /**
                 * xep path is empty
                 */
                return model;
            }

            // The image folder path is only checked for being non-blank; whether it exists is not
            // checked here.
            if(xepImageFolderPath == null || xepImageFolderPath.trim().length() == 0){
                /**
                 * xep image folder path is empty
                 */
                return model;
            }

            File xepDocFile = new File(xepDocumentPath);
            // exists() is also true for a directory, so such a path passes on to FileUtil.
            if(xepDocFile.exists()){
                /**
                 * file is exists
                 */
                String documentStr = FileUtil.readFileByChar(xepDocumentPath, "utf-8");
                // Empty content still returns this.model. The caller then gets a model holding
                // only the limit time, as opposed to the null returned for bad paths.
                if(documentStr == null || documentStr.trim().length() == 0){
                    /**
                     * can't get document by xep document file path
                     */
                    return this.model;
                }
                // Parse errors are caught inside jsonDocumentParams, so this line returns the
                // task's model, whether full, partly filled or empty.
                jsonDocumentParams(context,documentStr,xepImageFolderPath);
                return this.model;
            }else {
                /**
                 * file is not exists
                 */
                return model;
            }
        }

        /**
         * 解析文档，填充文档对象
         * @param xepDocumentStr xep文档内容
         * @param imagePath xep图片目录
         */
        private void jsonDocumentParams(Context context,String xepDocumentStr, String imagePath){
            /**
             * 1、以xep文档生成json对象
             * 2、异常判断：解析出错时清空已装载的题目
             * 3、获取整卷参数属性
             * 4、提取questions开始解析
             * 5、解析题目循环
             * 6、为每道题设置总题数
             */
            try {
                // Throws for text that is not a JSON object, and the catch below then handles it.
                JSONObject documentJson = new JSONObject(xepDocumentStr);
                String paperId = null;
                String paperTitle = null;

                if(documentJson.has("paperId") && !documentJson.isNull("paperId")){
                    paperId = documentJson.getString("paperId");
                }
                // A missing, null or empty paperId stops parsing before anything is stored, so the
                // model gets no paper id, title or questions from this document.
                if(paperId == null || TextUtils.isEmpty(paperId)){
                    return;
                }

                // paperTitle is optional and may stay null. It is passed to every question object
                // as it is.
                if(documentJson.has("paperTitle") && !documentJson.isNull("paperTitle")){
                    paperTitle = documentJson.getString("paperTitle");
                }

                model.setPaperId(paperId);
                model.setPaperTitle(paperTitle);

                String questionsStr = null;
                if(documentJson.has("questions") && !documentJson.isNull("questions")){
                    // getString returns the JSON text of the questions value, which
                    // jsonQuestionParams parses again as a JSONArray.
                    questionsStr = documentJson.getString("questions");
                }
                if(questionsStr == null || TextUtils.isEmpty(questionsStr)){
                    return;
                }

                // Cleared before the top-level call, because the recursive calls only append to
                // this list.
                questionList.clear();
                // Both counters start at 0. xepIndex advances for every built question, memo
                // included. xepNum advances only for radio, checkbox, blank, word and trueOrFalse,
                // so demap.getNum() counts the non-memo questions.
                XepSequenceModel demap = jsonQuestionParams(context,
                        questionsStr,
                        0,
                        0,
                        imagePath,
                        paperId,paperTitle,false,null);
                // Example: questions [radio, memo, compound holding [blank, trueOrFalse]] give
                // indexes 1, 2, 3, 4. The radio, blank and trueOrFalse get numbers 1, 2, 3 and the
                // memo gets none, so sum is 3 and all four objects get setSum(3).
                int sum = demap.getNum();
                for(int i=0;i<model.getQuesetions().size();i++){
                    TKQuestionInterface question = model.getQuesetions().get(i);
                    // Null entries in the list are skipped instead of failing the loop.
                    if(question != null){
                        question.setSum(sum);
                    }
                }

            } catch (Exception e) {
                /**
                 * xep parse error
                 */
                if(model.getQuesetions() != null && model.getQuesetions().size()>0){
                    // Only errors raised directly in this method reach here, since
                    // jsonQuestionParams catches its own. A failure inside it leaves the questions
                    // built before that point in place. The paperId and paperTitle already set
                    // stay on the model.
                    model.getQuesetions().clear();
                }
            }
        }

        /**
         * 解析document文档中的questions（含有questions集合、question元素、content元素）
         * @param xepQuestionStr xep中questions属性
         * @param xepIndex 装载questions进document的全局游标
         * @param imagePath 装载questions中图片的全局路径
         */
        private XepSequenceModel jsonQuestionParams(
                Context context,
                String xepQuestionStr,
                int xepIndex,
                int xepNum,
                String imagePath,
                String paperId,
                String paperTitle,
                boolean isComolex,
                String complexTitle){
            /**
             * 1、以xep文档生成json_array对象
             * 2、异常判断：是否有问题，有问题返回当前游标
             * 3、questions集合是否为空，为空返回起始游标
             * 4、循环questions中的question，获取json_object对象
             * 5、复合题递归解析子题
             * 6、获取question中的属性值
             * 7、按题型生成题目对象
             * 8、装配questions集合
             * 9、返回当前游标
             */
            XepSequenceModel map = null;
            // Returns the counters after the last entry handled, and callers continue numbering
            // from them. This is how the sub-questions of a compound entry and the entries after
            // it share one running sequence.
            try {
                if(xepQuestionStr == null || xepQuestionStr.trim().length() == 0){
                    // A blank string returns the counters unchanged and does not set the model's
                    // question list.
                    return new XepSequenceModel(xepIndex,xepNum);
                }

                // Throws if the text is not a JSON array, and the catch turns that into the
                // unchanged starting counters.
                JSONArray questionsArray = new JSONArray(xepQuestionStr);
                for(int i=0;i<questionsArray.length();i++){
                    JSONObject questionObject = questionsArray.getJSONObject(i);
                    if(questionObject == null){
                        continue;
                    }

                    // An entry counts as compound only when it has a non-null questions value.
                    // Otherwise its own fields are read as a single question.
                    if(!questionObject.has("questions") || questionObject.isNull("questions")){

                        /**
                         * 如果该小题不是复合题（没有questions属性）
                         */
                        String questionId = null;
                        String content = null;
                        String analyze = null;
                        // Difficulty defaults to "0" when absent and is carried as a string.
                        String time = "0";
                        String questionType = null;

                        Log.e("isComolex", "false");
                        if(questionObject.has("questionId") && !questionObject.isNull("questionId")){
                            questionId = questionObject.getString("questionId");
                        }

                        /**
                         * 题干ID
                         */

                        if(questionObject.has("content") && !questionObject.isNull("content")){
                            content = questionObject.getString("content");
                        }

                        /**
                         * 题干内容
                         */

                        if(questionObject.has("explanation") && !questionObject.isNull("explanation")){
                            analyze = questionObject.getString("explanation");
                        }

                        /**
                         * 解析
                         */

                        if(questionObject.has("difficulty") && !questionObject.isNull("difficulty")){
                            // A present, non-null but non-integer difficulty throws, and the rest
                            // of this array is dropped in the catch.
                            time = questionObject.getInt("difficulty")+"";
                        }

                        /**
                         * 难度
                         */

                        if(questionObject.has("type") && !questionObject.isNull("type")){
                            questionType = questionObject.getString("type");
                        }

                        /**
                         * 判断该小题类型
                         */

                        if(questionType == null || questionType.trim().length() == 0){
                            // Entries without a type are skipped without touching either counter,
                            // and so are entries whose type matches none of the branches below.
                            continue;
                        }

                        // The counters are raised before the object is built, so the first
                        // question gets index 1 and number 1, not 0.
                        if(questionType.equals("radio") || questionType.equals("checkbox")){
                            xepIndex += 1;
                            xepNum += 1;
                            /**
                             * 选择题
                             */

                            /**
                             * 获取选项
                             */
                            ArrayList<String> options = new ArrayList<>();
                            // Options keep the order of the answer array.
                            if(questionObject.has("answer") && !questionObject.isNull("answer")){
                                JSONArray answerArray = questionObject.getJSONArray("answer");
                                if(answerArray != null){
                                    for(int j=0;j<answerArray.length();j++){
                                        String option = answerArray.getString(j);
                                        if(option != null){
                                            options.add(option);
                                        }
                                    }
                                }
                            }

                            /**
                             * 新建一个list，存放选项中的对应项
                             */
                            ArrayList<Integer> corrects = new ArrayList();
                            if(questionObject.has("correctAnswer") && !questionObject.isNull("correctAnswer")){
                                JSONArray correctAnswerArray = questionObject.getJSONArray("correctAnswer");
                                if(correctAnswerArray != null){
                                    for(int j=0;j<correctAnswerArray.length();j++){
                                        String correctAnswer = correctAnswerArray.getString(j);
                                        if(correctAnswer != null){
                                            // Each correct answer is uppercased and turned into
                                            // its position in Constants.Letter.RADIO_OPTIONS_LIST.
                                            // Answers not in that list are dropped, and a repeated
                                            // answer adds its position again.
                                            if(Constants.Letter.RADIO_OPTIONS_LIST.indexOf(correctAnswer.toUpperCase()) != -1){
                                                corrects.add(Constants.Letter.RADIO_OPTIONS_LIST.indexOf(correctAnswer.toUpperCase()));
                                            }
                                        }
                                    }
                                }
                            }

                            // radio builds a TKSinpleChoice and checkbox builds a
                            // TKMultipleChoice. Both get the same arguments: the options as text
                            // and the correct answers as positions.
                            if(questionType.equals("radio")){
                                questionList.add(
                                        new TKSinpleChoice(
                                                context,
                                                paperTitle,
                                                paperId,
                                                questionId,
                                                xepIndex,
                                                xepNum,
                                                0,
                                                content,
                                                options,
                                                null,
                                                corrects,
                                                analyze,
                                                "" + time,
                                                null,
                                                null,
                                                isComolex,
                                                complexTitle,
                                                imagePath , true));
                            }else {
                                questionList.add(
                                        new TKMultipleChoice(
                                                context,
                                                paperTitle,
                                                paperId,
                                                questionId,
                                                xepIndex,
                                                xepNum,
                                                0,
                                                content,
                                                options,
                                                null,
                                                corrects,
                                                analyze,
                                                "" + time,
                                                null,
                                                null,
                                                isComolex,
                                                complexTitle,
                                                imagePath , true));
                            }
                        }else if(questionType.equals("blank") || questionType.equals("word")){
                            // blank and word share the counters and the parsing. Only word is
                            // given the parsed options.
                            xepIndex += 1;
                            xepNum += 1;

                            ArrayList<String> options = new ArrayList<>();
                            if(questionObject.has("answer") && !questionObject.isNull("answer")){
                                JSONArray answerArray = questionObject.getJSONArray("answer");
                                if(answerArray != null){
                                    for(int j=0;j<answerArray.length();j++){
                                        String option = answerArray.getString(j);
                                        if(option != null){
                                            options.add(option);
                                        }
                                    }
                                }
                            }

                            ArrayList<String> correctAnswerList = new ArrayList<>();
                            if(questionObject.has("correctAnswer") && !questionObject.isNull("correctAnswer")){
                                JSONArray correctAnswers = questionObject.getJSONArray("correctAnswer");
                                if(correctAnswers != null){
                                    for(int j=0;j< correctAnswers.length();j++){
                                        String answer = correctAnswers.getString(j);
                                        // Correct answers here are kept as plain strings in array
                                        // order, with no lookup against the options.
                                        correctAnswerList.add(answer);
                                    }
                                }
                            }

                            // TKBlank is given the correct-answer strings but not the parsed
                            // options.
                            if(questionType.equals("blank")){
                                questionList.add(new TKBlank(
                                        context,
                                        paperTitle,
                                        paperId,
                                        questionId,
                                        xepIndex,
                                        xepNum,
                                        0,
                                        content,
                                        correctAnswerList,
                                        analyze,
                                        time+"",
                                        null,
                                        null,
                                        isComolex,
                                        complexTitle,
                                        imagePath , true));
                            }else if(questionType.equals("word")){
                                questionList.add(new TKLetter(
                                        context,
                                        paperTitle,
                                        paperId,
                                        questionId,
                                        xepIndex,
                                        xepNum,
                                        0,
                                        content,
                                        options,
                                        correctAnswerList,
                                        analyze,
                                        time+"",
                                        null,
                                        null,
                                        isComolex,
                                        complexTitle,
                                        imagePath));
                            }
                        }else if(questionType.equals("trueOrFalse")){
                            xepIndex += 1;
                            xepNum += 1;

                            ArrayList<String> options = new ArrayList<>();
                            if(questionObject.has("answer") && !questionObject.isNull("answer")){
                                JSONArray answerArray = questionObject.getJSONArray("answer");
                                if(answerArray != null){
                                    for(int j=0;j<answerArray.length();j++){
                                        String option = answerArray.getString(j);
                                        if(option != null){
                                            options.add(option);
                                        }
                                    }
                                }
                            }

                            ArrayList<Integer> corrects = new ArrayList();
                            if(questionObject.has("correctAnswer") && !questionObject.isNull("correctAnswer")){
                                JSONArray correctAnswerArray = questionObject.getJSONArray("correctAnswer");
                                if(correctAnswerArray != null){
                                    // Correct answers are matched only when both arrays are
                                    // non-empty, and by exact text, so a difference in case or
                                    // spacing drops the answer. indexOf gives the first equal
                                    // option: options ["True","False"] with correctAnswer
                                    // ["False"] give corrects [1].
                                    if(correctAnswerArray != null && correctAnswerArray.length() > 0 && options.size() > 0){
                                        for(int j=0;j< correctAnswerArray.length();j++){
                                            String correctAnswer = correctAnswerArray.getString(j);
                                            if(correctAnswer != null){
                                                if(options.contains(correctAnswer)){
                                                    // Only answers found in options are added.
                                                    corrects.add(options.indexOf(correctAnswer));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            /**
                             * 判断题
                             */
                            questionList.add(new TKJudge(
                                    context,
                                    paperTitle,
                                    paperId,
                                    questionId,
                                    xepIndex,
                                    xepNum,
                                    0,
                                    content,
                                    options,
                                    null,
                                    corrects,
                                    analyze,
                                    time+"",
                                    null,
                                    null,
                                    isComolex,
                                    complexTitle,
                                    imagePath , true));
                        }else if(questionType.equals("memo")){
                            // memo raises only xepIndex, so it takes a position in the sequence
                            // but is not counted in the sum. It gets no question id, difficulty or
                            // compound flag.
                            xepIndex += 1;
                            questionList.add(new TKMemo(
                                    paperTitle,
                                    paperId,
                                    xepIndex,
                                    content,
                                    imagePath));
                        }
                    }else {
                        /**
                         * 如果该小题是复合题（有sub questions）
                         */
                        Log.e("isComolex","true");
                        // getString gives the nested array's JSON text, which the recursive call
                        // parses again.
                        String questionsStr = questionObject.getString("questions");

                        /**
                         * 总题目
                         */
                        String complexContent = null;
                        // isNull is also true for a missing key, so a compound entry without
                        // content passes a null complexTitle.
                        if(!questionObject.isNull("content")){
                            complexContent = questionObject.getString("content");
                        }

                        /**
                         * 复合题题干内容
                         */
                        map = jsonQuestionParams(context,questionsStr,xepIndex,xepNum,imagePath,paperId,paperTitle,true,complexContent);
                        // Numbering continues from where the sub-questions stopped. The
                        // sub-questions receive isComolex true and this entry's content as
                        // complexTitle, while the compound entry itself adds nothing to either
                        // counter.
                        xepIndex = map.getIndex();
                        xepNum = map.getNum();
                    }
                }

                // The same questionList object is set at every recursion level, so the model ends
                // up pointing at the one flat list.
                model.setQuesetions(questionList);
                map = new XepSequenceModel(xepIndex,xepNum);
            }catch (Exception ex){
                // A failure partway through the array keeps the questions already appended and
                // returns the counters reached so far, so a calling level goes on with its
                // remaining entries.
                map = new XepSequenceModel(xepIndex,xepNum);
            }
            return map;
        }
    }

    /**
     * Both callbacks run on the main thread. onFinish gets null when handlerMethod rejects the
     * paths or finds no file.
     */
    public interface OpenXepDataListener{
        /**
         * open xep file listener
         */
        void onStart();
        void onFinish(LDBTKDocumentModel data);
    }
}
