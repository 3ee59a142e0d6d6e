/*
 * Lets the user pick a subject, or a subject plus a textbook version and volume, from the subjects
 * held by the User singleton. It returns that choice to the caller through setResult. The caller
 * passes a mode and an optional ConditionIndex of earlier positions. init filters the subjects,
 * rebuilds the three grids from those positions and wires item clicks that cascade downward: a
 * subject click resets version and volume to the first entry, and a version click resets the
 * volume. selectedIndex, selectedSubject and selectedInfo are the shared state these clicks update
 * and the save button in onClick sends back.
 */
package com.melvalix.qyteacher.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.SubjectGridAdapter;
import com.melvalix.qyteacher.adapter.VersionGridAdapter;
import com.melvalix.qyteacher.adapter.VolumnGridAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.ConditionIndex;
import com.melvalix.qyteacher.model.TextBookInfo;
import com.melvalix.qyteacher.model.TextBookSubject;
import com.melvalix.qyteacher.model.TextBookVersion;
import com.melvalix.qyteacher.util.User;
import com.melvalix.qyteacher.view.NoScrollGridView;

import java.util.ArrayList;

/**
 * 学科选择界面
 * 主要用于显示学科以及教材信息选择，注意需要将教材分开展示
 */
public class SelectSubjectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to the subject-plus-version layout when the activity is started without extras;
     * Mode.SUBJECT hides the version and volume section.
     */
    private int mode = Mode.SUBJECT_AND_VERSION;

    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private NoScrollGridView gvSubject;
    private LinearLayout llVersion;
    private NoScrollGridView gvVersion;
    private NoScrollGridView gvVolumn;

    /**
     * Subjects filtered from the User singleton; it stays null when the intent carries no extras,
     * and then no grid is filled.
     */
    private ArrayList<TextBookSubject> textBookSubjects;
    private SubjectGridAdapter subjectGridAdapter;
    private VersionGridAdapter versionGridAdapter;
    private VolumnGridAdapter volumnGridAdapter;

    // 选中的学科对象
    private TextBookSubject selectedSubject;
    // 选中的教材
    private TextBookInfo selectedInfo;
    // 被选中的对象还有位置
    private ConditionIndex selectedIndex;

    /**
     * Input extra keys: SELECTED_MODE carries one of the Mode constants and SELECTED_INDEX a
     * serializable ConditionIndex with the positions to preselect.
     */
    public static final String SELECTED_MODE = "selected_mode";
    public static final String SELECTED_INDEX = "selected_index";

    // 回调返回的结果
    public static final String SELECTED_RESULT = "selected_result";
    // 选择结果，放置当前被选择的下标
    public static final String RESULT_INDEX = "result_index";

    /**
     * Values for the SELECTED_MODE extra; in SUBJECT mode the saved result is a TextBookSubject,
     * otherwise a TextBookInfo.
     */
    public class Mode {
        public static final int SUBJECT = 3000;
        public static final int SUBJECT_AND_VERSION = 3001;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        init();
    }

    /**
     * Must run after setContentView because every view is looked up here. The early returns below
     * happen after the title buttons are wired but before the adapters and item listeners are set,
     * so only back and save respond in that case.
     */
    public void init() {
        Resources res = getResources();

        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);

        gvSubject = (NoScrollGridView) findViewById(R.id.gvSubject);
        llVersion = (LinearLayout) findViewById(R.id.llVersion);
        gvVersion = (NoScrollGridView) findViewById(R.id.gvVersion);
        gvVolumn = (NoScrollGridView) findViewById(R.id.gvVolumn);

        tvTitle.setText(res.getString(R.string.title_subject_setting));
        ibTitleLeft.setVisibility(View.VISIBLE);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(res.getString(R.string.save));
        tvTitleRight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick, 0, 0);

        ibTitleLeft.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);

        // Subjects are loaded only when extras are present, and an entry missing its name or code
        // is dropped, so the positions in ConditionIndex refer to this filtered list, not the
        // User's raw list.
        if (getIntent().getExtras() != null) {
            textBookSubjects = new ArrayList<>();
            if (User.getInstance() == null ||
                    User.getInstance().getTextBookSubject() == null ||
                    User.getInstance().getTextBookSubject().size() == 0) {
                return;
            } else {
                for (TextBookSubject subject : User.getInstance().getTextBookSubject()) {
                    if(subject != null && subject.getSubjectName() != null && subject.getSubjectCode() != null) {
                        textBookSubjects.add(subject);
                    }
                }
                // If every entry was filtered out, init ends here as well.
                if (textBookSubjects == null || textBookSubjects.isEmpty()) return;
            }

            // Bundle.getInt returns 0 when the key is missing, which matches neither Mode
            // constant, so such a caller gets the subject-plus-version layout.
            mode = getIntent().getExtras().getInt(SELECTED_MODE);
            selectedIndex = (ConditionIndex) getIntent().getExtras().getSerializable(SELECTED_INDEX);
        }

        // A caller may omit SELECTED_INDEX; a fresh ConditionIndex then supplies the starting
        // positions.
        if (selectedIndex == null) {
            selectedIndex = new ConditionIndex();
        }

        // The synthetic entry with a null code goes in at position 0, so in SUBJECT mode every
        // real subject shifts by one. With two filtered subjects, index 0 means all subjects and
        // index 2 means the second real subject. Saving while it is selected returns this entry.
        if (mode == Mode.SUBJECT) {
            TextBookSubject allTextSubject = new TextBookSubject();
            allTextSubject.setSubjectCode(null);
            allTextSubject.setSubjectName("全部科目");
            textBookSubjects.add(0, allTextSubject);
            llVersion.setVisibility(View.GONE);
        } else {
            llVersion.setVisibility(View.VISIBLE);
        }

        subjectGridAdapter = new SubjectGridAdapter(mContext);
        gvSubject.setAdapter(subjectGridAdapter);
        versionGridAdapter = new VersionGridAdapter(mContext);
        gvVersion.setAdapter(versionGridAdapter);
        volumnGridAdapter = new VolumnGridAdapter(mContext);
        gvVolumn.setAdapter(volumnGridAdapter);

        // Stored positions are used directly as list indexes, so each must be in range of the list
        // it points into or get() throws. The version and volume grids are filled only when the
        // chosen subject and version actually have entries.
        if (textBookSubjects != null && !textBookSubjects.isEmpty()) {
            subjectGridAdapter.setData(textBookSubjects);
            subjectGridAdapter.setClickedId(selectedIndex.getSubjectIndex());
            selectedSubject = textBookSubjects.get(selectedIndex.getSubjectIndex());
            if (mode != Mode.SUBJECT && selectedSubject.getTextBookVersions() != null && !selectedSubject.getTextBookVersions().isEmpty()) {
                versionGridAdapter.setData(selectedSubject.getTextBookVersions());
                versionGridAdapter.setClickedId(selectedIndex.getVersionIndex());
                TextBookVersion textBookVersion = selectedSubject.getTextBookVersions().get(selectedIndex.getVersionIndex());
                if (textBookVersion.getTextBookInfos() != null && !textBookVersion.getTextBookInfos().isEmpty()) {
                    volumnGridAdapter.setData(textBookVersion.getTextBookInfos());
                    volumnGridAdapter.setClickedId(selectedIndex.getVolumnIndex());
                    selectedInfo = textBookVersion.getTextBookInfos().get(selectedIndex.getVolumnIndex());
                }
            }
        }

        // A subject click always updates the subject selection. Outside SUBJECT mode the version
        // and volume grids are cleared and their indexes reset to 0, then refilled from the new
        // subject when it has versions and volumes.
        gvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubjectGridAdapter subjectAdapter = (SubjectGridAdapter) parent.getAdapter();
                subjectAdapter.setClickedId(position);
                selectedIndex.setSubjectIndex(position);
                selectedSubject = (TextBookSubject) subjectAdapter.getItem(position);

                if (mode != Mode.SUBJECT) {
                    versionGridAdapter.setData(new ArrayList<TextBookVersion>());
                    volumnGridAdapter.setData(new ArrayList<TextBookInfo>());
                    selectedIndex.setVersionIndex(0);
                    selectedIndex.setVolumnIndex(0);
                    selectedInfo = null;
                }

                if (mode != Mode.SUBJECT && selectedSubject.getTextBookVersions() != null && !selectedSubject.getTextBookVersions().isEmpty()) {
                    // 刷新教材版本
                    versionGridAdapter.setData(selectedSubject.getTextBookVersions());
                    // 默认选择第一个
                    versionGridAdapter.setClickedId(0);
                    selectedIndex.setVersionIndex(0);
                    TextBookVersion textBookVersion = selectedSubject.getTextBookVersions().get(0);
                    if (textBookVersion.getTextBookInfos() != null && !textBookVersion.getTextBookInfos().isEmpty()) {
                        // 刷新册次
                        volumnGridAdapter.setData(textBookVersion.getTextBookInfos());
                        // 默认选中第一个
                        volumnGridAdapter.setClickedId(0);
                        selectedIndex.setVolumnIndex(0);
                        selectedInfo = textBookVersion.getTextBookInfos().get(0);
                    }
                }
            }
        });

        // Selecting a version resets the volume to the first entry; a version with no volumes
        // clears the volume grid and selectedInfo.
        gvVersion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VersionGridAdapter versionAdapter = (VersionGridAdapter) parent.getAdapter();
                versionAdapter.setClickedId(position);
                selectedIndex.setVersionIndex(position);
                TextBookVersion textBookVersion = (TextBookVersion) versionAdapter.getItem(position);

                volumnGridAdapter.setData(new ArrayList<TextBookInfo>());
                selectedIndex.setVolumnIndex(0);
                selectedInfo = null;

                if (textBookVersion.getTextBookInfos() != null && !textBookVersion.getTextBookInfos().isEmpty()) {
                    // 刷新册次
                    volumnGridAdapter.setData(textBookVersion.getTextBookInfos());
                    // 默认第一个
                    volumnGridAdapter.setClickedId(0);
                    selectedIndex.setVolumnIndex(0);

                    selectedInfo = textBookVersion.getTextBookInfos().get(0);
                }
            }
        });

        // Changes only the volume; the subject and version selections stay as they are.
        gvVolumn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VolumnGridAdapter volumnAdapter = (VolumnGridAdapter) parent.getAdapter();
                volumnAdapter.setClickedId(position);
                selectedIndex.setVolumnIndex(position);

                selectedInfo = (TextBookInfo) volumnAdapter.getItem(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back finishes with no result set. Save returns the subject or volume under
        // SELECTED_RESULT together with the whole ConditionIndex under RESULT_INDEX, so the caller
        // can reopen the screen at the same positions.
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;

            case R.id.tvTitleRight:
                Intent intent = new Intent();
                if (mode == Mode.SUBJECT) {
                    // This can be the synthetic all-subjects entry with a null code.
                    intent.putExtra(SELECTED_RESULT, selectedSubject);
                    intent.putExtra(RESULT_INDEX, selectedIndex);
                } else {
                    // selectedInfo is null unless the current version has volumes.
                    intent.putExtra(SELECTED_RESULT, selectedInfo);
                    intent.putExtra(RESULT_INDEX, selectedIndex);
                }
                setResult(RESULT_OK, intent);

                finish();
                break;
        }
    }
}
