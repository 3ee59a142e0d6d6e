/*
 * Callbacks for actions on a single StudyFileChild, which each method receives as its argument.
 */
package com.melvalix.qyteacher.interfaces;

import com.melvalix.qyteacher.model.StudyFileChild;

public interface IStudyFileCallBack {

    void mutualComment(StudyFileChild studyFileChild);

    void activitySituation(StudyFileChild studyFileChild);

    void activityBatchPaper(StudyFileChild studyFileChild);

    void statisticsSituation(StudyFileChild studyFileChild);

    void lookOverStudyFile(StudyFileChild studyFileChild);

    /**
     * Only deletion also gets the item's group and child positions beside the item itself.
     */
    void deleteStudyFile(StudyFileChild studyFileChild, int groupPosition, int childPostion);
}
