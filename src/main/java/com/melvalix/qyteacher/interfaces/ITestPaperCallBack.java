/*
 * Callbacks for actions on one TestPaperChild, which every method receives.
 */
package com.melvalix.qyteacher.interfaces;

import com.melvalix.qyteacher.model.TestPaperChild;

public interface ITestPaperCallBack {

    void lookOverTestPaper(TestPaperChild testPaperChild);

    void correctTestPaper(TestPaperChild testPaperChild);

    /**
     * Only deletion also receives the item's group and child positions.
     */
    void deleteTestPaper(TestPaperChild testPaperChild, int groupPosition, int childPosition);

    void testPaperStatistics(TestPaperChild testPaperChild);

    void wrongNotes(TestPaperChild testPaperChild);
}
