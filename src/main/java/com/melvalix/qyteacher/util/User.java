/*
 * Keeps one shared, lazily created instance holding the login, role, user, grade and
 * textbook-subject objects that callers set, and its getters return the stored references as
 * given. getSchoolId derives a school id from the role list. release drops the instance, so the
 * next getInstance starts with every field null.
 */
package com.melvalix.qyteacher.util;

import com.melvalix.qyteacher.model.Grade;
import com.melvalix.qyteacher.model.LoginInfo;
import com.melvalix.qyteacher.model.TextBookSubject;
import com.melvalix.qyteacher.model.UserInfo;
import com.melvalix.qyteacher.model.UserRoleInfo;

import java.util.ArrayList;

public class User {

    private static User instance;

    private LoginInfo loginInfo;
    private ArrayList<UserRoleInfo> userRoleInfos;
    private UserInfo userInfo;
    private ArrayList<Grade> gradeInfo;
    private ArrayList<TextBookSubject> textBookSubjects;

    /**
     * Creates the instance on first call. After release, the next call builds a new, empty one.
     */
    public static User getInstance(){
        if(instance == null){
            instance = new User();
        }
        return instance;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setUserRoleInfos(ArrayList<UserRoleInfo> userRoleInfos) {
        this.userRoleInfos = userRoleInfos;
    }

    public ArrayList<UserRoleInfo> getUserRoleInfos() {
        return userRoleInfos;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setGradeInfo(ArrayList<Grade> gradeInfo) {
        this.gradeInfo = gradeInfo;
    }

    public ArrayList<Grade> getGradeInfo() {
        return gradeInfo;
    }

    public ArrayList<TextBookSubject> getTextBookSubject() {
        return textBookSubjects;
    }

    public void setTextBookSubject(ArrayList<TextBookSubject> textBookSubjects) {
        this.textBookSubjects = textBookSubjects;
    }

    /**
     * Returns the school id of the first role whose code is neither "PARENT" nor "STUDENT", or -1
     * when the list is null, empty or holds only those codes. Example: roles PARENT (school 5),
     * then a role with school 7, then one with school 9, give 7.
     */
    public int getSchoolId(){
        int schoolId = -1;
        if (getUserRoleInfos() != null && !getUserRoleInfos().isEmpty()){
            for (int i=0;i<getUserRoleInfos().size();i++){
                if (getUserRoleInfos().get(i).getCode().equals("PARENT") || getUserRoleInfos().get(i).getCode().equals("STUDENT")){

                }else{
                    schoolId = getUserRoleInfos().get(i).getSchoolId();
                    break;
                }
            }
        }
        return schoolId;
    }

    /**
     * Only clears the static reference. Objects already fetched through getters stay as they are.
     */
    public static void release(){
        if(instance != null){
            instance = null;
        }
    }
}
