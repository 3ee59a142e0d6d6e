/*
 * Shows the catalog of one learning-plan task as a grouped list that stays expanded, and opens
 * exam units as sets of questions. The StudyFileChild passed in the launching intent supplies the
 * header labels and the plan and task ids. init builds the views and posts the catalog request.
 * Its callback fills the adapter and reports one of three outcomes to the handler, which switches
 * between the list and a warning panel. Tapping an exam child checks its download state through
 * the adapter; a downloaded package is unpacked into a per-file data folder, and its document.json
 * is parsed and handed to the question viewer.
 */
package com.melvalix.qyteacher.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.StudyFileDetailsAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.LDBTKDocumentModel;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.model.StudyFileDetailsChild;
import com.melvalix.qyteacher.model.StudyFileDetailsGroup;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.util.User;
import com.melvalix.qyteacher.util.XepDataUtil;
import com.melvalix.qyteacher.util.XepUtil;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.tikulibrary.tiku.util.TKUtil;
import com.loopj.android.http.RequestParams;

import download.TikuDownloadService;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class StudyFileDetailsActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    public static final String STUDY_FILE_CHILD = "study_file_child";
    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    private LinearLayout llTitle;
    private TextView tvContentName;
    private TextView tvSubjectName;
    private TextView tvTeamName;
    private LinearLayout llList;
    private ExpandableListView list;
    private StudyFileChild studyFileChild;
    private CMProgressDialog waitingDialog;
    private CMProgressDialog xepWaitingDialog;
    private ArrayList<StudyFileDetailsGroup> detailsGroups;
    private StudyFileDetailsAdapter adapter;
    private View warmView;
    private TextView warmText;
    private LinearLayout reconnectBtn;
    /**
     * Message codes the request callback sends to the handler; each one selects how the list and
     * the warning panel are shown.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int GET_DATA_FAILED = 2;
    private final int GET_DATA_NULL = 3;
    /**
     * Every outcome first dismisses the loading dialog. Success shows the list and hides the
     * warning panel; failure and empty data do the reverse and differ only in the text shown. The
     * isShowing checks let a message arrive after onPause has already dismissed the dialog without
     * dismissing it twice.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() != View.VISIBLE) llList.setVisibility(View.VISIBLE);
                    if (warmView.getVisibility() == View.VISIBLE) {
                        warmView.setVisibility(View.GONE);
                    }
                    break;
                case GET_DATA_FAILED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) llList.setVisibility(View.GONE);
                    if (warmView.getVisibility() != View.VISIBLE) warmView.setVisibility(View.VISIBLE);
                    if (warmText != null)
                        warmText.setText(getString(R.string.prompt_request_falsed));
                    break;
                case GET_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) llList.setVisibility(View.GONE);
                    if (warmView.getVisibility() != View.VISIBLE) warmView.setVisibility(View.VISIBLE);
                    if (warmText != null)
                        warmText.setText(getString(R.string.no_data));
                    break;
            }
            return true;
        }
    });

    /**
     * The exam child from the most recent tap; onChildClick overwrites it on each tap that finds a
     * non-null child.
     */
    private StudyFileDetailsChild child;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_file_details);
        // With no extras, studyFileChild stays null and init falls back to no_data labels for the
        // header fields.
        if (getIntent().getExtras() != null) {
            studyFileChild = (StudyFileChild) getIntent().getExtras().getSerializable(STUDY_FILE_CHILD);
        }
        init();
    }

    public void init() {
        Resources res = getResources();
        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llTitle = (LinearLayout) findViewById(R.id.llTitle);
        tvContentName = (TextView) findViewById(R.id.tvContentName);
        tvSubjectName = (TextView) findViewById(R.id.tvSubjectName);
        tvTeamName = (TextView) findViewById(R.id.tvTeamName);
        llList = (LinearLayout) findViewById(R.id.llList);
        list = (ExpandableListView) findViewById(R.id.list);

        initWarmView();

        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        xepWaitingDialog = new CMProgressDialog(mContext);
        xepWaitingDialog.setCancelable(false);
        xepWaitingDialog.setCanceledOnTouchOutside(false);
        xepWaitingDialog.setPrompt(res.getString(R.string.xep_open_hini));

        tvTitle.setVisibility(View.GONE);
        ibTitleLeft.setVisibility(View.VISIBLE);
        llTitle.setVisibility(View.VISIBLE);
        if (studyFileChild != null) {
            tvContentName.setText(studyFileChild.getTitle());  // CONTENT_NAME  内容名称
            tvTeamName.setText(studyFileChild.getClassName());  // TEAM_NAME 班级名
            tvSubjectName.setText(studyFileChild.getSubjectName());  // SUBJECT_NAME 科目
        } else {
            tvContentName.setText(res.getString(R.string.no_data)); // CONTENT_NAME  内容名称
            tvTeamName.setText(res.getString(R.string.no_data)); // TEAM_NAME 班级名
            tvSubjectName.setText(res.getString(R.string.no_data)); // SUBJECT_NAME 科目
        }

        // Removes the default expand arrow, because groups are always open and cannot be toggled.
        list.setGroupIndicator(null);
        // The header is added before setAdapter, which older ListView implementations require.
        View header = LayoutInflater.from(mContext).inflate(R.layout.expandable_list_header_view, null);
        list.addHeaderView(header);
        ibTitleLeft.setOnClickListener(this);
        list.setOnGroupClickListener(this);
        list.setOnChildClickListener(this);
        adapter = new StudyFileDetailsAdapter(mContext);
        list.setAdapter(adapter);
        // The dialog stays up until the handler receives any of the three outcome codes from
        // getData.
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        if (studyFileChild != null) {
            getData(studyFileChild.getLearningPlanId(), studyFileChild.getTaskId());
        } else {
            handler.sendEmptyMessage(GET_DATA_NULL);
        }
    }

    /**
     * Both dialogs are dismissed whenever the screen leaves the foreground. This keeps a dialog
     * from staying up over another screen while a request or unpack is still running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
            xepWaitingDialog.dismiss();
        }
    }

    /**
     * Binds the warning panel included in the layout. Its retry button shows the loading dialog
     * again and repeats the same catalog request with the same plan and task ids.
     */
    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                if (studyFileChild != null) {
                    getData(studyFileChild.getLearningPlanId(), studyFileChild.getTaskId());
                } else {
                    handler.sendEmptyMessage(GET_DATA_NULL);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
        }
    }

    /**
     * Returning true consumes every group tap, so the user cannot collapse the groups that getData
     * expands.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return true;
    }

    /**
     * Only children whose unit type is "2" do anything. Other types, and exam paths that neither
     * return early nor reach the open or download steps, fall through to return true with no
     * action.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        StudyFileDetailsAdapter childAdapter = (StudyFileDetailsAdapter) parent.getExpandableListAdapter();
        Resources res = getResources();
        // A null child gets a no_data toast, and the tap is reported as unhandled.
        if (childAdapter.getChild(groupPosition, childPosition) == null) {
            Toast.makeText(mContext, res.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            child = (StudyFileDetailsChild) childAdapter.getChild(groupPosition, childPosition);
            StudyFileDetailsGroup group = (StudyFileDetailsGroup) childAdapter.getGroup(groupPosition);
            if (child.getUnitType().equals("2")) { //考试
                String url;
                // An exam needs at least one data entry, and only the first entry's url is used.
                if (child.getData() == null || child.getData().isEmpty()) {
                    Toast.makeText(mContext, res.getString(R.string.no_exam_content_now), Toast.LENGTH_SHORT).show();
                    return false;
                }
                url = child.getData().get(0).getUrl();
                final String unitid = child.getId();
                if (url == null || url.trim().length() == 0) {
                    return false;
                }
                // Downloads go into a LDBTEACHERDownload folder at the root of external storage;
                // the adapter uses this same path to look up and queue the task.
                String downloadPath = new StringBuilder()
                        .append(Environment.getExternalStorageDirectory().getPath())
                        .append(File.separator)
                        .append("LDBTEACHERDownload")
                        .toString();
                String filename = null;
                // The file name is the text after the last slash. For "files/paper.xep",
                // lastIndexOf gives 5, so pos is 6 and the name is "paper.xep". A url ending in
                // "/" makes pos equal the length, which leaves filename null and returns. A url
                // with no slash gives pos 0, so the whole url becomes the name.
                int pos = url.lastIndexOf("/") + 1;
                if (pos >= 0 && pos < url.length()) {
                    filename = url.substring(pos);
                }
                if (filename == null || filename.trim().length() == 0) {
                    return false;
                }
                // The adapter reports the download state. -2 aborts the tap, and 1 is the only
                // value that goes on to open the package; any other value does nothing further.
                int dlServiceState = childAdapter.getDLState(url, downloadPath, filename);
                if (dlServiceState == -2) {
                    return false;
                }
                if (dlServiceState == 1) {
                    studyFileChild.getTaskId();
                    final File xepFile = new File(new StringBuilder().append(downloadPath)
                            .append(File.separator).append(filename).toString());
                    // The unpack folder is the package name without its last extension, placed
                    // under LDBTEACHERXEPData on external storage. For example, "paper.v2.xep"
                    // becomes ".../LDBTEACHERXEPData/paper.v2", and a name with no dot is used
                    // unchanged.
                    final String xepFileRoot = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERXEPData" + File.separator +
                            xepFile.getAbsolutePath().substring(xepFile.getAbsolutePath().lastIndexOf(File.separator) + 1).replaceAll("[.][^.]+$", "");
                    final String xepDocumentPath = xepFileRoot + File.separator + "document.json";
                    final String xepImageFolderPath = xepFileRoot + File.separator + "images";
                    File fileXEPDoc = new File(xepDocumentPath);
                    // An earlier unpack left document.json in place, so the package is not
                    // unpacked again and its document is parsed directly.
                    if (fileXEPDoc.exists()) {
                        handleXepData(xepDocumentPath, xepImageFolderPath);
                        return false;
                    }
                    // If the package file is not on disk, the adapter queues its download and
                    // nothing opens now; a later tap finds the file and unpacks it.
                    if (!xepFile.exists()) {
                        childAdapter.addTask(url, downloadPath, filename);
                    } else {
                        // Unpacks the package into xepFileRoot. On success the dialog is left
                        // showing, because handleXepData's onFinish is what dismisses it after
                        // parsing. On failure the dialog is dismissed here and a toast is shown.
                        XepUtil.handleXep(new XepUtil.OpenXepListener() {
                            @Override
                            public void onStart() {
                                if (xepWaitingDialog != null && !xepWaitingDialog.isShowing()) {
                                    xepWaitingDialog.show();
                                }
                            }

                            @Override
                            public void onFinish(boolean isSuccess) {
                                if (isSuccess) {
                                    final File fileXEPDoc = new File(xepDocumentPath);
                                    if (fileXEPDoc.exists()) {
                                        handleXepData(xepDocumentPath, xepImageFolderPath);
                                    }
                                } else {
                                    if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                        xepWaitingDialog.dismiss();
                                    }
                                    Toast.makeText(mContext, res.getString(R.string.xep_open_false_hini), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, xepFile.getAbsolutePath(), xepFileRoot);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Parses the unpacked document.json, with its image folder, through XepDataUtil, passing 120
     * through unchanged. The dialog is shown on start and dismissed on finish. A null model or an
     * empty question list gets an unsupported toast; otherwise the questions, paper title and
     * paper id go to TKUtil.skipToResolution.
     */
    public void handleXepData(String xepDocumentPath, String xepImageFolderPath) {
        final Resources res = getResources();
        XepDataUtil.handleXepData(mContext, new XepDataUtil.OpenXepDataListener() {
            @Override
            public void onStart() {
                if (xepWaitingDialog != null && !xepWaitingDialog.isShowing()) {
                    xepWaitingDialog.show();
                }
            }

            @Override
            public void onFinish(LDBTKDocumentModel data) {
                if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                    xepWaitingDialog.dismiss();
                }
                if (data == null || data.getQuesetions() == null || data.getQuesetions().size() == 0) {
                    // make toast
                    Toast.makeText(mContext, res.getString(R.string.xep_unsupport_hini), Toast.LENGTH_SHORT).show();
                } else {
                    TKUtil.skipToResolution(mContext, data.getQuesetions(), false, null, data.getPaperTitle(), data.getPaperId());
                }
            }
        }, xepDocumentPath, xepImageFolderPath, 120);
    }

    /**
     * Posts the catalog request with the current user's id plus the given plan and task ids. Every
     * path in the callback ends with exactly one handler message, so the loading dialog is always
     * dismissed.
     */
    public void getData(int learningPlanId, int taskId) {
        String url = URLManageUtil.getInstance().getLearningPlanTaskCatalogAndUnitListUrl();
        RequestParams params = URLManageUtil.getInstance().getLearningPlanTaskCatalogAndUnitListParams(User.getInstance().getUserInfo().getUserId(), learningPlanId, taskId);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // A null or empty body counts as a failure, the same as a bad result code.
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicList<StudyFileDetailsGroup> studyFile = new BasicList<>();
                    studyFile.fromJson(responseString, StudyFileDetailsGroup.class);
                    if (ServerResult.isRequestSuccess(studyFile.getResult())) {
                        // The cast assumes BasicList.getData returns an ArrayList, because the
                        // adapter and the empty check use the list as that type.
                        detailsGroups = (ArrayList<StudyFileDetailsGroup>) studyFile.getData();
                        if (detailsGroups == null || detailsGroups.isEmpty()) {
                            handler.sendEmptyMessage(GET_DATA_NULL);
                        } else {
                            adapter.setData(detailsGroups);
                            // Each group is collapsed and then expanded, so every group is open
                            // after each load or retry; onGroupClick keeps them that way.
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                list.collapseGroup(i);
                                list.expandGroup(i);
                            }
                            handler.sendEmptyMessage(GET_DATA_SUCCESS);
                        }
                    } else handler.sendEmptyMessage(GET_DATA_FAILED);
                } else handler.sendEmptyMessage(GET_DATA_FAILED);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        });
    }

    /**
     * Stops every download task of the shared controller when the screen stops, so downloads
     * queued from this screen do not keep running after it is left; this is skipped when there is
     * no controller.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (TikuDownloadService.getController() != null)
            TikuDownloadService.getController().stopAllTask();
    }
}
