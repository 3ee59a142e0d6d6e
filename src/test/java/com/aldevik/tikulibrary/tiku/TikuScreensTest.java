/*
 * Drives the question-library screens under Robolectric with native graphics, starting each test
 * by loading the sample package through XepDataUtil and polling the main looper until the listener
 * delivers the document. A test hands the document's questions to a TKUtil skip method from a bare
 * host activity, takes the intent that call started from the host's shadow, and builds the named
 * activity from it through start, which first checks the target class. Popups, dialogs and later
 * screens are fetched from Robolectric shadows the same way, so each step depends on the click
 * before it having recorded its start or window. idle runs pending main-looper work and lays the
 * window out at 720x1280 so that pager pages get attached.
 */
package com.aldevik.tikulibrary.tiku;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.common.view.UbbCommonContainer;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.activity.TKExamActivity;
import com.aldevik.tikulibrary.tiku.activity.TKMarkActivity;
import com.aldevik.tikulibrary.tiku.activity.TKPictureBrowserActivity;
import com.aldevik.tikulibrary.tiku.activity.TKResolutionActivity;
import com.aldevik.tikulibrary.tiku.entity.TKPictureModel;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.interfaces.TKUpLoadAnswerInterface;
import com.aldevik.tikulibrary.tiku.util.TKUtil;
import com.aldevik.tikulibrary.tiku.view.TKDraftView;
import com.melvalix.qyteacher.model.LDBTKDocumentModel;
import com.melvalix.qyteacher.util.XepDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** The question-library screens, opened on the sample package's eight items (seven questions and a type-6 memo at index 5). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TikuScreensTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up plain Activity
     * to start screens from and to build question views with.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void packageWithEveryTypeParsesIntoQuestions() throws Exception {
        // The package is read afresh in each test, so answers given in one test never carry into
        // another.
        LDBTKDocumentModel doc = loadPackage();
        assertEquals("paper-001", doc.getPaperId());
        assertEquals("七年级数学单元测验", doc.getPaperTitle());
        ArrayList<String> got = new ArrayList<>();
        for (TKQuestionInterface q : doc.getQuesetions()) {
            // The type-6 memo gets an empty answer and its resolution view is not built; every
            // other question reports the text of its correct-answer view.
            String correct = q.getType() == 6 ? "" : ((UbbView) q.getResolutionView(host)
                    .findViewById(R.id.tk_resolution_correct_answer_view)).getText();
            // Each entry is class name, question id, num/sum and correct answer, so one string
            // comparison checks parsing, numbering and answers at once.
            got.add(q.getClass().getSimpleName() + " " + q.getQuestionId() + " " + q.getNum() + "/" + q.getSum() + " " + correct);
        }
        // The memo has a null id and 0/-1, while the seven questions are numbered 1 to 7 of 7, so
        // numbering skips the memo: q6 is the seventh item yet carries number 6.
        assertEquals("[TKSinpleChoice q1 1/7 C, TKMultipleChoice q2 2/7 A，C, TKJudge q3 3/7 对, "
                + "TKBlank q4 4/7 7\n8, TKLetter q5 5/7 x = 3, TKMemo null 0/-1 , "
                + "TKSinpleChoice q6 6/7 B, TKJudge q7 7/7 错]", got.toString());
    }

    @Test
    public void resolutionViewerPagesEveryTypeAndAnswerCardJumpsPastTheMemo() throws Exception {
        LDBTKDocumentModel doc = loadPackage();
        // skipToResolution returns true and leaves its started intent on the host's shadow, which
        // the next line consumes.
        assertTrue(TKUtil.skipToResolution(host, doc.getQuesetions(), false, null, doc.getPaperTitle(), doc.getPaperId()));
        TKResolutionActivity viewer = start(TKResolutionActivity.class, shadowOf(host).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.tk_resolution_content_pager);
        // One page per item, the memo included.
        assertEquals(8, pager.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            pager.setCurrentItem(i, false);
            idle(viewer);
            // The parent check only holds if getResolutionView returns the same view instance the
            // pager's adapter attached when the page was shown.
            assertSame(pager, doc.getQuesetions().get(i).getResolutionView(viewer).getParent());
        }

        viewer.findViewById(R.id.tk_resolution_toolbar_answers_btn).performClick();
        GridView card = popup().getContentView().findViewById(R.id.tk_resolution_censuswindow_gridview);
        // The answer card has seven cells, one per question; the memo gets none.
        assertEquals(7, card.getCount());
        TextView sixth = card.getAdapter().getView(5, null, card).findViewById(R.id.btn_num);
        assertEquals("6", sixth.getText().toString());
        sixth.performClick();
        // Cell 5 is labelled 6, yet the pager moves to item 6, not 5, because the memo at index 5
        // pushes q6 one place along.
        assertEquals(6, pager.getCurrentItem());
        assertEquals("q6", doc.getQuesetions().get(6).getQuestionId());
    }

    @Test
    public void examAnswersSubmitsThroughTheUploadAndReportCountsRightAnswers() throws Exception {
        LDBTKDocumentModel doc = loadPackage();
        // Records the question-list size of every upload call, so the assertion below checks both
        // the number of calls and what each one sent.
        final ArrayList<Integer> uploaded = new ArrayList<>();
        TKUpLoadAnswerInterface upload = new TKUpLoadAnswerInterface() {
            public int uploadAnswer(Context c, ArrayList<TKQuestionInterface> questions, ArrayList<TKPictureModel> pictures) {
                uploaded.add(questions.size());
                return 1000;
            }
        };
        TKUtil.skipToExam(host, 7, doc.getQuesetions(), false, 0, null, doc.getPaperTitle(), doc.getPaperId(), upload, true, false, -1, true, true);
        TKExamActivity exam = start(TKExamActivity.class, shadowOf(host).getNextStartedActivity());
        ViewPager pager = exam.findViewById(R.id.tk_content_pager);
        // Index 8 is the answer sheet, which the submit step below relies on.
        assertEquals("8 questions and the answer sheet, no picture page", 9, pager.getAdapter().getCount());

        ((ViewGroup) exam.findViewById(R.id.tk_answer_contrain)).getChildAt(2).performClick(); // q1: C, right
        pager.setCurrentItem(3, false);
        UbbCommonContainer topic = doc.getQuesetions().get(3).getExamView(exam).findViewById(R.id.tk_topic_view);
        // The blank question fills its topic view with inputs asynchronously; this waits up to 250
        // rounds of 20 ms (about 5 s), idling and relaying each time, until three children exist.
        // Children 1 and 2 are then the two inputs.
        for (int i = 0; i < 250 && topic.getChildCount() < 3; i++) {
            Thread.sleep(20);
            idle(exam);
        }
        ((EditText) topic.getChildAt(1)).setText("7");
        ((EditText) topic.getChildAt(2)).setText("9"); // q4: 8 expected, wrong

        pager.setCurrentItem(8, false);
        idle(exam);
        exam.findViewById(R.id.tk_census_submit_btn).performClick();
        // Only the main looper is idled here, without layout, until the exam finishes or about 5 s
        // pass.
        for (int i = 0; i < 250 && !exam.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One upload call carrying all eight items, memo included.
        assertEquals("[8]", uploaded.toString());
        assertTrue(shadowOf(exam).getResultIntent().getBooleanExtra(TKExamActivity.TK_EXAM_UPLOAD_RESULT, false));

        TKMarkActivity report = start(TKMarkActivity.class, shadowOf(exam).getNextStartedActivity());
        // Only q1 counts as right; the sum shows the seven questions.
        assertEquals("1", text(report, R.id.tk_mark_normal_solution_num_textview));
        assertEquals("7", text(report, R.id.tk_mark_question_sum_textview));
        // The wrong list holds five entries, and the wrong-answers viewer opened next pages
        // exactly those five.
        assertEquals(5, TKUtil.getWrongList().size());

        report.findViewById(R.id.tk_mark_wrong_resolution_button).performClick();
        TKResolutionActivity wrong = start(TKResolutionActivity.class, shadowOf(report).getNextStartedActivity());
        assertEquals(5, ((ViewPager) wrong.findViewById(R.id.tk_resolution_content_pager)).getAdapter().getCount());

        GridView numbers = report.findViewById(R.id.tk_mard_census_gridview);
        // The report's number grid is read through its adapter like the answer card, so position 5
        // again means question number 6.
        numbers.getAdapter().getView(5, null, numbers).findViewById(R.id.btn_num).performClick(); // number 6 sits after the memo
        TKResolutionActivity all = start(TKResolutionActivity.class, shadowOf(report).getNextStartedActivity());
        ViewPager allPager = all.findViewById(R.id.tk_resolution_content_pager);
        assertEquals("no picture page when the exam had none", 8, allPager.getAdapter().getCount());
        // The viewer opens on item 6, where q6 sits after the memo.
        assertEquals(6, allPager.getCurrentItem());
    }

    @Test
    public void pictureAddedFromTheAlbumCountsAsTheChosenBlanksAnswer() throws Exception {
        LDBTKDocumentModel doc = loadPackage();
        // Unlike the exam above, the fourth argument is true here and no upload is given; the
        // pager then gains a picture page.
        TKUtil.skipToExam(host, 7, doc.getQuesetions(), true, 0, null, doc.getPaperTitle(), doc.getPaperId(), null, false, false, -1, true, true);
        TKExamActivity exam = start(TKExamActivity.class, shadowOf(host).getNextStartedActivity());
        ViewPager pager = exam.findViewById(R.id.tk_content_pager);
        assertEquals("8 questions, the picture page and the answer sheet", 10, pager.getAdapter().getCount());
        // Index 8 is the picture page that sits between the questions and the answer sheet.
        pager.setCurrentItem(8, false);
        idle(exam);
        exam.findViewById(R.id.tk_exam_picture_picker_add_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView numbers = dialog.findViewById(R.id.tk_add_picture_dialog_question_nunber_gridview);
        assertEquals("the blank and the letter question take pictures", 2, numbers.getCount());
        // Picks the first offered number; the assertion on q4 below shows it stands for the blank
        // question.
        numbers.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.tk_add_picture_dialog_question_album_btn).performClick();

        Intent pick = shadowOf(exam).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(exam.getCacheDir(), "answer.png");
        // Returns a file Uri for the album pick without the test ever writing answer.png; only the
        // path travels back through the result.
        shadowOf(exam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        GridView grid = exam.findViewById(R.id.tk_exam_picture_picker_gridview);
        assertEquals(1, grid.getCount());
        // Adding a picture alone is enough to mark the chosen question as answered.
        assertTrue("q4 is answered by the picture", doc.getQuesetions().get(3).isUserAnswered());

        // The cell is built straight from the adapter rather than taken from the laid-out grid,
        // yet its buttons still act on the grid's data.
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.tk_exam_picture_grid_item_imageview).performClick();
        TKPictureBrowserActivity browser = start(TKPictureBrowserActivity.class, shadowOf(exam).getNextStartedActivity());
        assertEquals("1/1", text(browser, R.id.tk_picture_browser_index_text));

        cell.findViewById(R.id.tk_exam_picture_grid_item_delete_btn).performClick();
        assertEquals(0, grid.getCount());
        // Deleting the only picture for q4 clears its answered state again.
        assertFalse(doc.getQuesetions().get(3).isUserAnswered());
    }

    @Test
    public void dayNightAndTextSizePersistInTikuPreferences() throws Exception {
        LDBTKDocumentModel doc = loadPackage();
        TKUtil.skipToExam(host, 7, doc.getQuesetions(), false, 0, null, doc.getPaperTitle(), doc.getPaperId(), null, false, false, -1, true, true);
        Intent examIntent = shadowOf(host).getNextStartedActivity();
        // The controller is kept so the exam can be run through pause, stop and destroy before the
        // preferences are read. The same intent later reopens it.
        ActivityController<TKExamActivity> exam = Robolectric.buildActivity(TKExamActivity.class, examIntent).setup();
        exam.get().findViewById(R.id.tk_toolbar_more_btn).performClick();
        View menu = popup().getContentView();
        menu.findViewById(R.id.tk_more_state_night_button).performClick();
        menu.findViewById(R.id.tk_state_height_textview).performClick();
        exam.pause().stop().destroy();

        SharedPreferences prefs = host.getSharedPreferences("tiku", Context.MODE_PRIVATE);
        // The night button stores state 1 and the height text stores sizetag 2, both in the "tiku"
        // preferences.
        assertEquals(1, prefs.getInt("state", 0));
        assertEquals(2, prefs.getInt("sizetag", 0));
        int night = host.getResources().getColor(R.color.tk_toolbar_night_bg_color);
        TKExamActivity again = start(TKExamActivity.class, examIntent);
        // The reopened exam paints its toolbar in the night colour, so the stored state is applied
        // when the screen starts.
        assertEquals(night, ((ColorDrawable) again.findViewById(R.id.tk_toolbar).getBackground()).getColor());

        TKUtil.skipToResolution(host, doc.getQuesetions(), false, null, doc.getPaperTitle(), doc.getPaperId());
        TKResolutionActivity viewer = start(TKResolutionActivity.class, shadowOf(host).getNextStartedActivity());
        // The resolution viewer reads the same stored state and shows the same night toolbar.
        assertEquals(night, ((ColorDrawable) viewer.findViewById(R.id.tk_resolution_toolbar).getBackground()).getColor());
    }

    @Test
    public void draftStrokeCanBeUndoneAndRedone() throws Exception {
        LDBTKDocumentModel doc = loadPackage();
        TKUtil.skipToExam(host, 7, doc.getQuesetions(), false, 0, null, doc.getPaperTitle(), doc.getPaperId(), null, false, false, -1, true, true);
        TKExamActivity exam = start(TKExamActivity.class, shadowOf(host).getNextStartedActivity());
        exam.findViewById(R.id.tk_toolbar_draft_btn).performClick();
        View window = popup().getContentView();
        TKDraftView draft = window.findViewById(R.id.tk_draft_view);
        // The popup's draft view is measured and laid out at 300x300 here, so that touches and the
        // bitmap drawn in pixel() cover the same area.
        draft.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        draft.layout(0, 0, 300, 300);
        int blank = pixel(draft);

        // All three points lie on the diagonal: (20,20), (150,150) and (280,280). The stroke
        // therefore crosses the sampled point (100,100).
        touch(draft, MotionEvent.ACTION_DOWN, 20);
        touch(draft, MotionEvent.ACTION_MOVE, 150);
        touch(draft, MotionEvent.ACTION_UP, 280);
        int stroke = pixel(draft);
        assertNotEquals(blank, stroke);
        window.findViewById(R.id.tk_draftbar_undo_btn).performClick();
        // Undo brings the sample back to the blank colour, and redo restores exactly the stroke
        // colour.
        assertEquals(blank, pixel(draft));
        window.findViewById(R.id.tk_draftbar_redo_btn).performClick();
        assertEquals(stroke, pixel(draft));
    }

    private static void touch(View view, int action, float at) {
        // Uses the same value for x and y, so every event lands on the diagonal.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at, at, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The colour the view draws on the diagonal, where the stroke runs. */
    private static int pixel(View view) {
        // The bitmap matches the 300x300 layout, and (100,100) lies between the first two touch
        // points.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(100, 100);
    }

    private LDBTKDocumentModel loadPackage() throws Exception {
        // Resolves the folder that holds document.json on the test classpath; the images folder
        // next to it is passed along as well.
        File xep = new File(getClass().getResource("/xep/document.json").toURI()).getParentFile();
        // A one-element array lets the anonymous listener hand back the document it receives.
        final LDBTKDocumentModel[] result = new LDBTKDocumentModel[1];
        XepDataUtil.handleXepData(RuntimeEnvironment.getApplication(), new XepDataUtil.OpenXepDataListener() {
            public void onStart() {
            }

            public void onFinish(LDBTKDocumentModel data) {
                result[0] = data;
            }
        }, new File(xep, "document.json").getPath(), new File(xep, "images").getPath(), 120);
        // Polls for up to 15 s, idling the main looper between checks, until onFinish has run.
        await(() -> result[0] != null);
        return result[0];
    }

    private static <T extends Activity> T start(Class<T> kind, Intent intent) {
        // Fails with a clear class mismatch if the last click started some other screen; an
        // implicit intent with no component would throw here instead.
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    private static PopupWindow popup() {
        // Returns the most recent popup window shown anywhere in the application, so it must be
        // called right after the click that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(Activity a) {
        // Pending posts run first, then measure and layout attach the current pager page so its
        // views can be found.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }
}
