/*
 * Work runs in two passes in Composer: each paragraph is split into lines of items (text runs,
 * images, boxes) wrapped to the width, then line tops are stacked and every item is drawn while
 * image and box rects are collected. compose, cancel and release each bump generation; a task
 * checks its own id against it before working and again before delivering, so only the newest
 * request ever reports, and a stale bitmap is recycled. OnComposeStart runs on the caller's thread
 * before the work is queued.
 */
package com.aldevik.tikulibrary.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import com.aldevik.tikulibrary.common.edit.UbbCommonEditText;
import com.aldevik.tikulibrary.common.model.UbbCommonEditRangeModel;
import com.aldevik.tikulibrary.common.mould.UbbComposeStateListener;
import com.aldevik.tikulibrary.common.mould.UbbEditRangeCallBack;
import com.aldevik.tikulibrary.common.mould.UbbImageRangeCallBack;
import com.aldevik.tikulibrary.common.mould.UbbUnDrawCallBack;
import com.aldevik.tikulibrary.example.UbbTool.Constant.UbbConstant;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbDotSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbImageSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbInputSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbUnderlineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbWavelineSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Lays UBB content (from UbbHtml2) out for a width and draws it into a bitmap, off the UI thread.
 * Results come back on the UI thread: the images not drawn (no usable file in the image folder, named
 * by the last segment of their source), the rects of the drawn pictures, one rect per fill-in box (when
 * input is handled) and the bitmap. Text breaks at any char, as in UbbView.
 */
public class UbbCommonComposeUtil {
    /**
     * Shared by all instances: at most two composes run at once and the rest wait in the queue.
     */
    private static final Executor executor = Executors.newFixedThreadPool(2);
    /**
     * Matches one CJK ideograph in the listed ranges or one word character (letter, digit,
     * underscore); only such characters get an emphasis dot, so spaces and punctuation do not.
     */
    private static final Pattern DOT_CHAR = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+$");
    /**
     * Used for both the box outline and its index number.
     */
    private static final int BOX_COLOR = Color.parseColor("#0096FF");
    private Context context;
    private File imageFolder;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because worker threads read it while compose, cancel and release change it.
     */
    private volatile int generation = 0;
    /**
     * True from compose until its result is delivered or cancelled, so cancel sends
     * OnComposeCancel at most once per compose.
     */
    private boolean pending = false;
    private UbbComposeStateListener lastListener;

    public UbbCommonComposeUtil(Context context) {
        this.context = context;
    }

    public void setImageFolder(File imageFolder) {
        this.imageFolder = imageFolder;
    }

    public void compose(final int width, final Spanned content, TextPaint paint, final boolean isHandleInput,
                        final UbbComposeStateListener stateListener, final UbbUnDrawCallBack unDrawCallBack,
                        final UbbEditRangeCallBack editRangeCallBack, final UbbImageRangeCallBack imageRangeCallBack) {
        // This request's ticket; any later compose, cancel or release makes it stale.
        final int id = ++generation;
        // Copied so changes the caller makes to its paint after this call do not reach the worker.
        final TextPaint basePaint = new TextPaint(paint);
        // Read now, so a setImageFolder call during the compose does not change which folder it
        // uses.
        final File folder = imageFolder;
        pending = true;
        lastListener = stateListener;
        if (stateListener != null) {
            stateListener.OnComposeStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the whole layout when superseded while waiting in the executor queue.
                if (id != generation) {
                    return;
                }
                final Composer composer = new Composer(width, content, basePaint, isHandleInput, folder);
                final Bitmap bitmap = composer.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Superseded while drawing: the bitmap is never handed out, so it is
                        // recycled here, and pending is left alone because the newer call already
                        // set it.
                        if (id != generation) {
                            bitmap.recycle();
                            return;
                        }
                        pending = false;
                        if (unDrawCallBack != null) {
                            unDrawCallBack.onUnDrawCallBack(composer.unDraws);
                        }
                        if (imageRangeCallBack != null) {
                            imageRangeCallBack.onImageRangeCallBack(composer.imageRanges);
                        }
                        // Reported only when input is handled; draw also fills editRanges only in
                        // that case.
                        if (editRangeCallBack != null && isHandleInput) {
                            editRangeCallBack.onEditRangeCallBack(composer.editRanges);
                        }
                        if (stateListener != null) {
                            stateListener.OnComposeFinish(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the result of the compose in progress, if any, and tells its listener.
     */
    public void cancel() {
        // Makes any in-flight task stale; after a result has been delivered pending is false, so a
        // late or repeated cancel sends nothing.
        generation++;
        if (pending && lastListener != null) {
            pending = false;
            lastListener.OnComposeCancel();
        }
    }

    /**
     * Unlike cancel, this sends no OnComposeCancel; the in-flight result is dropped silently.
     */
    public void release() {
        generation++;
        lastListener = null;
        context = null;
    }

    /** One piece of a line: a text run, an image or a fill-in box. */
    private static class Item {
        /**
         * start and end index into content; x is the left offset within the line, set by add.
         */
        int start, end;
        float x, width, height;
        CharacterStyle[] styles;
        UbbImageSpan image;
        /**
         * Decoded during layout and recycled right after it is drawn.
         */
        Bitmap bitmap;
        String localPath;
        UbbInputSpan input;
        int boxIndex;
    }

    private static class Line {
        ArrayList<Item> items = new ArrayList<Item>();
        /**
         * top stays 0 until run has built every line, then holds the summed heights of the lines
         * above.
         */
        float top, height, width;
    }

    private class Composer {
        final int width;
        final Spanned content;
        final TextPaint paint;
        final boolean handleInput;
        final File folder;
        final Paint.FontMetrics fm;
        /**
         * ascent is negative, so this is the full base font height; it is the minimum line height
         * and the height of a plain text item.
         */
        final float fontHeight;
        final ArrayList<Line> lines = new ArrayList<Line>();
        final ArrayList<UbbImageBoundEntity> unDraws = new ArrayList<UbbImageBoundEntity>();
        final ArrayList<UbbImageBoundEntity> imageRanges = new ArrayList<UbbImageBoundEntity>();
        final ArrayList<UbbCommonEditRangeModel> editRanges = new ArrayList<UbbCommonEditRangeModel>();
        /**
         * Numbers boxes 1, 2, 3 in content order; the number is both drawn and used to size the
         * box.
         */
        int boxCount = 0;

        Composer(int width, Spanned content, TextPaint paint, boolean handleInput, File folder) {
            this.width = width;
            this.content = content;
            this.paint = paint;
            this.handleInput = handleInput;
            this.folder = folder;
            fm = paint.getFontMetrics();
            fontHeight = fm.descent - fm.ascent;
        }

        Bitmap run() {
            String text = content.toString();
            int paragraphStart = 0;
            // The <= keeps a final empty paragraph: "a\n" yields two lines, and empty text still
            // yields one line of fontHeight.
            while (paragraphStart <= text.length()) {
                int paragraphEnd = text.indexOf('\n', paragraphStart);
                if (paragraphEnd < 0) {
                    paragraphEnd = text.length();
                }
                Line line = newLine();
                for (int start = paragraphStart; start < paragraphEnd; ) {
                    // Cuts the paragraph into runs over which the set of CharacterStyle spans does
                    // not change.
                    int end = content.nextSpanTransition(start, paragraphEnd, CharacterStyle.class);
                    CharacterStyle[] styles = content.getSpans(start, end, CharacterStyle.class);
                    UbbImageSpan image = find(styles, UbbImageSpan.class);
                    UbbInputSpan input = find(styles, UbbInputSpan.class);
                    // An image or box is one unbreakable item; it moves to a new line when it
                    // would overflow, unless the line is still empty.
                    if (image != null || input != null) {
                        Item item = image != null ? imageItem(image) : boxItem(input);
                        item.start = start;
                        item.end = end;
                        if (line.width + item.width > width && !line.items.isEmpty()) {
                            line = newLine();
                        }
                        add(line, item);
                        start = end;
                        continue;
                    }
                    TextPaint tp = styledPaint(styles);
                    while (start < end) {
                        // Counts how many characters fit in the width left on the current line.
                        int count = tp.breakText(content, start, end, true, width - line.width, null);
                        // Nothing fits on a line that already has items, so wrap and measure again
                        // on a fresh line.
                        if (count == 0 && !line.items.isEmpty()) {
                            line = newLine();
                            continue;
                        }
                        // On an empty line at least one character is placed even if it is wider
                        // than the whole width, so the loop always advances.
                        count = Math.max(count, 1);
                        Item item = new Item();
                        item.start = start;
                        item.end = start + count;
                        item.styles = styles;
                        item.width = tp.measureText(content, item.start, item.end);
                        // Dot, wave and underline marks sit below the text, so such runs get a
                        // third more height: with fontHeight 30 the item is 40 tall.
                        item.height = fontHeight + (find(styles, UbbDotSpan.class) != null
                                || find(styles, UbbWavelineSpan.class) != null
                                || find(styles, UbbUnderlineSpan.class) != null ? fontHeight / 3 : 0);
                        add(line, item);
                        start += count;
                    }
                }
                paragraphStart = paragraphEnd + 1;
            }
            // Tops are running sums: heights 30, 40, 30 give tops 0, 30, 70 and a total of 100.
            float height = 0;
            for (Line line : lines) {
                line.top = height;
                height += line.height;
            }
            // Bitmap.createBitmap rejects a zero width or height, hence the floor of 1; ceil keeps
            // a fractional last row.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max((int) Math.ceil(height), 1),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (Line line : lines) {
                for (Item item : line.items) {
                    draw(canvas, line, item);
                }
            }
            return bitmap;
        }

        private Line newLine() {
            Line line = new Line();
            line.height = fontHeight;
            lines.add(line);
            return line;
        }

        /**
         * Items sit left to right, and the line grows to its tallest item.
         */
        private void add(Line line, Item item) {
            item.x = line.width;
            line.width += item.width;
            line.height = Math.max(line.height, item.height);
            line.items.add(item);
        }

        private Item imageItem(UbbImageSpan image) {
            Item item = new Item();
            item.image = image;
            String src = image.getSrc();
            if (folder != null) {
                // The file name is the last path segment of the source: "img/p1.png" becomes
                // "p1.png"; a source with no slash is used whole.
                item.localPath = folder.getAbsolutePath() + File.separator + src.substring(src.lastIndexOf("/") + 1);
                if (new File(item.localPath).exists()) {
                    // decodeFile may still give null for an unreadable file; draw then treats the
                    // image as not drawn.
                    item.bitmap = BitmapFactory.decodeFile(item.localPath);
                }
            }
            float w = image.getImageWidth();
            float h = image.getImageHeight();
            // The span carries no size: use the decoded bitmap's pixels, or a fontHeight square
            // when there is no bitmap.
            if (w == 0 && h == 0) {
                w = item.bitmap != null ? item.bitmap.getWidth() : fontHeight;
                h = item.bitmap != null ? item.bitmap.getHeight() : fontHeight;
            }
            float size = paint.getTextSize();
            // Scaled to the text size: LaTeX by size/33, other types except comments by size/30,
            // comments left as they are. Text size 45 turns a 66 px wide LaTeX image into 90 px.
            if (image.getType() == UbbConstant.ImageType.FORMULA_TYPE_LATEX) {
                w = w * size / 33f;
                h = h * size / 33f;
            } else if (image.getType() != UbbConstant.ImageType.COMMENT_TYPE) {
                w = w * size / 30f;
                h = h * size / 30f;
            }
            // Shrinks to the layout width keeping the aspect ratio: width 300 with a 600 by 200
            // image gives 300 by 100.
            if (w > width) {
                h = width * h / w;
                w = width;
            }
            item.width = w;
            item.height = h;
            return item;
        }

        private Item boxItem(UbbInputSpan input) {
            Item item = new Item();
            item.input = input;
            item.boxIndex = ++boxCount;
            TextPaint indexPaint = new TextPaint(paint);
            // The index number is drawn smaller; its measured width sets the box's left and right
            // padding.
            indexPaint.setTextSize(paint.getTextSize() / UbbCommonEditText.getIndexScale());
            int indexWidth = (int) Math.ceil(indexPaint.measureText("" + item.boxIndex));
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            // Room for the padded index plus three times the text size for the typed answer; the
            // height is the font's top-to-bottom span plus vertical padding and 2 px.
            item.width = UbbCommonEditText.getLeftPaddingValue(context, indexWidth)
                    + UbbCommonEditText.getRightPaddingValue(context, indexWidth) + paint.getTextSize() * 3;
            item.height = fmi.bottom - fmi.top + UbbCommonEditText.getTopPaddingValue(context)
                    + UbbCommonEditText.getBottomPaddingValue(context) + 2;
            item.width = Math.min(item.width, width);
            return item;
        }

        /**
         * Used by both layout and draw, so measured widths match drawn text. Super and subscript
         * spans are left out because draw shifts the baseline itself; exactly one of them halves
         * the text size, both together cancel.
         */
        private TextPaint styledPaint(CharacterStyle[] styles) {
            TextPaint tp = new TextPaint(paint);
            boolean sup = find(styles, SuperscriptSpan.class) != null;
            boolean sub = find(styles, SubscriptSpan.class) != null;
            for (CharacterStyle style : styles) {
                if (!(style instanceof SuperscriptSpan) && !(style instanceof SubscriptSpan)) {
                    style.updateDrawState(tp);
                }
            }
            if (sup != sub) {
                tp.setTextSize(paint.getTextSize() / 2);
            }
            return tp;
        }

        private void draw(Canvas canvas, Line line, Item item) {
            float left = item.x;
            // Each item is centred vertically in its line.
            float top = line.top + (line.height - item.height) / 2;
            if (item.image != null) {
                RectF rect = new RectF(left, top, left + item.width, top + item.height);
                UbbImageBoundEntity bound = new UbbImageBoundEntity((int) rect.left, (int) rect.top,
                        (int) rect.right, (int) rect.bottom, item.image.getSrc(), item.localPath);
                // No bitmap: a light grey frame keeps the space, and the rect goes to unDraws
                // instead of imageRanges.
                if (item.bitmap == null) {
                    Paint frame = new Paint();
                    frame.setStyle(Paint.Style.STROKE);
                    frame.setColor(Color.LTGRAY);
                    canvas.drawRect(rect, frame);
                    unDraws.add(bound);
                    return;
                }
                Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                // SRC_IN keeps the formula image's alpha but paints it in the text colour.
                if (item.image.getType() == UbbConstant.ImageType.FORMULA_TYPE_LATEX
                        || item.image.getType() == UbbConstant.ImageType.FORMULA_TYPE_EQ) {
                    bitmapPaint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN));
                }
                canvas.drawBitmap(item.bitmap, null, rect, bitmapPaint);
                // Each item's bitmap is decoded for this one draw, so it is freed at once and must
                // not be drawn again.
                item.bitmap.recycle();
                // Only comment images are reported in imageRanges, and only once drawn.
                if (item.image.getType() == UbbConstant.ImageType.COMMENT_TYPE) {
                    imageRanges.add(bound);
                }
                return;
            }
            if (item.input != null) {
                // Inset by 1 px so the stroke stays inside the item's area; the reported edit
                // range uses the full item rect.
                RectF rect = new RectF(left + 1, top + 1, left + item.width - 1, top + item.height - 1);
                Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
                box.setColor(BOX_COLOR);
                box.setStyle(Paint.Style.STROKE);
                box.setStrokeWidth(UbbCommonEditText.dip2px(context, 1));
                canvas.drawRoundRect(rect, 10, 10, box);
                TextPaint indexPaint = new TextPaint(paint);
                indexPaint.setColor(BOX_COLOR);
                indexPaint.setTextSize(paint.getTextSize() / UbbCommonEditText.getIndexScale());
                // Subtracting half of ascent plus descent puts the digits' vertical centre on the
                // box centre.
                canvas.drawText("" + item.boxIndex, left + UbbCommonEditText.getDefaultPaddingValue(context),
                        top + item.height / 2 - (indexPaint.ascent() + indexPaint.descent()) / 2, indexPaint);
                if (handleInput) {
                    editRanges.add(new UbbCommonEditRangeModel((int) left, (int) top, (int) (left + item.width),
                            (int) (top + item.height), item.input.getBlankId(), item.input.getBlankType()));
                }
                return;
            }
            TextPaint tp = styledPaint(item.styles);
            boolean sup = find(item.styles, SuperscriptSpan.class) != null;
            boolean sub = find(item.styles, SubscriptSpan.class) != null;
            // Centres the base font in the line: top 0, height 40, ascent -24 and descent 6 give
            // 20 + 9 = 29.
            float baseline = line.top + line.height / 2 - (fm.ascent + fm.descent) / 2;
            float textBaseline = baseline;
            // Superscript rises by 0.35 of the font height and subscript drops by 0.15; with both,
            // the baseline stays put.
            if (sup && !sub) {
                textBaseline = baseline - fontHeight * 0.35f;
            } else if (sub && !sup) {
                textBaseline = baseline + fontHeight * 0.15f;
            }
            canvas.drawText(content, item.start, item.end, left, textBaseline, tp);
            // Marks follow the unshifted base descent, so they line up across super- and subscript
            // runs.
            float markY = baseline + fm.descent;
            if (find(item.styles, UbbUnderlineSpan.class) != null) {
                tp.setStrokeWidth(1.5f);
                canvas.drawLine(left, markY, left + item.width, markY, tp);
            }
            if (find(item.styles, UbbWavelineSpan.class) != null) {
                Paint wave = new Paint(tp);
                wave.setStyle(Paint.Style.STROKE);
                wave.setStrokeWidth(1.5f);
                Path path = new Path();
                path.moveTo(left, markY);
                // Sine sampled every pixel with a 2 px amplitude; PI/5 per pixel gives a 10 px
                // period.
                for (float x = left + 1; x <= left + item.width; x++) {
                    path.lineTo(x, (float) (markY + 2 * Math.sin(Math.PI / 5 * (x - left))));
                }
                canvas.drawPath(path, wave);
            }
            if (find(item.styles, UbbDotSpan.class) != null) {
                Paint dot = new Paint(tp);
                dot.setStrokeWidth(5);
                dot.setStrokeCap(Paint.Cap.ROUND);
                float x = left;
                // Each character is measured on its own so every dot sits under its glyph's
                // centre, 3 px below the mark line.
                for (int i = item.start; i < item.end; i++) {
                    float w = tp.measureText(content, i, i + 1);
                    if (DOT_CHAR.matcher(String.valueOf(content.charAt(i))).matches()) {
                        canvas.drawPoint(x + w / 2, markY + 3, dot);
                    }
                    x += w;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(CharacterStyle[] styles, Class<T> kind) {
        if (styles != null) {
            for (CharacterStyle style : styles) {
                if (kind.isInstance(style)) {
                    return (T) style;
                }
            }
        }
        return null;
    }
}
