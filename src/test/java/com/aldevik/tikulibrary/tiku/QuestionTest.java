/*
 * Robolectric tests for the question library in three areas. UbbHtml and UbbHtml2 turn UBB markup
 * into text with spans. Single-choice, judge and fill-in questions are graded as the user taps or
 * types. Answers are cached per user id. JUnit makes a fresh instance per test, so each test gets
 * a new Activity whose cache directory serves as the image folder. Fill-in boxes appear
 * asynchronously, so boxes() idles the main looper and lays the window out again until they exist.
 */
package com.aldevik.tikulibrary.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.common.view.UbbCommonContainer;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbDotSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbImageSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbInputSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbUnderlineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbWavelineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml2;
import com.aldevik.tikulibrary.tiku.entity.TKBlank;
import com.aldevik.tikulibrary.tiku.entity.TKJudge;
import com.aldevik.tikulibrary.tiku.entity.TKSinpleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKUser;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs on a plain Application, in native graphics mode, so views measure and draw with real
 * rendering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String images = activity.getCacheDir().getAbsolutePath();

    @Test
    public void ubbHtmlTurnsTagsIntoSpans() {
        File folder = new File("/cache");
        Spanned s = UbbHtml.fromHtml("<p>a<b>B</b><i>I</i><u>U</u>x<sup>2</sup>H<sub>2</sub><dot>重</dot><wave>波</wave></p>"
                + "<p><img src=\"http://h/i/p.png\" width=\"20\" height=\"10\"/><img src=\"f.png\" type=\"latex\"/>"
                + "<input id=\"a_1_b\" type=\"text\" index=\"1\"/>&lt;</p>", src -> new File(folder, src), null);

        assertEquals("aBIUx2H2重波\n\ufeff\ufeff\u3000\u3000\u3000\u3000<", s.toString());
        assertEquals(Typeface.BOLD, span(s, 1, StyleSpan.class).getStyle());
        assertEquals(Typeface.ITALIC, span(s, 2, StyleSpan.class).getStyle());
        assertEquals(3, s.getSpanStart(s.getSpans(0, s.length(), UbbUnderlineSpan.class)[0]));
        assertEquals(5, s.getSpanStart(s.getSpans(0, s.length(), SuperscriptSpan.class)[0]));
        assertEquals(7, s.getSpanStart(s.getSpans(0, s.length(), SubscriptSpan.class)[0]));
        assertEquals(8, s.getSpanStart(s.getSpans(0, s.length(), UbbDotSpan.class)[0]));
        assertEquals(9, s.getSpanStart(s.getSpans(0, s.length(), UbbWavelineSpan.class)[0]));
        UbbImageSpan picture = span(s, 11, UbbImageSpan.class);
        assertEquals("http://h/i/p.png", picture.getSrc());
        // The resolver given to fromHtml is applied to src as it stands, even when it is a URL.
        assertEquals(new File(folder, "http://h/i/p.png"), picture.getFile());
        assertEquals(20f, picture.getImageWidth(), 0);
        assertEquals(0, picture.getType());
        // The latex image reports type 1, while the plain one reports 0.
        assertEquals(1, span(s, 12, UbbImageSpan.class).getType());
        assertEquals("a_1_b", span(s, 13, UbbInputSpan.class).getBlankId());
        // The one-argument overload needs no resolver, and the entity still becomes "<".
        assertEquals("x<1", UbbHtml.fromHtml("<b>x</b>&lt;1").toString());

        Spanned blank = UbbHtml2.fromHtml("a<input id=\"a_2_b\"/>", null, null);
        UbbInputSpan input = span(blank, 1, UbbInputSpan.class);
        // With only an id, the span still reports blank index 1 and type text.
        assertEquals(1, input.getBlankIndex());
        assertEquals("text", input.getBlankType());
        // UbbHtml2 adds no underline span for the input.
        assertEquals(0, blank.getSpans(0, blank.length(), UbbUnderlineSpan.class).length);
    }

    @Test
    public void choiceJudgeAndBlankGradeRightAndWrong() throws Exception {
        // [1] in this slot marks the second option, "2", as the right one: tapping row 1 grades
        // right and row 2 grades wrong.
        TKSinpleChoice choice = new TKSinpleChoice(activity, "P", "p1", "q1", 1, 1, 3, "1+1=?",
                list("1", "2", "3"), null, new ArrayList<>(Arrays.asList(1)), null, "1", null, null, false, null, images, false);
        ViewGroup options = show(choice.getExamView(activity)).findViewById(R.id.tk_answer_contrain);
        // State is 2 before any tap, then 1 for right and 0 for wrong.
        assertEquals(2, choice.getAnswerState());
        options.getChildAt(1).performClick();
        assertEquals(1, choice.getAnswerState());
        options.getChildAt(2).performClick();
        assertEquals(0, choice.getAnswerState());

        TKJudge judge = new TKJudge(activity, "P", "p1", "q2", 2, 2, 3, "地球是圆的",
                list("对", "错"), null, new ArrayList<>(Arrays.asList(0)), null, "1", null, null, false, null, images, false);
        options = show(judge.getExamView(activity)).findViewById(R.id.tk_answer_contrain);
        // For the judge question, row 0 is the right one.
        options.getChildAt(0).performClick();
        assertEquals(1, judge.getAnswerState());
        options.getChildAt(1).performClick();
        assertEquals(0, judge.getAnswerState());

        TKBlank blank = blank(false);
        EditText[] boxes = boxes(blank);
        boxes[0].setText("7");
        // "8" matches the stored answer <b>8</b>, so markup in the answer is not compared.
        boxes[1].setText("8");
        assertEquals(1, blank.getAnswerState());
        boxes[1].setText("9");
        // Changing one box regrades at once, with no extra call.
        assertEquals(0, blank.getAnswerState());
    }

    @Test
    public void answersCachedForAUserComeBackForThatUserOnly() throws Exception {
        // TKUser's id is set statically, so it applies to every question built afterwards.
        TKUser.setUserId("teacher-1");
        TKSinpleChoice choice = new TKSinpleChoice(activity, "P", "p1", "q1", 1, 1, 2, "1+1=?",
                list("1", "2"), new ArrayList<>(Arrays.asList(1)), null, null, "1", null, null, false, null, images, false);
        // The slot that was null in the grading test now holds [1], so this choice has a user
        // answer to cache.
        choice.cacheAnswer(activity);
        TKBlank blank = blank(false);
        EditText[] boxes = boxes(blank);
        boxes[0].setText("7");
        boxes[1].setText("x");
        blank.cacheAnswer(activity);

        // A cached index 1 comes back as the letter B.
        assertEquals("[\"B\"]", reload(choice).getUserAnswer());
        // Fill-in answers are stored as the box texts in order, whether right or not.
        assertEquals("[\"7\",\"x\"]", blank(true).getUserAnswer());
        TKUser.setUserId("teacher-2");
        // Another user sees nothing cached: an empty list for the choice and null for the blank.
        assertEquals("[]", reload(choice).getUserAnswer());
        assertNull(blank(true).getCacheAnswer(activity));
        // an empty answer clears only this teacher's row
        reload(choice).cacheAnswer(activity);
        TKUser.setUserId("teacher-1");
        assertEquals("[\"B\"]", reload(choice).getUserAnswer());
    }

    private TKSinpleChoice reload(TKQuestionInterface q) {
        // Same question id as the given question, with the last argument true so the cached answer
        // is loaded.
        return new TKSinpleChoice(activity, "P", "p1", q.getQuestionId(), 1, 1, 2, "1+1=?",
                list("1", "2"), null, null, null, "1", null, null, false, null, images, true);
    }

    private TKBlank blank(boolean load) {
        // Two inputs, q4_1_a and q4_2_a, with right answers 7 and <b>8</b>; load chooses whether
        // the cached answer is read.
        return new TKBlank(activity, "P", "p1", "q4", 3, 3, 3,
                "3 + 4 = <input id=\"q4_1_a\"/>，2<sup>3</sup> = <input id=\"q4_2_a\"/>",
                list("7", "<b>8</b>"), null, "2'", null, null, false, null, images, load);
    }

    /** Lays the blank question out and waits for its composed content and fill-in boxes. */
    private EditText[] boxes(TKBlank blank) throws InterruptedException {
        UbbCommonContainer topic = show(blank.getExamView(activity)).findViewById(R.id.tk_topic_view);
        // Up to 1500 rounds of 20 ms, about 30 s, until the topic holds the composed content plus
        // both boxes.
        for (int i = 0; i < 1500 && topic.getChildCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            layout(activity.getWindow().getDecorView());
        }
        assertEquals(3, topic.getChildCount());
        // Children 1 and 2 are taken as the boxes, in input order.
        return new EditText[]{(EditText) topic.getChildAt(1), (EditText) topic.getChildAt(2)};
    }

    private View show(View view) {
        activity.setContentView(view);
        // Lays the window out at once, so findViewById and clicks work without waiting for a
        // frame.
        layout(activity.getWindow().getDecorView());
        return view;
    }

    private static void layout(View root) {
        // Fixed 720 by 1280 pixel window with exact measure specs, independent of the emulated
        // screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static <T> T span(Spanned s, int at, Class<T> kind) {
        // A one-character range finds the spans covering that offset; when none is found, the
        // assertion names the class and the offset.
        T[] spans = s.getSpans(at, at + 1, kind);
        assertFalse(kind.getSimpleName() + " at " + at, spans.length == 0);
        return spans[0];
    }

    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
