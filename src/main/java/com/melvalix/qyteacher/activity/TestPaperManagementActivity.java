/*
 * Shows a teacher the test-paper tasks of one class, grouped into dated sections in a
 * pull-to-refresh expandable list, with filters for class and subject and actions on each paper.
 * init builds the views, the class popup and the adapter, then onRefresh or onLoadMore calls
 * getData, which posts to the server and merges the reply into testPaperGroups before handing it
 * to the adapter. The HTTP callbacks send message codes to handler, which switches between the
 * list and the warning view, hides the waiting dialog and ends the pull animation. The adapter
 * calls back through the ITestPaperCallBack methods to view, correct, analyse or delete a paper;
 * viewing downloads and unpacks an xep archive before the question viewer opens. pageNumber,
 * isRefresh, curGrade, curTeam and subjectCode are shared between the UI handlers and the request
 * callbacks.
 */
package com.melvalix.qyteacher.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.TestPaperManagementAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.interfaces.ITestPaperCallBack;
import com.melvalix.qyteacher.model.ConditionIndex;
import com.melvalix.qyteacher.model.Grade;
import com.melvalix.qyteacher.model.LDBTKDocumentModel;
import com.melvalix.qyteacher.model.TestPaperChild;
import com.melvalix.qyteacher.model.TestPaperGroup;
import com.melvalix.qyteacher.model.TextBookSubject;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.util.User;
import com.melvalix.qyteacher.util.XepDataUtil;
import com.melvalix.qyteacher.util.XepUtil;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.melvalix.qyteacher.view.CMWarningDialogFragment;
import com.melvalix.qyteacher.view.SelectGradeAndTeamPopupWindow;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.tikulibrary.tiku.util.TKUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.RequestParams;

import download.TikuDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 试卷管理
 */
public class TestPaperManagementActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2, ExpandableListView.OnGroupClickListener, ITestPaperCallBack {
    /**
     * The list has pull-down (refresh) and pull-up (load more) both enabled; its inner
     * ExpandableListView is reached through getRefreshableView.
     */
    private PullToRefreshExpandableListView list;
    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    /**
     * Warning panel shown in place of llList when a load fails or returns nothing; its reconnect
     * button reloads page 1.
     */
    private View warmView;
    private LinearLayout llList;
    private TextView warmText;
    private LinearLayout reconnectBtn;
    private TestPaperManagementAdapter adapter;
    /**
     * waitingDialog covers list loading and deleting; xepWaitingDialog covers unpacking and
     * parsing a downloaded paper.
     */
    private CMProgressDialog waitingDialog, xepWaitingDialog;
    /**
     * Message codes for handler; each one is sent from an HTTP callback and picked out in
     * handleMessage.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int GET_DATA_FAILED = 2;
    private final int GET_DATA_NULL = 3;
    private final int GET_MORE_DATA_NULL = 4;

     private final int DELETE_STUDY_FILE_SUCCESS = 5;
     private final int DELETE_STUDY_FILE_FALIED = 6;
     /**
      * Last page merged into testPaperGroups. It goes back to 1 on refresh and rises only when a
      * load-more page brings data, so an empty load-more keeps it and the next pull asks for the
      * same page again.
      */
     private int pageNumber = 1;
     private int pageSize = 10;
     /**
      * Set by onRefresh and onLoadMore and read inside the getData callback when the reply comes
      * in, to choose between replacing the list and appending to it. Only the latest request's
      * reply is read, so the flag is still the one that request was sent with.
      */
     private boolean isRefresh = true;//是否刷新
     /**
      * Number of the latest list request; replies to older requests are dropped.
      */
     private int requestSeq = 0;
     /**
      * Request code that ties onActivityResult to the subject picker started from onClick.
      */
     private static final int SUBJECT_REQUEST_CODE = 0x7D1;
     /**
      * Stays null until a subject is picked, and is passed to the list request as it stands.
      */
     private String subjectCode = null;
     /**
      * Backing list handed to the adapter; cleared on refresh and added to by sortPaperData on
      * load more.
      */
     private ArrayList<TestPaperGroup> testPaperGroups = new ArrayList<>();
     /**
      * Sent to the subject picker and replaced by the "result_index" it returns, so the picker
      * gets the previous choice back.
      */
     private ConditionIndex selectedIndex;
     private TextView tvSubject;
     private TextView tvSelectTeam;
     private RelativeLayout rlCondition;
     private SelectGradeAndTeamPopupWindow selectGradeAndTeamPop;
     /**
      * curGrade and curTeam hold the popup's working selection while it is open; preGrade and
      * preTeam hold the last selection confirmed by a team click. getData reads the cur pair.
      */
     private int curGrade;
     private int curTeam;
     private int preGrade;
     private int preTeam;
     /**
      * Comes from User.getGradeInfo; indexed by curGrade, then by curTeam inside that grade's team
      * list.
      */
     private ArrayList<Grade> gradeDatas; // 年级与班级
     private TestPaperChild selectedChild;

     /**
      * The layout must be set before init, because init looks up every view by id.
      */
     @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_test_paper_management);
          init();
     }

     /**
      * Order matters: the adapter and the class popup (which fills gradeDatas and curTeam) must
      * exist before onRefresh, because getData reads both.
      */
     public void init() {
          Resources res = getResources();
          ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
          tvTitle = (TextView) findViewById(R.id.tvTitle);
          llList = (LinearLayout) findViewById(R.id.llList);
          list = (PullToRefreshExpandableListView) findViewById(R.id.list);
          tvSubject = (TextView) findViewById(R.id.tvSubject);
          tvSelectTeam = (TextView) findViewById(R.id.tvSelectTeam);
          rlCondition = (RelativeLayout) findViewById(R.id.rlCondition);

          // Neither dialog can be closed by the user; only handler messages, the xep callbacks or
          // onPause close them.
          waitingDialog = new CMProgressDialog(mContext);
          waitingDialog.setCanceledOnTouchOutside(false);
          waitingDialog.setCancelable(false);

          xepWaitingDialog = new CMProgressDialog(mContext);
          xepWaitingDialog.setCancelable(false);
          xepWaitingDialog.setCanceledOnTouchOutside(false);
          xepWaitingDialog.setPrompt(res.getString(R.string.xep_open_hini));
          initWarmView();

          tvTitle.setText(res.getString(R.string.title_test_paper_management));
          ibTitleLeft.setVisibility(View.VISIBLE);
          // Mode BOTH makes pull-down call onPullDownToRefresh and pull-up call onPullUpToRefresh.
          list.setMode(PullToRefreshBase.Mode.BOTH);
          // Removing the group indicator and adding the header are done before setAdapter; older
          // ListView versions accept header views only before an adapter is set.
          list.getRefreshableView().setGroupIndicator(null);
          View header = LayoutInflater.from(mContext).inflate(R.layout.expandable_list_header_view, null);
          list.getRefreshableView().addHeaderView(header);

          ibTitleLeft.setOnClickListener(this);
          list.setOnRefreshListener(this);
          tvSelectTeam.setOnClickListener(this);
          tvSubject.setOnClickListener(this);
          // Groups cannot be collapsed by tapping because onGroupClick consumes every group click.
          list.getRefreshableView().setOnGroupClickListener(this);

          adapter = new TestPaperManagementAdapter(mContext, this);
          // Set this blank adapter to the list.
          list.getRefreshableView().setAdapter(adapter);
          initSelectGradeAndTeamPopupWindow();
          // Each call site that starts a reload shows the dialog only if it is not already up, so
          // one dialog is not shown twice; handler closes it when any result arrives.
          if (waitingDialog != null && !waitingDialog.isShowing()) {
               waitingDialog.setPrompt(getResources().getString(R.string.loading));
               waitingDialog.show();
          }
          onRefresh();
     }

     /**
      * Closes both dialogs when the activity leaves the foreground; the later handler messages
      * check isShowing, so dismissing again does no harm.
      */
     @Override protected void onPause() {
          super.onPause();
          if (waitingDialog != null && waitingDialog.isShowing()) {
               waitingDialog.dismiss();
          }
          if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
               xepWaitingDialog.dismiss();
          }
     }

     private void initWarmView() {
          warmView = findViewById(R.id.warm_view);
          warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
          reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
          // Retry path after GET_DATA_FAILED or GET_DATA_NULL: shows the loading dialog and
          // reloads from page 1 with the current filters.
          reconnectBtn.setOnClickListener(new View.OnClickListener() {
               @Override public void onClick(View view) {
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                         waitingDialog.setPrompt(getResources().getString(R.string.loading));
                         waitingDialog.show();
                    }
                    onRefresh();
               }
          });
     }

     /**
      * Resets paging so the next reply replaces the whole list.
      */
     public void onRefresh() {
          isRefresh = true;
          pageNumber = 1;
          getData(pageNumber);
     }

     /**
      * Asks for the page after pageNumber without raising it; getData's callback raises it only
      * when that page has rows. Example: pageNumber 2 asks for page 3, and pageNumber becomes 3
      * only if page 3 has rows.
      */
     public void onLoadMore() {
          isRefresh = false;
          getData(pageNumber + 1);
     }

     @Override public void onClick(View view) {
          switch (view.getId()) {
               case R.id.ibTitleLeft:
                    finish();
                    break;
               case R.id.tvSelectTeam:
                    // Marks the class label selected while the popup is open; the popup's dismiss
                    // listener clears it.
                    tvSelectTeam.setSelected(true);
                    if (selectGradeAndTeamPop != null && !selectGradeAndTeamPop.isShowing()) {
                         // Opens with the last confirmed grade and team, not with any half-made
                         // choice.
                         selectGradeAndTeamPop.setData(gradeDatas, preGrade, preTeam);
                         selectGradeAndTeamPop.showAsDropDown(rlCondition);
                    }
                    break;
               case R.id.tvSubject:
                    Intent intent = new Intent();
                    intent.setClass(mContext, SelectSubjectActivity.class);
                    // The picker always gets a ConditionIndex, even before any subject has been
                    // chosen.
                    if (selectedIndex == null) {
                         selectedIndex = new ConditionIndex();
                    }
                    intent.putExtra("selected_index", selectedIndex);
                    intent.putExtra("selected_mode", 3000);
                    startActivityForResult(intent, SUBJECT_REQUEST_CODE);
                    break;
          }
     }

     @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Only a confirmed pick from the subject picker is handled; other request codes and
          // cancelled results are ignored.
          if (requestCode == SUBJECT_REQUEST_CODE && resultCode == RESULT_OK) {
               // Both extras come from the picker: the index is kept for next time, and the
               // subject gives the code used to filter and the name shown on the label.
               selectedIndex = (ConditionIndex) data.getExtras().getSerializable("result_index");
               TextBookSubject subject = (TextBookSubject) data.getExtras().getSerializable("selected_result");
               Log.i("output", subject.getSubjectName());
               subjectCode = subject.getSubjectCode();
               tvSubject.setText(subject.getSubjectName());
               if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.setPrompt(getResources().getString(R.string.loading));
                    waitingDialog.show();
               }
               onRefresh();
          }
     }

     @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
          onRefresh();
     }

     @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
          onLoadMore();
     }

     /**
      * Built in a field initializer with no Looper argument, so it is tied to the thread that
      * creates the activity and runs these UI changes there, whichever callback sent the message.
      */
     private Handler handler = new Handler(new Handler.Callback() {
          @Override public boolean handleMessage(Message msg) {
               switch (msg.what) {
                    // Data arrived: show the list, hide the warning view and stop the pull
                    // animation.
                    case GET_DATA_SUCCESS:
                         if (waitingDialog != null && waitingDialog.isShowing()) {
                              waitingDialog.dismiss();
                         }
                         if (llList.getVisibility() != View.VISIBLE) {
                              llList.setVisibility(View.VISIBLE);
                         }
                         if (warmView.getVisibility() == View.VISIBLE) {
                              warmView.setVisibility(View.GONE);
                         }
                         if (list != null && list.isRefreshing()) {
                              list.onRefreshComplete();
                         }
                         break;
                    // Failure: hide the list and show the warning view with the request-failed
                    // text, so the reconnect button can retry.
                    case GET_DATA_FAILED:
                         if (waitingDialog != null && waitingDialog.isShowing()) {
                              waitingDialog.dismiss();
                         }
                         if (llList.getVisibility() == View.VISIBLE) {
                              llList.setVisibility(View.GONE);
                         }
                         if (warmView != null && (warmView.getVisibility() != View.VISIBLE)) {
                              warmView.setVisibility(View.VISIBLE);
                         }
                         if (warmText != null) {
                              warmText.setText(getString(R.string.prompt_request_falsed));
                         }
                         if (list != null && list.isRefreshing()) {
                              list.onRefreshComplete();
                         }
                         break;
                    // Refresh with no rows: same panel as a failure, but with the no-data text.
                    case GET_DATA_NULL:
                         if (waitingDialog != null && waitingDialog.isShowing()) {
                              waitingDialog.dismiss();
                         }
                         if (llList.getVisibility() == View.VISIBLE) {
                              llList.setVisibility(View.GONE);
                         }
                         if (warmView != null && (warmView.getVisibility() == View.GONE)) {
                              warmView.setVisibility(View.VISIBLE);
                         }
                         if (warmText != null) {
                              warmText.setText(getString(R.string.no_data));
                         }
                         if (list != null && list.isRefreshing()) {
                              list.onRefreshComplete();
                         }
                         break;
                    // Load-more with no rows: the list stays as it is; only the pull animation
                    // stops and a toast is shown.
                    case GET_MORE_DATA_NULL:
                         if (waitingDialog != null && waitingDialog.isShowing()) {
                              waitingDialog.dismiss();
                         }
                         if (list != null && list.isRefreshing()) {
                              list.onRefreshComplete();
                         }
                         Toast.makeText(mContext, "已经没数据了！", Toast.LENGTH_SHORT).show();
                         break;
                    // Both delete results only close the deleting dialog; on success the row was
                    // already removed from the adapter by deleteData's callback.
                    case DELETE_STUDY_FILE_SUCCESS:
                         if (waitingDialog != null && waitingDialog.isShowing()) {
                              waitingDialog.dismiss();
                         }
                         break;
                    case DELETE_STUDY_FILE_FALIED:
                         if (waitingDialog != null && waitingDialog.isShowing()) {
                              waitingDialog.dismiss();
                         }
                         break;
               }
               // Returning true marks every message as handled, including codes not listed here.
               return true;
          }
     });

     // 显示弹出框
     public void showDialog(final TestPaperChild child, final int groupIndex, final int childIndex) {
          // Looks up an earlier confirmation dialog by the class-name tag, the same tag used to
          // show the new one below.
          FragmentTransaction mFragTransaction = getFragmentManager().beginTransaction();
          Fragment fragment = getFragmentManager().findFragmentByTag(CMWarningDialogFragment.class.getName());
          if (fragment != null) {
               mFragTransaction.remove(fragment);
               mFragTransaction.commit();
          }
          CMWarningDialogFragment dialog = new CMWarningDialogFragment();
          dialog.setMode(CMWarningDialogFragment.Mode.MODE_HORIZONTAL_BTN);
          dialog.setDescription(getResources().getString(R.string.sure_to_delete_test_paper));
          dialog.setOnHorizontalClickListener(new CMWarningDialogFragment.OnHorizontalClickListener() {
               // Cancel does nothing here; the delete request is sent only from onRight.
               @Override public void onLeft(CMWarningDialogFragment dialogFragment) {

               }

               // Confirm shows the deleting prompt first, then sends the request; the handler's
               // delete messages close the prompt.
               @Override public void onRight(CMWarningDialogFragment dialogFragment) {
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                         waitingDialog.setPrompt(getResources().getString(R.string.deleting));
                         waitingDialog.show();
                    }
                    deleteData(child, groupIndex, childIndex);
               }
          });
          dialog.show(getFragmentManager(), CMWarningDialogFragment.class.getName());
     }

     /**
      * 初始化年级班级弹出框
      */
     public void initSelectGradeAndTeamPopupWindow() {
          // Two item listeners: the first picks a grade, the second a team inside that grade.
          selectGradeAndTeamPop = new SelectGradeAndTeamPopupWindow(this, null,
                  new AdapterView.OnItemClickListener() {
                       @Override
                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Changing grade resets the team to the first one, since team
                            // positions belong to the chosen grade; tapping the same grade keeps
                            // curTeam.
                            if (curGrade != position) {
                                 curGrade = position;
                                 curTeam = 0;
                            }
                       }
                  }, new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // A team click confirms the choice: it copies cur into pre before dismiss,
                       // so the dismiss listener's roll-back leaves the new choice in place, then
                       // reloads page 1 for that class.
                       curTeam = position;
                       preGrade = curGrade;
                       preTeam = curTeam;
                       tvSelectTeam.setText(gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamName());
                       selectGradeAndTeamPop.dismiss();
                       if (waitingDialog != null && !waitingDialog.isShowing()) {
                            waitingDialog.setPrompt(getResources().getString(R.string.loading));
                            waitingDialog.show();
                       }
                       onRefresh();
                  }

             });
             // Closing the popup without picking a team undoes any grade change. Example:
             // confirmed grade 0, team 2; tap grade 1 (curTeam becomes 0) and close; cur goes back
             // to 0 and 2.
             selectGradeAndTeamPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                  @Override
                  public void onDismiss() {
                       tvSelectTeam.setSelected(false);
                       curGrade = preGrade;
                       curTeam = preTeam;
                  }
             });
     
             // getData and the label both index into this list directly, so it needs at least one
             // grade whose team list has at least one team.
             gradeDatas = User.getInstance().getGradeInfo();
             // A grade may come without classes, so the screen starts at the first grade that has
             // one.
             while (curGrade < gradeDatas.size() - 1 && (gradeDatas.get(curGrade).getTeamList() == null || gradeDatas.get(curGrade).getTeamList().isEmpty())) {
                  curGrade++;
             }
             preGrade = curGrade;
     
             selectGradeAndTeamPop.setData(gradeDatas);
     
             // The team index starts at 0 here, so the label shows the first team of that grade
             // unless its name is empty.
             if (!TextUtils.isEmpty(gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamName())) {
                  tvSelectTeam.setText(gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamName());
             }
        }

     /**
      * 获取历史 测验试卷列表
      *
      * @param pNum 页码
      */
     public void getData(final int pNum) {
          final int seq = ++requestSeq;
          // The class comes from curGrade and curTeam; the user and school ids come from the User
          // singleton.
          int userId = User.getInstance().getUserInfo().getUserId();
          int schoolId = User.getInstance().getSchoolId();
          int teamId = gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamId();
          String url = URLManageUtil.getInstance().getExamTeacherTaskListByTeamUrl();
          RequestParams params =
                  URLManageUtil.getInstance().getExamTeacherTaskListByTeamParams(schoolId, teamId, userId, pNum, pageSize,
                          subjectCode);
          HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
               @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    if (seq != requestSeq) {
                         return;
                    }
                    // Replies that are null, empty or carry a failing result code all end up as
                    // GET_DATA_FAILED.
                    if (responseString != null && !TextUtils.isEmpty(responseString)) {
                         BasicList<TestPaperGroup> result = new BasicList<TestPaperGroup>();
                         result.fromJson(responseString, TestPaperGroup.class);
                         String code = result.getResult();
                         if (ServerResult.isRequestSuccess(code)) {
                              ArrayList<TestPaperGroup> datas = (ArrayList<TestPaperGroup>) result.getData();
                              // On refresh the old rows are cleared before the emptiness check, so
                              // an empty page 1 also empties the adapter and shows the no-data
                              // panel.
                              if (isRefresh) {
                                   testPaperGroups.clear();
                                   if (datas != null && !datas.isEmpty()) {
                                        testPaperGroups.addAll(datas);
                                        handler.sendEmptyMessage(GET_DATA_SUCCESS);
                                   } else {
                                        handler.sendEmptyMessage(GET_DATA_NULL);
                                   }
                                   // After new data the list scrolls to the top, and each group is
                                   // collapsed and then expanded so every section shows its papers
                                   // open.
                                   adapter.setData(testPaperGroups);
                                   ((ExpandableListView) list.getRefreshableView()).setSelection(0);
                                   for (int i = 0; i < adapter.getGroupCount(); i++) {
                                        ((ExpandableListView) list.getRefreshableView()).collapseGroup(i);
                                        ((ExpandableListView) list.getRefreshableView()).expandGroup(i);
                                   }
                              } else {
                                   // Load-more: pageNumber rises only when the page has rows, and
                                   // the rows are merged by sortPaperData, which updates the
                                   // adapter itself.
                                   if (datas != null && !datas.isEmpty()) {
                                        pageNumber++;
                                        sortPaperData(datas);
                                        handler.sendEmptyMessage(GET_DATA_SUCCESS);
                                   } else {
                                        handler.sendEmptyMessage(GET_MORE_DATA_NULL);
                                   }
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
                    if (seq != requestSeq) {
                         return;
                    }
                    // Network and HTTP errors take the same failed path as a bad reply, whether
                    // the request was a refresh or a load more.
                    handler.sendEmptyMessage(GET_DATA_FAILED);
               }
          });
     }

     /**
      * 追加分页数据，日期与最后一组相同时合并到该组
      *
      * @param datas 新一页的数据
      */
     public void sortPaperData(List<TestPaperGroup> datas) {
          // When the new page's first group has the same time as the last group already shown, its
          // papers are appended to that group instead of making a second section with the same
          // heading. Example: existing last group T1 with 3 papers; new page [T1 with 2, T2 with
          // 4]; the result ends with T1 holding 5 and then T2 holding 4.
          if (!testPaperGroups.isEmpty()) {
               String lastTime = testPaperGroups.get(testPaperGroups.size() - 1).getTime();
               String firstTime = datas.get(0).getTime();
               if (!TextUtils.isEmpty(lastTime) && !TextUtils.isEmpty(lastTime) && lastTime.equals(firstTime)) {
                    ArrayList<TestPaperChild> lastData = testPaperGroups.get(testPaperGroups.size() - 1).getQuestion();
                    ArrayList<TestPaperChild> firstData = datas.get(0).getQuestion();
                    lastData.addAll(firstData);
                    testPaperGroups.get(testPaperGroups.size() - 1).setQuestion(lastData);
                    // The merged group is removed from the caller's list, so datas is changed by
                    // this call.
                    datas.remove(0);
                    testPaperGroups.addAll(datas);
                    adapter.setData(testPaperGroups);
                    // Every branch hands the adapter the full list again and re-expands all
                    // groups, so all sections stay open after paging.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                         list.getRefreshableView().collapseGroup(i);
                         list.getRefreshableView().expandGroup(i);
                    }
               } else {
                    testPaperGroups.addAll(datas);
                    adapter.setData(testPaperGroups);
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                         list.getRefreshableView().collapseGroup(i);
                         list.getRefreshableView().expandGroup(i);
                    }
               }
          } else {
               testPaperGroups.addAll(datas);
               adapter.setData(testPaperGroups);
               for (int i = 0; i < adapter.getGroupCount(); i++) {
                    list.getRefreshableView().collapseGroup(i);
                    list.getRefreshableView().expandGroup(i);
               }
          }
     }


     /**
      * Consuming group clicks keeps the sections expanded as getData and sortPaperData left them.
      */
     @Override public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
          return true;
     }

     private void deleteData(final TestPaperChild child, final int groupIndex, final int childIndex) {
          // Sends nothing unless the child's ids are all set (not -1) and HttpUtil.APP_KEY is
          // non-empty.
          if (child != null && child.getTaskId() != -1 && child.getExamId() != -1 && child.getRelateId() != -1 &&
                  !TextUtils.isEmpty(HttpUtil.APP_KEY)) {
               String url = URLManageUtil.getInstance().getExamTeacherTaskDeleteByTeamUrl();
               RequestParams params =
                       URLManageUtil.getInstance().getExamTeacherTaskDeleteByTeamParams(child.getMicroPublishId(),
                               child.getExamId(), child.getRelateId());
               HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
                    @Override public void onSuccess(int status, Header[] headers, String response) {
                         super.onSuccess(status, headers, response);
                         // The reply is read by hand: the "result" string must be a success code
                         // and the "data" boolean must be true for the delete to count.
                         if (response != null && !TextUtils.isEmpty(response)) {
                              String code = null;
                              boolean data = false;
                              try {
                                   JSONObject resoutObject = new JSONObject(response);
                                   if (resoutObject.has("result") && !resoutObject.isNull("result")) {
                                        code = resoutObject.getString("result");
                                   }
                                   if (resoutObject.has("data") && !resoutObject.isNull("data")) {
                                        data = resoutObject.getBoolean("data");
                                   }
                              } catch (JSONException e) {
                                   handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                                   code = null;
                                   data = false;
                              }
                              if (ServerResult.isRequestSuccess(code)) {
                                   if (data) {
                                        handler.sendEmptyMessage(DELETE_STUDY_FILE_SUCCESS);
                                        // On success the row is removed from the adapter by its
                                        // group and child index instead of reloading the page, so
                                        // the indexes must still point at the row the user
                                        // confirmed.
                                        if (adapter != null) {
                                             adapter.deleteTestPaper(groupIndex, childIndex);
                                        }
                                   } else {
                                        handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                                   }
                              } else {
                                   handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                              }
                         } else {
                              handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                         }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, String response, Throwable throwable) {
                         super.onFailure(status, headers, response, throwable);
                         handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                    }
               });
          } else {
               handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
          }
     }


     @Override
     public void lookOverTestPaper(TestPaperChild child) {
          // The file name is the text after the last "/" in the url. Example:
          // ".../files/paper1.xep" gives "paper1.xep"; a url ending in "/" gives no name and
          // nothing happens.
          if (child != null && child != null) {
               final Resources res = getResources();
               String url = child.getUrl();
               String folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERDownload";
               String localFileName = null;
               int fileIndex = url != null ? url.lastIndexOf("/") + 1 : -1;
               if (fileIndex >= 0 && fileIndex < url.length()) {
                    localFileName = url.substring(fileIndex);
               }
               if (url != null && url.trim().length() != 0 && localFileName != null && localFileName.trim().length() != 0) {
                    // Only state 1 (download finished, per the comment below) goes on; other
                    // states do nothing here.
                    int dlServiceState = adapter.getDLState(url, folderPath, localFileName);
                    if (dlServiceState == 1) {  //已下载完成，解压并打开
                         final File xepFile = new File(folderPath + File.separator + localFileName);
                         // Unpack folder is LDBTEACHERXEPData plus the file name without its last
                         // extension; the regex drops the final dot and what follows, so
                         // "paper1.v2.xep" becomes "paper1.v2".
                         final String decompressPath = Environment.getExternalStorageDirectory().getPath() + File.separator +
                                 "LDBTEACHERXEPData" + File.separator + xepFile.getAbsolutePath().substring
                                 (xepFile.getAbsolutePath().lastIndexOf(File.separator) + 1).replaceAll
                                 ("[.][^.]+$", "");
                         final String xepDocumentPath = decompressPath + File.separator + "document.json";
                         final String xepImageFolderPath = decompressPath + File.separator + "images";
                         File documentFile = new File(xepDocumentPath);
                         // Three cases: already unpacked, open at once; archive gone from disk,
                         // queue a new download; archive present, unpack it first, then open.
                         if (documentFile.exists()) {  // 先判断这个路径下面已经是否存在解压后的文件，如果存在就不需要再次解压
                              handleXepData(xepDocumentPath, xepImageFolderPath);
                         } else {
                              if (!xepFile.exists()) {
                                   adapter.addTask(url, folderPath, localFileName);
                              } else {
                                   // The waiting dialog is shown when unpacking starts; on success
                                   // handleXepData takes over the dialog and closes it when
                                   // parsing ends; on failure it is closed here and a toast is
                                   // shown.
                                   XepUtil.handleXep(new XepUtil.OpenXepListener() {
                                        @Override public void onStart() {
                                             if (xepWaitingDialog != null && !xepWaitingDialog.isShowing()) {
                                                  xepWaitingDialog.show();
                                             }
                                        }

                                        @Override public void onFinish(boolean isSuccess) {
                                             if (isSuccess) {
                                                  File documentFile = new File(xepDocumentPath);
                                                  if (documentFile.exists()) {
                                                       handleXepData(xepDocumentPath, xepImageFolderPath);
                                                  } else {
                                                       if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                                            xepWaitingDialog.dismiss();
                                                       }
                                                       Toast.makeText(mContext, res.getString(R.string.xep_open_false_hini),
                                                               Toast.LENGTH_LONG).show();
                                                  }
                                             } else {
                                                  if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                                       xepWaitingDialog.dismiss();
                                                  }
                                                  Toast.makeText(mContext, res.getString(R.string.xep_open_false_hini),
                                                          Toast.LENGTH_LONG).show();
                                             }
                                        }
                                   }, xepFile.getAbsolutePath(), decompressPath);
                              }
                         }
                    }
               }
          }
     }

     @Override
     public void correctTestPaper(TestPaperChild child) {
          // Needs a real task id and relate id; the whole child goes to the summary screen under
          // the "model" extra.
          if (child != null && child.getTaskId() != -1 && child.getRelateId() != -1) {
               Intent intent  = new Intent();
               intent.setClass(mContext, TestPaperSummaryActivity.class);
               intent.putExtra("model", child);
               startActivity(intent);
          }
     }

     @Override
     public void wrongNotes(TestPaperChild child) {
          // Passes the whole child to the wrong-notes screen under "data_key"; no ids are checked.
          if (child != null) {
               Intent intent = new Intent();
               intent.putExtra("data_key", child);
               intent.setClass(mContext, WrongNotesActivity.class);
               startActivity(intent);
          }
     }

     @Override
     public void testPaperStatistics(TestPaperChild child) {
          // Builds a query string from the four ids, all of which must be set (not -1). Example:
          // taskId 5, examId 7, paperId 9, relateId 3 give
          // "?taskId=5&examId=7&paperId=9&relateId=3" after the statistics url.
          if (child != null && child.getTaskId() != -1 && child.getExamId() != -1 && child.getPaperId()
                  != -1 && child.getRelateId() != -1) {
               String url = URLManageUtil.getInstance().getExamStatisticsIndexUrl() + "?taskId="
                       + child.getTaskId() + "&examId=" + child.getExamId() + "&paperId=" +
                       child.getPaperId() + "&relateId=" + child.getRelateId();
               StatisticsActivity.intentTo(mContext, getResources().getString(R.string
                       .title_test_paper_statistics), url);
          }
     }

     @Override public void deleteTestPaper(TestPaperChild child, int groupIndex, int childIndex) {
          // Children missing any of these ids are ignored without a message.
          if (child.getExamId() != -1 && child.getRelateId() != -1 && !TextUtils.isEmpty(child.getMicroPublishId()) &&
                  child.getPublisherId() != -1) {
               // Only the publisher may delete: a user id of 42 against publisher 17 shows a
               // toast, and a match opens the confirmation dialog.
               if (User.getInstance().getUserInfo().getUserId() != child.getPublisherId()) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_right_to_delete), Toast.LENGTH_SHORT).show();
               } else {
                    showDialog(child, groupIndex, childIndex);
               }
          }
     }

     /**
      * 打开文件
      *
      * @param context 上下文
      * @param file 文件
      */
     public static void openFile(Context context, File file) {
          try {
               String type = "*/*";
               Intent intent = new Intent();
               Uri uri = null;
               if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, "com.aldevik.qystudent.provider", file);
               } else {
                    uri = Uri.fromFile(file);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               }
               intent.setAction(Intent.ACTION_VIEW);
               intent.setDataAndType(uri, type);
               context.startActivity(intent);
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * Parses the unpacked document.json and images folder through XepDataUtil, showing the xep
      * dialog while it runs.
      */
     public void handleXepData(final String xepDocumentPath, final String xepImageFolderPath) {
          final Resources res = getResources();
          XepDataUtil.handleXepData(mContext, new XepDataUtil.OpenXepDataListener() {
               @Override public void onStart() {
                    if (xepWaitingDialog != null && !xepWaitingDialog.isShowing()) {
                         xepWaitingDialog.show();
                    }
               }

               @Override public void onFinish(LDBTKDocumentModel data) {
                    if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                         xepWaitingDialog.dismiss();
                    }
                    // Opens the question viewer with the parsed questions, paper title and paper
                    // id; a null model or an empty question list gives the unsupported-file toast.
                    if (data != null && data.getQuesetions() != null && data.getQuesetions().size() != 0) {
                         TKUtil.skipToResolution(mContext, data.getQuesetions(), false, null, data
                                 .getPaperTitle(), data.getPaperId());
                    } else {
                         Toast.makeText(mContext, res.getString(R.string.xep_unsupport_hini), Toast.LENGTH_SHORT).show();
                    }
               }
          }, xepDocumentPath, xepImageFolderPath, 120);

     }

    /**
     * Stops every running task of the download service's controller, if one exists, each time the
     * activity stops.
     */
    @Override public void onStop() {
        super.onStop();
        if (TikuDownloadService.getController() != null) {
            TikuDownloadService.getController().stopAllTask();
        }
    }
}
