/*
 * Home screen for a signed-in user. It fills an info panel from the User singleton, lists every
 * team from all grades as classes, and offers two function entries that open other screens. The
 * info panel fills the height below the status bar, and its width keeps a fixed width-to-height
 * ratio. The back key goes to a press-twice exit: the first press sets a flag that a handler
 * clears two seconds later, and a second press within that window releases User and finishes.
 */
package com.melvalix.qyteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.MainFunctionListAdapter;
import com.melvalix.qyteacher.adapter.TeachingClassListAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.Grade;
import com.melvalix.qyteacher.model.MainFunctionItem;
import com.melvalix.qyteacher.model.Team;
import com.aldevik.common.commutil.DisplayUtil;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.util.User;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MainFunctionListAdapter functionListAdapter;
    private TeachingClassListAdapter teachingClassListAdapter;

    private View llInfoBg;
    private TextView tvSchoolName;
    private ImageView ivUserHead;
    private TextView tvRole;
    private TextView tvUserName;

    private ListView lvClass;
    private ListView lvFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init ();
    }

    public void init () {
        llInfoBg = findViewById(R.id.llInfoBg);
        tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
        ivUserHead = (ImageView) findViewById(R.id.ivUserHead);
        tvRole = (TextView) findViewById(R.id.tvRole);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        lvClass = (ListView) findViewById(R.id.lvClass);
        lvFunction = (ListView) findViewById(R.id.lvFunction);


        // The height fills the window minus the status bar, and the width keeps the 597 by 1536
        // ratio. For example, 1920 - 60 = 1860 high gives (597/1536) * 1860 ≈ 722.9, truncated to
        // 722 wide.
        int screenH = DisplayUtil.getWindowHeight(this);
        int statuH = DisplayUtil.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams =llInfoBg.getLayoutParams();
        layoutParams.height = screenH - statuH;
        int imgW = 597;
        int imgH = 1536;
        layoutParams.width = (int)((float)imgW/imgH * (screenH - statuH));
        llInfoBg.setLayoutParams(layoutParams);

        functionListAdapter = new MainFunctionListAdapter(mContext);
        lvFunction.setAdapter(functionListAdapter);
        functionListAdapter.setData(getFunctionData());

        teachingClassListAdapter = new TeachingClassListAdapter(mContext);
        lvClass.setAdapter(teachingClassListAdapter);
        // Only the function list reacts to taps; no click handler is set on the class list here.
        lvFunction.setOnItemClickListener(this);

        initData();
    }

    public void initData() {
        tvUserName.setText(User.getInstance().getUserInfo().getName());
        // The school name comes from the first role entry.
        tvSchoolName.setText(User.getInstance().getUserRoleInfos().get(0).getSchoolName());
        // The avatar loads from the login info's icon URL, with the default head image as the
        // placeholder resource.
        ImageLoaderUtil.getInstance(mContext).ImageLoader(User.getInstance().getLoginInfo().getIconUrl(),
                ivUserHead, 150, R.drawable.head_image_default);

        // Teams of all grades are combined into one list, and grades with a null or empty team
        // list add nothing. With no grades, setData is not called and the class list keeps
        // whatever it held.
        ArrayList<Grade> grades = User.getInstance().getGradeInfo();
        if(grades != null && !grades.isEmpty()) {
            ArrayList<Team>teamList = new ArrayList<>();
            for(int i = 0; i < grades.size(); i++) {
                if(grades.get(i).getTeamList() != null && !grades.get(i).getTeamList().isEmpty()) {
                    teamList.addAll(grades.get(i).getTeamList());
                }
            }
            teachingClassListAdapter.setData(teamList);
        }
    }

    /**
     * Order matters: onItemClick maps position 0 to the study file screen and position 1 to the
     * test paper screen.
     */
    public ArrayList<MainFunctionItem> getFunctionData () {
        ArrayList<MainFunctionItem> functions = new ArrayList<>();

        MainFunctionItem sfManagementFun = new MainFunctionItem();
        sfManagementFun.setIconId(R.drawable.ic_study_file_management);
        sfManagementFun.setTitle(getResources().getString(R.string.item_title_study_file_management));
        sfManagementFun.setDescription(getResources().getString(R.string.item_description_study_file_management));
        functions.add(sfManagementFun);

        MainFunctionItem tpManagementFun = new MainFunctionItem();
        tpManagementFun.setIconId(R.drawable.ic_test_paper_management);
        tpManagementFun.setTitle(getResources().getString(R.string.item_title_test_paper_management));
        tpManagementFun.setDescription(getResources().getString(R.string.item_description_test_paper_management));
        functions.add(tpManagementFun);

        return functions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                startActivity(new Intent(mContext, StudyFileManagementActivity.class));
                break;
            case 1:
                startActivity(new Intent(mContext, TestPaperManagementActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the double-press exit, and super is not called for it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Static, so it is shared by all instances and is not reset when a new MainActivity is
     * created.
     */
    private static boolean isExit = false;
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // Clears isExit after 2000 ms, so a second press within that time exits, and a later
            // press starts over with the prompt.
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // Releases the User singleton's data and then closes this screen.
            User.release();
            finish();
        }
    }

}
