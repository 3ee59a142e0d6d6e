/*
 * Shows the wrong-answer statistics of one exam task, for a class or a whole grade, filtered by
 * scoring-rate band, and opens a tapped row as a question view. onCreate reads a TestPaperChild
 * from the intent, and init wires the views and listeners and calls getData. The HTTP callback in
 * getData stores the parsed WrongNotes and passes it to sortData. sortData picks the team or grade
 * list by currentRange, filters it by the band in currentIndex and hands the rows to the adapter.
 * Every outcome goes through the handler, which switches between the list and the warning view and
 * closes the waiting dialog.
 */
package com.melvalix.qyteacher.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.WrongNotesAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.TestPaperChild;
import com.melvalix.qyteacher.model.WrongNotes;
import com.melvalix.qyteacher.util.Constants;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.tikulibrary.tiku.entity.TKBlank;
import com.aldevik.tikulibrary.tiku.entity.TKJudge;
import com.aldevik.tikulibrary.tiku.entity.TKLetter;
import com.aldevik.tikulibrary.tiku.entity.TKMultipleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKSinpleChoice;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Implements both listener interfaces itself, so one onClick dispatches title, range-tab and band
 * clicks, and onItemClick handles list rows.
 */
public class WrongNotesActivity extends BaseActivity implements  View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Intent extras key under which the caller puts a serializable TestPaperChild.
     */
    public static final String DATA_KEY = "data_key";
    /**
     * Band bounds on the scoring rate. Each band includes its lower bound and excludes its upper
     * one: band 1 is [0.0, 0.3), band 2 is [0.3, 0.5), band 3 is [0.5, 0.65) and band 4 is [0.65,
     * 0.85). Example: a rate of 0.5 lands in band 3, while 0.9 lands in no band and appears only
     * under the total filter.
     */
    public static final Double TYPE_ZERO = 0.0;
    public static final Double TYPE_A = 0.3;
    public static final Double TYPE_B = 0.5;
    public static final Double TYPE_C = 0.65;
    public static final Double TYPE_D = 0.85;
    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    private LinearLayout llTitle;
    private TextView tvContentName;
    private TextView tvSubjectName;
    private TextView tvTeamName;
    /**
     * Range tabs for the class list and the grade list; the line views under them mark which tab
     * is selected.
     */
    private View rlTeamWrongNotes, rlGradeWrongNotes;
    private View lineTeamWrongNotes, lineGradeWrongNotes;
    /**
     * Band filters. init puts them into types in this order, so positions 0 to 4 match the index
     * passed to onTypeClicked and sortData.
     */
    private TextView tvTotal, tvA, tvB, tvC, tvD;
    private LinearLayout llList;
    private ListView list;
    /**
     * Shows the filtered rows; onItemClick reads them back through this ListView's adapter.
     */
    private WrongNotesAdapter adapter;
    // 试卷相关属性
    private TestPaperChild child;
    /**
     * Last successful response, kept so that tab and band changes can refilter without a new
     * request. It stays null until a request succeeds, and sortData then reports no data.
     */
    private WrongNotes wrongNotes;

    // 数据请求失败或者成功的标志
    private final int GET_DATA_SUCCESS = 1;
    /**
     * Message codes for handler. sortData and the HTTP callbacks send them, and handleMessage maps
     * each one to a view state.
     */
    private final int GET_DATA_FAILED = 2;
    private final int GET_DATA_NULL = 3;

    // 对哪个类别的错题进行排序
    private int currentIndex = 0;
    /**
     * Chooses the list sortData reads: 0 for the team list, 1 for the grade list. It works
     * together with currentIndex, the band position 0 to 4 in types.
     */
    private int currentRange = 0;

    /**
     * Band views in filter order, used to move the selected state when the band changes.
     */
    private ArrayList<TextView> types;

    // 数据加载等待动画
    private CMProgressDialog waitingDialog;
    // 请求失败 提醒
    private View warmView;
    /**
     * Text inside warmView; the handler sets it to the failure message or the no-data message.
     */
    private TextView warmText;
    /**
     * Reruns the request from the warning view.
     */
    private LinearLayout reconnectBtn;

    /**
     * The paper is read from the extras before init, because init fills the header and starts the
     * request from child. Without extras, child stays null and init shows no-data text.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_notes);
        if (getIntent().getExtras() != null) {
            child = (TestPaperChild) getIntent().getExtras().getSerializable(DATA_KEY);
        }
        init();
    }

    public void init() {
        // res supplies the no-data string used when child is null.
        Resources res = getResources();
        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llTitle = (LinearLayout) findViewById(R.id.llTitle);
        tvContentName = (TextView) findViewById(R.id.tvContentName);
        tvSubjectName = (TextView) findViewById(R.id.tvSubjectName);
        tvTeamName = (TextView) findViewById(R.id.tvTeamName);
        rlTeamWrongNotes = findViewById(R.id.rlTeamWrongNotes);
        rlGradeWrongNotes = findViewById(R.id.rlGradeWrongNotes);
        lineTeamWrongNotes = findViewById(R.id.lineTeamWrongNotes);
        lineGradeWrongNotes = findViewById(R.id.lineGradeWrongNotes);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvA = (TextView) findViewById(R.id.tvA);
        tvB = (TextView) findViewById(R.id.tvB);
        tvC = (TextView) findViewById(R.id.tvC);
        tvD = (TextView) findViewById(R.id.tvD);
        llList = (LinearLayout) findViewById(R.id.llList);
        list = (ListView) findViewById(R.id.list);

        // Must run before any request, because handler messages touch warmView and warmText.
        initWarmView();

        // Not cancelable, so the dialog stays until a handler message dismisses it.
        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        tvTitle.setVisibility(View.GONE);
        ibTitleLeft.setVisibility(View.VISIBLE);
        llTitle.setVisibility(View.VISIBLE);

        // The adapter starts empty; rows arrive only through setData in sortData.
        adapter = new WrongNotesAdapter(mContext);
        list.setAdapter(adapter);

        if (child != null) {
            tvContentName.setText(child.getTitle());
            tvTeamName.setText(child.getTeamName());
            tvSubjectName.setText(child.getSubjectName());
        } else {
            tvContentName.setText(res.getString(R.string.no_data));
            tvTeamName.setText(res.getString(R.string.no_data));
            tvSubjectName.setText(res.getString(R.string.no_data));
        }

        ibTitleLeft.setOnClickListener(this);
        rlTeamWrongNotes.setOnClickListener(this);
        rlGradeWrongNotes.setOnClickListener(this);
        tvTotal.setOnClickListener(this);
        tvA.setOnClickListener(this);
        tvB.setOnClickListener(this);
        tvC.setOnClickListener(this);
        tvD.setOnClickListener(this);
        list.setOnItemClickListener(this);

        types = new ArrayList<TextView>();
        types.add(tvTotal);
        types.add(tvA);
        types.add(tvB);
        types.add(tvC);
        types.add(tvD);
        // Marks the total filter as selected, since currentIndex starts at 0.
        types.get(currentIndex).setSelected(true);

        // Selects the team tab and sets currentRange to 0 before the first request, so the first
        // result shows the team list.
        onTeamClicked();

        // 加载等待框
        if(waitingDialog != null && !waitingDialog.isShowing()) {
            // Shown before the request. Each handler branch dismisses it, so every path through
            // getData and sortData has to end in a message.
            waitingDialog.show();
        }

        // 根据参数加载
        if (child != null) {
            // The relate id is passed as the teamId argument of getData.
            getData(child.getTaskId(), child.getRelateId());
        } else {
            // With no paper there is nothing to request; the message still closes the dialog and
            // shows the no-data text.
            handler.sendEmptyMessage(GET_DATA_NULL);
        }
    }

    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView)warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout)warmView.findViewById(R.id.wait_warm_reconnect_btn);
        // Repeats the loading steps of init, and sortData later uses the current range and band,
        // so a retry keeps the user's tab and filter.
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                if (child != null) {
                    getData(child.getTaskId(), child.getRelateId());
                } else {
                    handler.sendEmptyMessage(GET_DATA_NULL);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Tab and band clicks first update currentRange or currentIndex and only then call
        // sortData on the stored wrongNotes. The new choice is applied at once and no network call
        // is made. Before the first success, wrongNotes is null and the no-data view appears.
        switch (view.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
            case R.id.rlGradeWrongNotes:
                onGradeClicked();
                sortData(currentIndex, currentRange, wrongNotes);
                break;
            case R.id.rlTeamWrongNotes:
                onTeamClicked();
                sortData(currentIndex, currentRange, wrongNotes);
                break;
            case R.id.tvA:
                onTypeClicked(1);
                sortData(currentIndex, currentRange, wrongNotes);
                break;
            case R.id.tvB:
                onTypeClicked(2);
                sortData(currentIndex, currentRange, wrongNotes);
                break;
            case R.id.tvC:
                onTypeClicked(3);
                sortData(currentIndex, currentRange, wrongNotes);
                break;
            case R.id.tvD:
                onTypeClicked(4);
                sortData(currentIndex, currentRange, wrongNotes);
                break;
            case R.id.tvTotal:
                onTypeClicked(0);
                sortData(currentIndex, currentRange, wrongNotes);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the selected state from the old band view to the new one. Clicking the current band
     * changes nothing here, but the caller still refilters.
     */
    public void onTypeClicked(int index) {
        if (currentIndex != index) {
            types.get(currentIndex).setSelected(false);
            currentIndex = index;
            types.get(currentIndex).setSelected(true);
        }
    }

    /**
     * Always sets currentRange to 0. It updates the tab and underline only when the team tab is
     * not already selected, so repeated clicks do no view work.
     */
    public void onTeamClicked() {
        currentRange = 0;
        if (!rlTeamWrongNotes.isSelected()) {
            rlTeamWrongNotes.setSelected(true);
            if (lineTeamWrongNotes.getVisibility() != View.VISIBLE) {
                lineTeamWrongNotes.setVisibility(View.VISIBLE);
            }
            if (rlGradeWrongNotes.isSelected()) {
                rlGradeWrongNotes.setSelected(false);
            }
            if (lineGradeWrongNotes.getVisibility() == View.VISIBLE) {
                lineGradeWrongNotes.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of onTeamClicked for the grade tab, with currentRange 1.
     */
    public void onGradeClicked() {
        currentRange = 1;
        if (!rlGradeWrongNotes.isSelected()) {
            rlGradeWrongNotes.setSelected(true);
            if (lineGradeWrongNotes.getVisibility() != View.VISIBLE) {
                lineGradeWrongNotes.setVisibility(View.VISIBLE);
            }
            if (rlTeamWrongNotes.isSelected()) {
                rlTeamWrongNotes.setSelected(false);
            }
            if (lineTeamWrongNotes.getVisibility() == View.VISIBLE) {
                lineTeamWrongNotes.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts taskId and teamId to the wrong-list URL. The callback runs sortData with the range and
     * band in force when the response arrives, not when the request was sent.
     */
    public void getData(int taskId, int teamId) {

        String url = URLManageUtil.getInstance().getExamTaskWrongListUrl();
        RequestParams params = URLManageUtil.getInstance().getExamTaskWrongListUrlParams(taskId, teamId);

        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // An empty body is treated as a failure, not as no data.
                if(responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicObject<WrongNotes> studyFile = new BasicObject<>();
                    // The body is parsed into a BasicObject. Its result code decides success, and
                    // its data is the WrongNotes.
                    studyFile.fromJson(responseString, WrongNotes.class);
                    if(ServerResult.isRequestSuccess(studyFile.getResult())) {
                        // Stored before the null check, so later clicks see the newest response.
                        wrongNotes = studyFile.getData();
                        if(wrongNotes != null) {
                            sortData(currentIndex, currentRange, wrongNotes);
                        } else {
                            handler.sendEmptyMessage(GET_DATA_NULL);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_DATA_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(GET_DATA_FAILED);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Any transport failure shows the warning view with the failure text and the
                // reconnect button.
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        });
    }

    /**
     * Builds the rows for one range and band and reports the outcome through handler. Example:
     * currentRange 1 with index 2 copies the grade list, then keeps rows whose scoring rate is at
     * least 0.3 and below 0.5. If the chosen list is empty, or nothing survives the filter, it
     * sends GET_DATA_NULL and leaves the adapter holding its previous rows. The currentRange
     * parameter shadows the field of the same name.
     */
    public void sortData(int index, int currentRange, WrongNotes wrongNotes) {
        if(wrongNotes == null) {
            handler.sendEmptyMessage(GET_DATA_NULL);
        } else {
            ArrayList<WrongNotes.WrongData> datas = new ArrayList<WrongNotes.WrongData>();
            // A range other than 0 or 1 leaves datas empty, so the result is always no data.
            if(currentRange == 0) {
                if (wrongNotes.getTeamList() == null || wrongNotes.getTeamList().isEmpty()) {
                    handler.sendEmptyMessage(GET_DATA_NULL);
                    return;
                }
                if(datas != null) {
                    datas.clear();
                }
                datas.addAll(wrongNotes.getTeamList());
            } else if(currentRange == 1) {
                if (wrongNotes.getGradeList() == null || wrongNotes.getGradeList().isEmpty()) {
                    handler.sendEmptyMessage(GET_DATA_NULL);
                    return;
                }
                if(datas != null) {
                    datas.clear();
                }
                datas.addAll(wrongNotes.getGradeList());
            }

            // A fresh list on each call, so filtering never alters the lists held by wrongNotes.
            ArrayList<WrongNotes.WrongData> sortData = new ArrayList<WrongNotes.WrongData>();
            // Index 0 keeps every row; an index outside 0 to 4 keeps none.
            if(index == 0) {
                if(sortData != null) {
                    sortData.clear();
                }
                sortData.addAll(datas);
            } else if(index == 1) {
                if(sortData != null) {
                    sortData.clear();
                }
                for(WrongNotes.WrongData d:datas) {
                    // A rate below 0.0 matches no band.
                    if(d.getScoringRate() >= TYPE_ZERO && d.getScoringRate() < TYPE_A) {
                        sortData.add(d);
                    }
                }
            } else if(index == 2) {
                if(sortData != null) {
                    sortData.clear();
                }
                for(WrongNotes.WrongData d:datas) {
                    if(d.getScoringRate() >= TYPE_A && d.getScoringRate() < TYPE_B) {
                        sortData.add(d);
                    }
                }
            } else if(index == 3) {
                if(sortData != null) {
                    sortData.clear();
                }
                for(WrongNotes.WrongData d:datas) {
                    if(d.getScoringRate() >= TYPE_B && d.getScoringRate() < TYPE_C) {
                        sortData.add(d);
                    }
                }
            } else if(index == 4) {
                if(sortData != null) {
                    sortData.clear();
                }
                for(WrongNotes.WrongData d:datas) {
                    if(d.getScoringRate() >= TYPE_C && d.getScoringRate() < TYPE_D) {
                        sortData.add(d);
                    }
                }
            }

            // The success message is only queued, so the handler shows the list in a later pass,
            // after setData has run here.
            if(!sortData.isEmpty()) {
                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                if(adapter != null) {
                    adapter.setData(sortData);
                }
            } else {
                handler.sendEmptyMessage(GET_DATA_NULL);
            }
        }
    }

    /**
     * Created together with the activity, so its messages are handled on the main thread. It is
     * the only place that switches the list and warning views and dismisses the dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Success shows the list and hides the warning view. The other two codes do the
                // reverse and differ only in their message text.
                case GET_DATA_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if(llList.getVisibility() != View.VISIBLE) {
                        llList.setVisibility(View.VISIBLE);
                    }
                    if (warmView.getVisibility() == View.VISIBLE) {
                        warmView.setVisibility(View.GONE);
                    }
                    break;
                case GET_DATA_FAILED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if(llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if(warmText != null) {
                        warmText.setText(getString(R.string.prompt_request_falsed));
                    }
                    break;
                case GET_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if(llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if(warmText != null) {
                        warmText.setText(getString(R.string.no_data));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the list's own adapter, which is the WrongNotesAdapter set in
        // init.
        WrongNotesAdapter listAdapter = (WrongNotesAdapter) parent.getAdapter();
        if (listAdapter.getItem(position) != null) {
            WrongNotes.WrongData data = (WrongNotes.WrongData) listAdapter.getItem(position);
            // Images for the question view go under a fixed folder on external storage;
            // getQuestion creates the folder if it is missing.
            String imageFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "LDBTEACHERImageDownload" +
                    File.separator;
            TKQuestionInterface tkqi = getQuestion(data, imageFolderPath);
            if(tkqi != null) {
                // A row that getQuestion cannot map, such as one with an unknown type, shows a
                // toast instead of opening a view.
                TKUtil.skipToResolution(mContext, tkqi, false, null, tkqi.getPaperName(), tkqi.getPaperId());
            } else {
                Toast.makeText(mContext, "error!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns one wrong-answer row into a question object from the tiku library, chosen by the type
     * string. radio and checkbox become single and multiple choice, blank and word become blank
     * and letter questions, and trueOrFalse becomes a judge question. Any other or missing type
     * gives null. Null text fields are replaced with empty strings before use.
     */
    private TKQuestionInterface getQuestion(WrongNotes.WrongData child, String iamgeFolderPath) {
        TKQuestionInterface tkqi = null;
        if(child != null && iamgeFolderPath != null && !TextUtils.isEmpty(iamgeFolderPath)) {
            File file = new File(iamgeFolderPath);
            if(!file.exists()) {
                file.mkdirs();
            }
            boolean isComplex = child.isComplex();
            String complexContent = null;
            // A complex question carries its shared stem text; a null stem becomes empty text.
            if (isComplex) {
                complexContent = child.getComplexTitle();
                if (null == complexContent || TextUtils.isEmpty(complexContent)) {
                    complexContent = "";
                }
            }

            tkqi = null;
            // Question and paper ids are passed as empty strings; the question uuid is passed as
            // it is.
            String questionId = null;
            if (null == tkqi || TextUtils.isEmpty(questionId)) {
                questionId = "";
            }

            String paperId = null;
            if (null == tkqi || TextUtils.isEmpty(paperId)) {
                paperId = "";
            }
            String questionUuid = child.getQuestionUuid();
            String questionContent = child.getContent();
            if(questionContent == null || TextUtils.isEmpty(questionContent)) {
                questionContent = "";
            }
            String explanation = child.getExplanation();
            if (explanation == null || TextUtils.isEmpty(explanation)) {
                explanation = "";
            }

            String questionType = child.getQuestionType();
            if (questionType == null || TextUtils.isEmpty(questionType)) {
                questionType = "";
            }
            if (questionType == null || questionType.trim().length() == 0) {
                return null;
            } else if (questionType.equals("radio")
                    || questionType.equals("checkbox")) {
                // The paper answers list is passed as the option list without copying.
                ArrayList<String> arrayList = child.getPaperAnswer();
                ArrayList<String> answers = new ArrayList<String>();
                answers = arrayList;

                ArrayList<String> cmAnswers = child.getCorrectAnswer();
                ArrayList<Integer> rightAnswers = new ArrayList<Integer>();
                // Each correct-answer string is upper-cased and turned into its zero-based
                // position in RADIO_OPTIONS_LIST. A string not found in that list is skipped.
                if (cmAnswers != null && cmAnswers.size() > 0) {
                    for (int cAnswersIndex = 0; cAnswersIndex < cmAnswers.size(); cAnswersIndex++) {
                        String cAnswerString = cmAnswers.get(cAnswersIndex);
                        if (cAnswerString != null && Constants.Letter.RADIO_OPTIONS_LIST
                                .indexOf(cAnswerString.toUpperCase()) != -1) {
                            rightAnswers.add(
                                    Constants.Letter.RADIO_OPTIONS_LIST.indexOf(cAnswerString.toUpperCase()));
                        }
                    }
                }
                if (questionType.equals("radio")) {
                    tkqi = new TKSinpleChoice(mContext, paperId, questionId, questionUuid, 1, 1, 1,
                            questionContent, answers, null, rightAnswers, explanation, "0", null,
                            null, isComplex, complexContent, iamgeFolderPath,false);
                } else if (questionType.equals("checkbox")) {
                    tkqi = new TKMultipleChoice(mContext, paperId, questionId, questionUuid, 1, 1, 1,
                            questionContent, answers, null, rightAnswers, explanation, "0", null,
                            null, isComplex, complexContent, iamgeFolderPath, false);
                }
            } else if (questionType.equals("blank")
                    || questionType.equals("word")) {
                // Blank and word questions take the answer strings directly, without converting
                // them to positions. The blank type receives only the correct answers.
                ArrayList<String> answers = child.getPaperAnswer();
                ArrayList<String> rightAnswers = child.getCorrectAnswer();
                if (questionType.equals("blank")) {
                    tkqi = new TKBlank(mContext, paperId, questionId, questionUuid, 1, 1, 1, questionContent, rightAnswers,
                            explanation, "0", null, null, isComplex, complexContent, iamgeFolderPath,
                            false);
                } else if (questionType.equals("word")) {
                    tkqi = new TKLetter(mContext, paperId, questionId, questionUuid, 1, 1, 1, questionContent, answers,
                            rightAnswers, explanation, "0", null, null, isComplex, complexContent,
                            iamgeFolderPath);
                }
            } else if (questionType.equals("trueOrFalse")) {
                ArrayList<String> arrayList = child.getPaperAnswer();
                ArrayList<String> judge = new ArrayList<String>();
                judge = arrayList;

                // Each correct answer becomes its position in the paper answers list, using
                // indexOf. An answer not in that list is added as -1.
                ArrayList<String> cAnswers = child.getCorrectAnswer();
                ArrayList<Integer> cmAnswers = new ArrayList<Integer>();
                // If either list is null or empty, no positions are added and the judge question
                // gets an empty list.
                if (cAnswers != null && cAnswers.size() > 0 && judge != null && judge.size() > 0) {
                    for (int cAnswersIndex = 0; cAnswersIndex < cAnswers.size(); cAnswersIndex++) {
                        String cAnswerString = cAnswers.get(cAnswersIndex);
                        if (cAnswerString != null && judge.contains(cAnswerString)) {
                        }
                        cmAnswers.add(judge.indexOf(cAnswerString));
                    }
                }
                tkqi = new TKJudge(mContext, paperId, questionId, questionUuid, 1, 1, 1, questionContent, judge,
                        null, cmAnswers, explanation, "0", null, null, isComplex, complexContent,
                        iamgeFolderPath, false);

            } else {
                tkqi = null;
            }
        }
        return tkqi;
    }
}
