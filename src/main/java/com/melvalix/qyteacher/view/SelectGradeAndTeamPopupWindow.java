/*
 * A full-screen popup that lists grade names on the left and the teams of the checked grade on the
 * right. setData fills the grade adapter from the Grade list, then calls showTeams, which refills
 * the team adapter and sets the check marks. A grade click runs showTeams with no team checked
 * before passing the click on, while team clicks go straight to the caller's listener. The grades
 * field is the state showTeams reads, so click positions index the last list given to setData.
 */
package com.melvalix.qyteacher.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.Grade;
import com.melvalix.qyteacher.model.Team;

import java.util.ArrayList;

/**
 * 年级班级选择弹出框：左边年级，右边所选年级的班级。点年级只切换右边的班级列表，点班级由调用方确认并关闭。
 */
public class SelectGradeAndTeamPopupWindow extends PopupWindow {

    private ListView lvGrade;
    private ListView lvTeam;
    private ArrayAdapter<String> gradeAdapter;
    private ArrayAdapter<String> teamAdapter;
    private ArrayList<Grade> grades = new ArrayList<>();

    public SelectGradeAndTeamPopupWindow(Activity activity, View.OnClickListener onShadeClickListener,
                                         final AdapterView.OnItemClickListener gradeListener,
                                         final AdapterView.OnItemClickListener teamListener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_select_grade_and_team, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable, here fully transparent, is set together with outside-touchable so
        // that touches outside the content can dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View view = getContentView();
        lvGrade = (ListView) view.findViewById(R.id.lvGrade);
        lvTeam = (ListView) view.findViewById(R.id.lvTeam);
        gradeAdapter = new ArrayAdapter<>(activity, R.layout.item_grade_and_team, R.id.tvName);
        teamAdapter = new ArrayAdapter<>(activity, R.layout.item_grade_and_team, R.id.tvName);
        lvGrade.setAdapter(gradeAdapter);
        lvTeam.setAdapter(teamAdapter);
        lvGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // -1 leaves the team list unchecked after a grade switch, because no team of the
                // new grade has been chosen yet.
                showTeams(position, -1);
                if (gradeListener != null) {
                    gradeListener.onItemClick(parent, v, position, id);
                }
            }
        });
        lvTeam.setOnItemClickListener(teamListener);
        // A tap on the shade goes to the caller's listener when one is given; otherwise it only
        // dismisses the popup.
        view.findViewById(R.id.vShade).setOnClickListener(onShadeClickListener != null ? onShadeClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData(ArrayList<Grade> grades) {
        setData(grades, 0, 0);
    }

    /** 显示年级列表，选中第 grade 个年级及其第 team 个班级 */
    public void setData(ArrayList<Grade> grades, int grade, int team) {
        // null becomes an empty list so showTeams can always read its size. The caller's list
        // itself is kept, not a copy.
        this.grades = grades != null ? grades : new ArrayList<Grade>();
        gradeAdapter.clear();
        for (Grade g : this.grades) {
            gradeAdapter.add(g.getGradeName());
        }
        showTeams(grade, team);
    }

    private void showTeams(int grade, int team) {
        teamAdapter.clear();
        // Choices are cleared first so a check mark left from the previous grade does not stay on
        // the same row index.
        lvTeam.clearChoices();
        // A grade index out of range, such as 0 on an empty list, leaves the team list empty with
        // nothing checked.
        if (grade >= 0 && grade < grades.size()) {
            lvGrade.setItemChecked(grade, true);
            if (grades.get(grade).getTeamList() != null) {
                for (Team t : grades.get(grade).getTeamList()) {
                    teamAdapter.add(t.getTeamName());
                }
            }
            if (team >= 0 && team < teamAdapter.getCount()) {
                lvTeam.setItemChecked(team, true);
            }
        }
    }
}
