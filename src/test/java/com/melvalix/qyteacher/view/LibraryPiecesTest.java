/*
 * Exercises the shared widgets, pickers, image loader and database helper on a bare Activity,
 * called the way the app's screens call them. Listeners in each test append to the got list, and
 * the test then compares the whole list in order, so a duplicate or missing callback shows up as a
 * mismatch. JUnit makes a new instance for each test method, so the activity and got start fresh
 * each time.
 */
package com.melvalix.qyteacher.view;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aldevik.common.commviews.HorizontalScrollTabView;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.SchoolServerRule;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.util.db.DBOpenHelper;
import com.melvalix.qyteacher.util.db.DataBaseTool;
import com.melvalix.qyteacher.view.pickerview.OptionPicker;
import com.melvalix.qyteacher.view.pickerview.SexPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** J32: the library pieces the screens call, each as its callers call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPiecesTest {

    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    /**
     * Built when the field is initialised, so each test gets its own created, started and resumed
     * activity to use as the context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> got = new ArrayList<>();

    /**
     * Depth-first search that tests the root before its children, in child order. It returns the
     * first view that passes test, or null if none does. It is used to reach views inside picker
     * dialogs that are found here by type or text, not by id.
     */
    private static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), test);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * The image appears only after the loader's work finishes, so this waits for a BitmapDrawable
     * and then returns its bitmap for the size checks.
     */
    private static Bitmap shown(ImageView view) throws Exception {
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void imageLoaderShowsServerAndLocalPictures() throws Exception {
        // A 40x30 PNG. Width 40 proves that the server picture arrived, and height 30 proves that
        // the local copy did.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        schoolServer.server().putFile("/file/common/file/get/head.png", png.toByteArray());
        ImageView head = new ImageView(activity);
        ImageLoaderUtil.getInstance(activity).ImageLoader("http://127.0.0.1:" + schoolServer.server().getHttpPort() + "/file/common/file/get/head.png", head, 0, 0);
        assertEquals(40, shown(head).getWidth());
        File local = new File(activity.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(png.toByteArray());
        }
        ImageView picture = new ImageView(activity);
        // A plain absolute path with no scheme must load as well.
        ImageLoaderUtil.getInstance(activity).ImageLoader(local.getAbsolutePath(), picture, 0, 0);
        assertEquals(30, shown(picture).getHeight());
    }

    @Test
    public void tabsSelectAndReportOnce() {
        HorizontalScrollTabView tabs = new HorizontalScrollTabView(activity);
        for (String name : new String[]{"语文", "数学", "英语"}) {
            TextView tab = new TextView(activity);
            tab.setText(name);
            tabs.addItem(tab);
        }
        // got::add records each reported tab index as an Integer.
        tabs.setTabChangeListener(got::add);
        tabs.finishAdd();
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        // With three tabs, each tab is a third of the screen width, using integer division; 1080
        // pixels gives 360 each.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3, strip.getChildAt(1).getLayoutParams().width);
        // Clicking tab 2 again while it is selected must report nothing, so got ends as [2, 0],
        // one report per change.
        strip.getChildAt(2).performClick();
        strip.getChildAt(2).performClick();
        strip.getChildAt(0).performClick();
        assertEquals(Arrays.asList(2, 0), got);
        assertTrue(strip.getChildAt(0).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());
    }

    @Test
    public void moreTextViewFoldsLongTextAndToggles() {
        StringBuilder text = new StringBuilder();
        // 60 repeats of a 23-character phrase give 1380 characters, far more than two lines.
        for (int i = 0; i < 60; i++) text.append("a long comment to fold ");
        // Attributes are given as a layout would give them: fold after 2 lines, with the long text
        // as content.
        MoreTextView more = new MoreTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.moreMaxLine, "2").addAttribute(R.attr.moreText, text.toString()).build());
        more.setExpandListener(got::add);
        activity.setContentView(more);
        // Runs the posted work on the main looper so that the line count and height are measured
        // before the checks.
        ShadowLooper.idleMainLooper();
        TextView content = more.getTextView();
        TextView button = (TextView) more.getChildAt(1);
        assertTrue(content.getLineCount() > 2);
        assertEquals("全文", button.getText().toString());
        // Folded, the text view must be exactly two line heights tall, although its text has more
        // lines.
        assertEquals(2 * content.getLineHeight(), content.getHeight());
        button.performClick();
        assertEquals("收起", button.getText().toString());
        button.performClick();
        assertEquals("全文", button.getText().toString());
        // The listener gets true on expanding and false on folding, once per click.
        assertEquals(Arrays.asList(true, false), got);
    }

    @Test
    public void dialogsShowPromptAndRunListeners() {
        CommonPromptDialog prompt = new CommonPromptDialog(activity);
        prompt.setPromptText("确定删除该试卷？");
        prompt.setConfirmListener(() -> got.add("ok"));
        prompt.setCancelListener(() -> got.add("cancel"));
        prompt.show();
        assertEquals("确定删除该试卷？", ((TextView) prompt.findViewById(R.id.tvPrompt)).getText().toString());
        // Confirm runs its listener and dismisses. The same dialog is shown again and cancel runs
        // its own listener, so got holds ok then cancel.
        prompt.findViewById(R.id.btnConfirm).performClick();
        assertFalse(prompt.isShowing());
        prompt.show();
        prompt.findViewById(R.id.btnCancel).performClick();
        assertEquals(Arrays.asList("ok", "cancel"), got);

        CMProgressDialog progress = new CMProgressDialog(activity);
        progress.setPrompt("正在上传...");
        progress.show();
        assertTrue(progress.isShowing());
        assertEquals("正在上传...", ((TextView) progress.findViewById(R.id.pd_prompt)).getText().toString());
        progress.dismiss();
        assertFalse(progress.isShowing());

        // A second show before the first add has run is skipped, not added twice.
        CMCommentDialogFragment comment = new CMCommentDialogFragment();
        comment.show(activity.getFragmentManager(), "comment");
        comment.show(activity.getFragmentManager(), "comment");
        // The fragment's dialog exists and shows only after the main looper runs the queued
        // transaction.
        ShadowLooper.idleMainLooper();
        assertTrue(comment.getDialog().isShowing());
    }

    /**
     * Sets a listener that adds index plus item, then shows the picker and finds its wheel. It
     * records the wheel's max value with the label at index, turns the wheel there and presses the
     * 确定 text. The two entries in got match only if the listener receives the value the wheel was
     * turned to.
     */
    private void pick(OptionPicker picker, int index) {
        picker.setOnOptionPickListener((i, item) -> got.add(i + item));
        picker.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = (NumberPicker) find(root, v -> v instanceof NumberPicker);
        got.add(wheel.getMaxValue() + wheel.getDisplayedValues()[index]);
        wheel.setValue(index);
        find(root, v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
    }

    @Test
    public void pickersHandTheChosenValueToTheListener() {
        SexPicker sex = new SexPicker(activity);
        // Limits the options to two, so the wheel's max value is 1 and index 1 is labelled 女.
        sex.onlyMaleAndFemale();
        pick(sex, 1);
        // The first "1女" is the wheel's max value and label; the second is the listener's index
        // and item. The dialog must also be closed after the pick.
        assertEquals(Arrays.asList("1女", "1女"), got);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A row of the video study record table. */
    public static class Record {
        public String userId;
        public String url;
        public Integer studyState;

        public Record() {
        }

        Record(String userId, String url, Integer studyState) {
            this.userId = userId;
            this.url = url;
            this.studyState = studyState;
        }
    }

    @Test
    public void dataBaseToolStoresFindsUpdatesAndDeletes() {
        Context ctx = activity.getApplicationContext();
        String table = DBOpenHelper.VIDEO_STUDY_RECORD_TABLE;
        // A value containing an apostrophe must be stored and later matched, so values must not
        // break the SQL they go into.
        assertTrue(DataBaseTool.insert(ctx, table, new Record("O'Neil", "v1.mp4", 0)));
        // The list form inserts both 1001 rows in one call.
        assertTrue(DataBaseTool.insert(ctx, table, new ArrayList<>(Arrays.asList(new Record("1001", "v1.mp4", 1), new Record("1001", "v2.mp4", 0)))));
        String[] key = {"userId", "url"};
        // Selects the row by the userId and url pair. The new Record has null for both of them and
        // 2 for studyState, and only studyState is read back afterwards.
        assertTrue(DataBaseTool.update(ctx, table, new Record(null, null, 2), key, new String[]{"O'Neil", "v1.mp4"}));
        List<Record> rows = DataBaseTool.select(ctx, Record.class, false, table, null, key, new String[]{"O'Neil", "v1.mp4"}, null, null, null);
        assertEquals(1, rows.size());
        assertEquals(2, (int) rows.get(0).studyState);
        // A count of 2 shows that the list insert stored both 1001 rows. The nulls leave the other
        // query parts unused.
        assertEquals(2, DataBaseTool.getCount(ctx, false, table, null, new String[]{"userId"}, new String[]{"1001"}, null, null, null));
        assertTrue(DataBaseTool.delete(ctx, table, new String[]{"userId"}, new String[]{"1001"}));
        // Deleting userId 1001 must leave only the O'Neil row, so the count with no condition is
        // 1.
        assertEquals(1, DataBaseTool.getCount(ctx, false, table, null, null, null, null, null, null));
    }
}
