package com.melvalix.qyteacher.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.melvalix.qyteacher.model.LDBTKDocumentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XepDataUtilTest {

    @Test
    public void packageWithEveryTypeParsesIntoQuestions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File xep = new File(getClass().getResource("/xep/document.json").toURI()).getParentFile();
        final LDBTKDocumentModel[] result = new LDBTKDocumentModel[1];
        XepDataUtil.handleXepData(app, new XepDataUtil.OpenXepDataListener() {
            public void onStart() {
            }

            public void onFinish(LDBTKDocumentModel data) {
                result[0] = data;
            }
        }, new File(xep, "document.json").getPath(), new File(xep, "images").getPath(), 120);
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("paper-001", result[0].getPaperId());
        assertEquals("七年级数学单元测验", result[0].getPaperTitle());
        ArrayList<String> got = new ArrayList<>();
        for (TKQuestionInterface q : result[0].getQuesetions()) {
            String correct = q.getType() == 6 ? "" : ((UbbView) q.getResolutionView(app)
                    .findViewById(R.id.tk_resolution_correct_answer_view)).getText();
            got.add(q.getClass().getSimpleName() + " " + q.getQuestionId() + " " + q.getNum() + "/" + q.getSum() + " " + correct);
        }
        assertEquals("[TKSinpleChoice q1 1/7 C, TKMultipleChoice q2 2/7 A，C, TKJudge q3 3/7 对, "
                + "TKBlank q4 4/7 7\n8, TKLetter q5 5/7 x = 3, TKMemo null 0/-1 , "
                + "TKSinpleChoice q6 6/7 B, TKJudge q7 7/7 错]", got.toString());
    }
}
