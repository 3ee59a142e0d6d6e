/*
 * Lays out a styled text into lines that fit a given width and then paints it onto a Canvas, with
 * support for inline images, superscript and subscript, dots under characters, wavy lines,
 * underlines and background colors. The content is given through setContent, then getTextIfon
 * splits it into paragraphs and breaks those into line entries. Those entries, together with the
 * font metrics that getTextIfon captures, are what draw later reads, so layout has to run before
 * drawing and again after content or size changes. Layout and draw size images with the same
 * type-based scaling, so the width that draw advances by matches the width that layout reserved.
 * As draw runs, it records the rectangles of file-backed images, which isInBound then searches to
 * match a point to an image.
 */
package com.aldevik.tikulibrary.example.UbbTool.Util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbLineEntity;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbParagraphEntity;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbDotSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbImageSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbUnderlineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbWavelineSpan;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * TextUtil Tool to analyse style and draw text
 */
public class UbbTypesettingUtil {
    /**
     * Default mText.
     */
    private String mText = "";
    /**
     * Default mSpannable.
     */
    private Spanned mSpanned;
    /**
     * Default mText size.
     */
    private float mTextSize;
    /**
     * Default mText color.
     */
    private int mFontColor;
    /**
     * Default mText Position X.
     */

    private float mTextPosX;
    /**
     * Default mText Position Y.
     */
    private float mTextPosY;

    /**
     * Default mText width.
     */
    private float mTextWidth;
    /**
     * Default mText paint.
     */
    private TextPaint mPaint;

    /**
     * Paint for text marked only superscript or only subscript. It copies every setting of mPaint
     * but uses half the text size, and setFontSize keeps that half ratio.
     */
    private TextPaint markPaint;
    /**
     * Default FontMetrics of mPaint
     */
    private Paint.FontMetrics fm;
    /**
     * Metrics of markPaint, refreshed by each layout pass. They give the extra line height for
     * superscript and subscript runs and the vertical offsets used for those runs and for the dot,
     * wave and underline marks.
     */
    private Paint.FontMetrics markFm;
    /**
     * Default ufb paragraph entity.
     */
    private Vector<UbbParagraphEntity> paragraphs;

    /**
     * Default ufb line entity.
     */
    private Vector<UbbLineEntity> lines;
    /**
     * Default class member bounds.
     */
    private Vector<UbbImageBoundEntity> bounds;
    /**
     * Default  mPaddingTop.
     */
    private float linePaddingTop;
    /**
     * Default mPaddingBottom.
     */
    private float linePaddingBottom;
    /**
     * Default mMarginOfTable.
     */
    private float marginOfTable = 8;
    /**
     * Default mMarginOfEQ.
     */
    private float marginOfEQ = 8;
    /**
     * Default mMarginOfLatex.
     */
    private float marginOfLatex = 0;

    /**
     * Compiled lazily on the first call to isMatchDotReg and reused after that.
     */
    private Pattern dotPattern;

    /**
     * Constructs the typesetting util.
     *
     * @param textcolor
     * @param textsize
     */
    public UbbTypesettingUtil(
            int textcolor, float textsize
    ) {
        // Color and size are stored here and also applied to mPaint below; setFontColor and
        // setFontSize must keep all three in step.
        mFontColor = textcolor;
        mTextSize = textsize;

        // The three vectors are created once and then only cleared and refilled, so they are never
        // null after construction.
        lines = new Vector<>();
        paragraphs = new Vector<>();
        bounds = new Vector<>();
        // Base paint: anti-aliased fill-and-stroke with zero stroke width and round caps. Each
        // run's drawing paint in draw is reset from this one, so the round cap also makes the
        // under-dots round.
        mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(0);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mFontColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setTextSkewX(0);

        // markPaint takes all of mPaint's settings before its size is halved, so a text size of 30
        // gives superscript and subscript text of 15.
        markPaint = new TextPaint();
        markPaint.set(mPaint);
        markPaint.setTextSize(mTextSize / 2);
    }

    /**
     * Method to analyse ufb text
     *
     * @param width
     */
    public void getTextIfon(float textX, float textY, float width) {
        // Layout only runs when content exists and is not empty. Otherwise the position, width and
        // previous lines are all left as they were, because clearing happens inside this check.
        if (mSpanned != null && !TextUtils.isEmpty(mSpanned.toString())) {
            mTextPosX = textX;
            mTextPosY = textY;
            mTextWidth = width;

            // Metrics are read again on each pass so a size change takes effect here. They must be
            // set before the width check below, since getFontHeight returns 0 while fm is null.
            fm = mPaint.getFontMetrics();
            markFm = markPaint.getFontMetrics();
            lines.clear();
            paragraphs.clear();

            // A width below one font height leaves lines empty, so draw paints nothing. With a
            // font height of 35 and a width of 20, no lines are produced.
            if (!(width < getFontHeight())) {
                /**
                 * step 1 split mText into paragraphs
                 */
                int position = 0;
                // Each paragraph records its absolute start and end in mText, and the position
                // moves past the newline. For "ab\ncd" that gives (0,2) and (3,5). String.split
                // drops trailing empty strings, so newlines at the very end add no paragraphs.
                String[] strings = mText.split("\n");
                for (String string : strings) {
                    paragraphs.add(new UbbParagraphEntity(string, position, position + string.length()));
                    position = position + string.length() + 1;
                }
                /**
                 * step 2 analyze the paragraph and get more information about the line
                 */
                for (UbbParagraphEntity ufbParagraphEntity : paragraphs) {

                    // A blank paragraph, such as the text between two adjacent newlines, takes the
                    // branch at the bottom and becomes one empty line that is one font height
                    // tall.
                    if (ufbParagraphEntity.getContent() != null && !TextUtils.isEmpty(ufbParagraphEntity.getContent())) {
                        float lineWidth = 0;
                        float lineHeight = 0;
                        int startIndex = 0;

                        // startIndex is the absolute offset where the line being built begins, and
                        // builder collects that line's text.
                        startIndex = ufbParagraphEntity.getStart();
                        StringBuilder builder = new StringBuilder();
                        // The paragraph is walked one style run at a time. nextSpanTransition
                        // returns the next offset where any CharacterStyle starts or ends, capped
                        // at the paragraph end, so each slice from start to end carries one fixed
                        // set of styles. The loop only exits through the break taken once end
                        // reaches the paragraph end.
                        for (int start = ufbParagraphEntity.getStart();
                             start <= ufbParagraphEntity.getEnd(); ) {
                            int end = mSpanned.nextSpanTransition(start,
                                    ufbParagraphEntity.getEnd(), CharacterStyle.class);
                            CharacterStyle[] characterStyles;
                            characterStyles = mSpanned.getSpans(start, end, CharacterStyle.class);
                            String nextContnt = mSpanned.subSequence(start, end).toString();

                            float nextWidth = 0;
                            // Height defaults to one font line (descent minus ascent). The image
                            // and mark checks below may replace or increase it.
                            float nextHeight = getFontHeight();
                            boolean isImg = false;
                            boolean isSup = false;
                            boolean isSub = false;
                            boolean isDot = false;
                            boolean isUnderline = false;
                            boolean isWaveline = false;
                            if (characterStyles.length > 0) {
                                /**
                                 * if type is image,then get mText width and height.
                                 */
                                for (CharacterStyle characterStyle : characterStyles) {

                                    // The first image span found decides the run's size and stops
                                    // the scan. Any other styles on the same run are not
                                    // considered.
                                    if (characterStyle instanceof UbbImageSpan) {
                                        isImg = true;
                                        nextWidth = ((UbbImageSpan) characterStyle).getImageWidth();
                                        nextHeight = ((UbbImageSpan) characterStyle).getImageHeight();
                                        // A span with zero width and zero height falls back to the
                                        // drawable's intrinsic size. Without a drawable the size
                                        // stays 0 by 0.
                                        if (nextWidth == 0 && nextHeight == 0) {
                                            /**
                                             * if the mWidth and mHeight of image don't be defined, the drawable of UbbImageSpan list.
                                             */
                                            if (((UbbImageSpan) characterStyle).getSrcDrawable() != null) {
                                                nextWidth = ((UbbImageSpan) characterStyle).getSrcDrawable().getIntrinsicWidth();
                                                nextHeight = ((UbbImageSpan) characterStyle).getSrcDrawable().getIntrinsicHeight();
                                            }
                                        }
                                        // image type 1: latex expression, 2: equation, 3: table
                                        if (((UbbImageSpan) characterStyle).getType() == 1) {
                                            float sizeValue = mTextSize / 33.0f;
                                            nextWidth = nextWidth * sizeValue + 2 *
                                                    (marginOfLatex * (mTextSize / 30.0f));
                                            nextHeight = nextHeight * sizeValue;
                                        } else if (((UbbImageSpan) characterStyle).getType() == 2) {
                                            float sizeValue = mTextSize / 30.0f;
                                            nextWidth = nextWidth * sizeValue + 2 *
                                                    (marginOfEQ * (mTextSize / 30.0f));
                                            nextHeight = nextHeight * sizeValue;
                                        } else if (((UbbImageSpan) characterStyle).getType() == 3) {
                                            float sizeValue = mTextSize / 30.0f;
                                            nextWidth = nextWidth * sizeValue + 2 *
                                                    (marginOfTable * (mTextSize / 30.0f));
                                            nextHeight = nextHeight * sizeValue;
                                        }

                                        // Images wider than the layout width are shrunk to that
                                        // width, keeping their aspect ratio: 400x100 into a width
                                        // of 300 becomes 300x75. As a result, an image on its own
                                        // always fits on a line.
                                        if (nextWidth > mTextWidth) {
                                            nextHeight = mTextWidth * nextHeight / nextWidth;
                                            nextWidth = mTextWidth;
                                        }

                                        break;
                                    }
                                }
                                if (isImg == false) {
                                    for (CharacterStyle characterStyle : characterStyles) {
                                        if (characterStyle instanceof SuperscriptSpan) {
                                            isSup = true;
                                        }
                                        if (characterStyle instanceof SubscriptSpan) {
                                            isSub = true;
                                        }
                                        if (characterStyle instanceof UbbDotSpan) {
                                            isDot = true;
                                        }
                                        if (characterStyle instanceof UbbWavelineSpan) {
                                            isWaveline = true;
                                        }
                                        if (characterStyle instanceof UbbUnderlineSpan) {
                                            isUnderline = true;
                                        }
                                    }

                                    // When exactly one of superscript or subscript applies, the
                                    // run is measured with the half-size paint and the mark font
                                    // height is added. With both or neither, normal size is used.
                                    // draw applies the same rule when measuring.
                                    if (!isSup && !isSub || (isSup && isSub)) {
                                        nextWidth = mPaint.measureText(nextContnt);
                                    } else {
                                        nextWidth = markPaint.measureText(nextContnt);
                                        nextHeight = nextHeight + getMarkFontHeight();
                                    }
                                    // Dots, wavy lines and underlines reserve an extra half font
                                    // height below the text for the mark.
                                    if (isDot || isWaveline || isUnderline) {
                                        nextHeight = nextHeight + getFontHeight() / 2;
                                    }
                                }
                            } else {
                                nextWidth = mPaint.measureText(nextContnt);
                            }

                            // Overflow of a run: an image moves to a new line as a whole, while
                            // text is split character by character below.
                            if (lineWidth + nextWidth > width) {
                                if (isImg) {

                                    // The current line is closed with its tallest height so far,
                                    // and the image starts the next line with its own width and
                                    // height.
                                    analyseLineMessage(startIndex, startIndex + builder.length(), lineHeight, builder.toString());
                                    startIndex = startIndex + builder.length();
                                    lineWidth = nextWidth;
                                    lineHeight = nextHeight;
                                    builder.delete(0, builder.length());
                                    builder.append(nextContnt);
                                } else {
                                    // Each character is measured alone and appended until the next
                                    // one would pass the width. With a width of 100, a used width
                                    // of 80 and "abc" at 15 each: a gives 95 and fits, b would
                                    // give 110, so the line closes and b starts a new line at 15,
                                    // and c brings it to 30.
                                    for (int i = 0; i < nextContnt.length(); i++) {
                                        float nextChar = 0;
                                        float charHeight = getFontHeight();
                                        String charAt = String.valueOf(nextContnt.charAt(i));
                                        if (!isSup && !isSub || (isSup && isSub)) {
                                            nextChar = mPaint.measureText(charAt);
                                        } else {
                                            nextChar = markPaint.measureText(charAt);
                                            charHeight = charHeight + getMarkFontHeight();
                                        }
                                        if (isDot || isWaveline || isUnderline) {
                                            charHeight = charHeight + getFontHeight() / 2;
                                        }
                                        // The closed line keeps the tallest height it had, and the
                                        // new line starts at the height of the character that
                                        // moved down.
                                        if (lineWidth + nextChar > width) {
                                            analyseLineMessage(startIndex, startIndex + builder.length(), lineHeight, builder.toString());
                                            startIndex = startIndex + builder.length();
                                            lineWidth = nextChar;
                                            lineHeight = charHeight;
                                            builder.delete(0, builder.length());
                                            builder.append(charAt);
                                        } else {
                                            lineWidth = lineWidth + nextChar;
                                            builder.append(charAt);
                                            if (lineHeight < charHeight) {
                                                lineHeight = charHeight;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The whole run fits, so the line grows by its width and its
                                // height rises to the tallest run on it.
                                lineWidth = lineWidth + nextWidth;
                                builder.append(nextContnt);
                                if (lineHeight < nextHeight) {
                                    lineHeight = nextHeight;
                                }
                            }
                            // The last run of the paragraph flushes the remaining text as a line
                            // ending at the paragraph end, so every non-empty paragraph yields at
                            // least one line.
                            if (end == ufbParagraphEntity.getEnd()) {
                                analyseLineMessage(startIndex, ufbParagraphEntity.getEnd(), lineHeight, builder.toString());
                                break;
                            } else {
                                start = end;
                            }
                        }

                    } else {
                        // The empty line keeps the paragraph's start and end offsets, so character
                        // offsets stay continuous from line to line.
                        analyseLineMessage(ufbParagraphEntity.getStart(), ufbParagraphEntity.getEnd(),
                                getFontHeight(), "");
                    }
                }
            }
        }
    }

    /**
     * Method to draw ufb text
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        /**
         * Nothing is drawn without a canvas or with a negative width.
         */
        if (canvas == null || mTextWidth < 0) {
            return;
        }
        // One paint is reused for every run and reset from mPaint at the start of each run, so
        // color or typeface changes from one run's spans do not leak into the next.
        TextPaint tempPaint = new TextPaint();
        // mHeight is the top y of the current line. It starts at mTextPosY and grows by each
        // line's height.
        float mHeight = mTextPosY;
        // Image bounds are rebuilt on every draw, so isInBound reflects only the most recent
        // drawing.
        bounds.clear();


        for (int i = 0; i < lines.size(); i++) {
            // A null line entry ends drawing for all remaining lines.
            if (lines.get(i) == null) {
                return;
            }
            float lineHeight = lines.get(i).getLineHeight();
            int startIndex = lines.get(i).getStartIndex();
            int endIndex = lines.get(i).getEndIndex();
            // mWidth is the x where the next run starts, reset to the left edge for each line.
            float mWidth = mTextPosX;
            // Runs are found the same way as during layout, but limited to this line's offsets.
            // The loop ends through the breaks taken when end reaches endIndex.
            for (int start = startIndex; start <= endIndex; ) {
                tempPaint.set(mPaint);
                int end = mSpanned.nextSpanTransition(start, endIndex, CharacterStyle.class);
                CharacterStyle[] characterStyles;
                characterStyles = mSpanned.getSpans(start, end, CharacterStyle.class);
                float nextWidth = 0;
                float nextHeight = 0;
                boolean isImg = false;
                boolean isBg = false;
                boolean isSup = false;
                boolean isSub = false;
                boolean isDot = false;
                boolean isUnderline = false;
                boolean isWaveline = false;
                // These indices remember where the needed spans sit in characterStyles, so they
                // can be cast and used after the scan.
                int imgIndex = 0;
                int bgIndex = 0;
                int dotIndex = 0;
                int waveIndex = 0;
                int underlineIndex = 0;
                if (characterStyles.length > 0) {
                    // In a single pass, an image span stops the scan. Background, superscript,
                    // subscript, dot, wave and underline spans are only noted. Any other
                    // CharacterStyle, such as a foreground color or style span, applies itself to
                    // tempPaint through updateDrawState.
                    for (int i1 = 0; i1 < characterStyles.length; i1++) {
                        /**
                         * Analyze the style type.
                         */
                        if (characterStyles[i1] instanceof UbbImageSpan) {
                            isImg = true;
                            imgIndex = i1;
                            nextWidth = ((UbbImageSpan) characterStyles[i1]).getImageWidth();
                            nextHeight = ((UbbImageSpan) characterStyles[i1]).getImageHeight();
                            if (nextWidth == 0 && nextHeight == 0) {
                                /**
                                 * if the mWidth and mHeight of image don't be defined, the drawable of UbbImageSpan list.
                                 */
                                if (((UbbImageSpan) characterStyles[i1]).getSrcDrawable() != null) {
                                    nextWidth = ((UbbImageSpan) characterStyles[i1]).getSrcDrawable().getIntrinsicWidth();
                                    nextHeight = ((UbbImageSpan) characterStyles[i1]).getSrcDrawable().getIntrinsicHeight();
                                }
                            }
                            if (((UbbImageSpan) characterStyles[i1]).getType() == 1) {
                                float sizeValue = mTextSize / 33.0f;
                                nextWidth = nextWidth * sizeValue + 2 *
                                        (marginOfLatex * (mTextSize / 30.0f));
                                nextHeight = nextHeight * sizeValue;
                            } else if (((UbbImageSpan) characterStyles[i1]).getType() == 2) {
                                float sizeValue = mTextSize / 30.0f;
                                nextWidth = nextWidth * sizeValue + 2 *
                                        (marginOfEQ * (mTextSize / 30.0f));
                                nextHeight = nextHeight * sizeValue;
                            } else if (((UbbImageSpan) characterStyles[i1]).getType() == 3) {
                                float sizeValue = mTextSize / 30.0f;
                                nextWidth = nextWidth * sizeValue + 2 *
                                        (marginOfTable * (mTextSize / 30.0f));
                                nextHeight = nextHeight * sizeValue;
                            }
                            if (nextWidth > mTextWidth) {
                                nextHeight = mTextWidth * nextHeight / nextWidth;
                                nextWidth = mTextWidth;
                            }
                            // The break also skips the text measurement below, so nextWidth stays
                            // the image's scaled width rather than the width of its placeholder
                            // characters.
                            break;
                        } else if (characterStyles[i1] instanceof BackgroundColorSpan) {
                            isBg = true;
                            bgIndex = i1;
                        } else if (characterStyles[i1] instanceof SuperscriptSpan) {
                            isSup = true;
                        } else if (characterStyles[i1] instanceof SubscriptSpan) {
                            isSub = true;
                        } else if (characterStyles[i1] instanceof UbbDotSpan) {
                            isDot = true;
                            dotIndex = i1;
                        } else if (characterStyles[i1] instanceof UbbWavelineSpan) {
                            isWaveline = true;
                            waveIndex = i1;
                        } else if (characterStyles[i1] instanceof UbbUnderlineSpan) {
                            isUnderline = true;
                            underlineIndex = i1;
                        } else {
                            characterStyles[i1].updateDrawState(tempPaint);
                        }

                        // Width is measured again after each span is handled, so the final value
                        // reflects every style applied to tempPaint. Layout measured with plain
                        // mPaint or markPaint, without those span styles.
                        if (!isSup && !isSub || (isSup && isSub)) {
                            tempPaint.setTextSize(mPaint.getTextSize());
                            nextWidth = tempPaint.measureText(mSpanned, start, end);
                        } else {
                            tempPaint.setTextSize(markPaint.getTextSize());
                            nextWidth = tempPaint.measureText(mSpanned, start, end);
                        }
                    }
                } else {
                    // An unstyled run is measured with normal-size text and a plain copy of
                    // mPaint.
                    tempPaint.setTextSize(mPaint.getTextSize());
                    nextWidth = tempPaint.measureText(mSpanned, start, end);
                }
                /**
                 * Draws the background.
                 */
                if (isBg) {
                    // The background covers the run's width and the full line height, and is drawn
                    // before the image or text so it sits behind them. The paint's color and style
                    // are restored afterwards, because the same paint then draws the text.
                    BackgroundColorSpan bgSpan = (BackgroundColorSpan) characterStyles[bgIndex];
                    if (bgSpan != null) {
                        int cacheColor = tempPaint.getColor();
                        Paint.Style cacheStyle = tempPaint.getStyle();
                        tempPaint.setColor(bgSpan.getBackgroundColor());
                        tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        canvas.drawRect(new RectF(mWidth, mHeight,
                                        mWidth + nextWidth, mHeight + lineHeight),
                                tempPaint);
                        tempPaint.setColor(cacheColor);
                        tempPaint.setStyle(cacheStyle);
                    }
                }
                /**
                 * if isImg is true,then draw image span.
                 * the same as ImageSpan.
                 */
                if (isImg) {
                    UbbImageSpan imageSpan = (UbbImageSpan) characterStyles[imgIndex];
                    if (imageSpan != null && imageSpan.getSrcDrawable() != null) {
                        Drawable srcDrawable = imageSpan.getSrcDrawable();
                        // Left offset for types 1 to 3 only: the image is drawn this far in from
                        // the run's x, while the advance still includes a margin on both sides.
                        // For type 2 with raw width 60, text size 30 and margin 8, the image is
                        // drawn at x+8 with width 60, and x advances by 76.
                        float imgExpReximgEExpressionpMarginLeft = 0;
                        float imgWidth = imageSpan.getImageWidth();
                        float imgHeight = imageSpan.getImageHeight();
                        if (imgWidth == 0 && imgHeight == 0) {
                            /**
                             * if the mWidth and mHeight of image don't be defined, the drawable of UbbImageSpan list.
                             */
                            imgWidth = srcDrawable.getIntrinsicWidth();
                            imgHeight = srcDrawable.getIntrinsicHeight();
                        }
                        // Types 1 and 2 are tinted with the font color using SRC_IN, so the
                        // drawable's opaque shape is filled with the text color. Type 3 keeps its
                        // own colors.
                        if (imageSpan.getType() == 1) {
                            float sizeValue = mTextSize / 33.0f;
                            imgExpReximgEExpressionpMarginLeft =
                                    marginOfLatex * (mTextSize / 30.0f);
                            imgWidth = imgWidth * sizeValue;
                            imgHeight = imgHeight * sizeValue;
                            srcDrawable.setColorFilter(mFontColor,
                                    PorterDuff.Mode.SRC_IN);
                        } else if (imageSpan.getType() == 2) {
                            float sizeValue = mTextSize / 30.0f;
                            imgExpReximgEExpressionpMarginLeft =
                                    marginOfEQ * (mTextSize / 30.0f);
                            imgWidth = imgWidth * sizeValue;
                            imgHeight = imgHeight * sizeValue;
                            srcDrawable.setColorFilter(mFontColor,
                                    PorterDuff.Mode.SRC_IN);
                        } else if (imageSpan.getType() == 3) {
                            float sizeValue = mTextSize / 30.0f;
                            imgExpReximgEExpressionpMarginLeft =
                                    marginOfTable * (mTextSize / 30.0f);
                            imgWidth = imgWidth * sizeValue;
                            imgHeight = imgHeight * sizeValue;
                        }
                        // This shrink compares the width without margins against the layout width,
                        // whereas nextWidth was shrunk with the margins included.
                        if (imgWidth > mTextWidth) {
                            imgHeight = mTextWidth * imgHeight / imgWidth;
                            imgWidth = mTextWidth;
                        }
                        int top = (int) (mHeight + lineHeight / 2 - nextHeight / 2);
                        // Types 1 to 3 are offset by their left margin. Any other image is drawn
                        // at the run's x with no margin and, when it has a file, its rectangle,
                        // src and absolute file path are stored for isInBound.
                        if (imageSpan.getType() == 1 ||
                                imageSpan.getType() == 2 ||
                                imageSpan.getType() == 3) {
                            srcDrawable.setBounds(
                                    (int) (mWidth + imgExpReximgEExpressionpMarginLeft),
                                    top, (int) (mWidth + imgExpReximgEExpressionpMarginLeft
                                            + imgWidth), (int) (top + imgHeight));
                        } else {
                            srcDrawable.setBounds((int) mWidth, top,
                                    (int) (mWidth + imgWidth), (int) (top + imgHeight));
                            if (imageSpan.getFile() != null) {
                                bounds.add(new UbbImageBoundEntity((int) mWidth, top,
                                        (int) (mWidth + imgWidth), (int) (top + imgHeight), imageSpan.getSrc(),
                                        imageSpan.getFile().getAbsolutePath()));
                            }
                        }
                        srcDrawable.draw(canvas);
                    }
                    // Advance by the full reserved width, margins included, then move on or stop
                    // exactly as for text runs.
                    mWidth = mWidth + nextWidth;
                    if (end == endIndex) {
                        break;
                    } else {
                        start = end;
                    }
                } else {
                    // Dots are drawn only under runs that are neither superscript nor subscript.
                    if (isDot && !isSup && !isSub && !isImg) {
                        UbbDotSpan dotSpan = (UbbDotSpan) characterStyles[dotIndex];
                        if (dotSpan != null) {
                            float dotWidth = mWidth;
                            // This is the same baseline computed for normal text, plus half the
                            // mark font's top-to-bottom height, so dots, waves and underlines all
                            // sit that far below the baseline.
                            float dotHeight = mHeight + lineHeight / 2 - ((fm.bottom - fm.top) / 2)
                                    - fm.top - (fm.ascent - fm.top) + ((markFm.bottom - markFm.top) / 2);
                            // The span may cross line breaks, so its range is clamped to this
                            // line's offsets before its characters are walked.
                            int dotIndexStart = mSpanned.getSpanStart(dotSpan);
                            int dotIndexEnd = mSpanned.getSpanEnd(dotSpan);
                            if (dotIndexEnd >= endIndex) {
                                dotIndexEnd = endIndex;
                            }
                            if (dotIndexStart <= startIndex) {
                                dotIndexStart = startIndex;
                            }

                            String stringTemp = mSpanned.toString();
                            String dotString = stringTemp.substring(dotIndexStart, dotIndexEnd);

                            // Characters before this run are skipped because dotWidth starts at
                            // this run's x, and the walk stops at the run's end. Each character
                            // advances x by its own width, but only those matching isMatchDotReg
                            // get a round 5-pixel point centered under them, so punctuation gets
                            // no dot.
                            for (int i1 = 0; i1 < dotString.length(); i1++) {
                                if (dotIndexStart+i1 >= start) {
                                    if (end - 1 < dotIndexStart+i1) {
                                        break;
                                    }
                                    String charAt = String.valueOf(dotString.charAt(i1));
                                    float measureText = tempPaint.measureText(charAt);
                                    if (isMatchDotReg(charAt)) {
                                        tempPaint.setStrokeWidth(5);
                                        canvas.drawPoint(dotWidth + measureText / 2,
                                                dotHeight, tempPaint);
                                        tempPaint.setStrokeWidth(0);
                                    }
                                    dotWidth = dotWidth + measureText;
                                }
                            }
                        }
                    }
                    if (isWaveline && !isImg) {
                        UbbWavelineSpan wavelineSpan = (UbbWavelineSpan) characterStyles[waveIndex];
                        if (wavelineSpan != null) {
                            float waveWidth = mWidth;
                            float waveHeight = mHeight + lineHeight / 2 - ((fm.bottom - fm.top) / 2)
                                    - fm.top - (fm.ascent - fm.top) + ((markFm.bottom - markFm.top) / 2);
                            int waveIndexStart = mSpanned.getSpanStart(wavelineSpan);
                            int waveIndexEnd = mSpanned.getSpanEnd(wavelineSpan);
                            if (waveIndexEnd >= endIndex) {
                                waveIndexEnd = endIndex;
                            }
                            if (waveIndexStart <= startIndex) {
                                waveIndexStart = startIndex;
                            }
                            String stringTemp = mSpanned.toString();
                            String waveString = stringTemp.substring(waveIndexStart, waveIndexEnd);

                            // The wave's end x is found by summing the per-character widths of
                            // this run's part of the clamped span, using the half-size paint for
                            // superscript or subscript.
                            for (int i1 = 0; i1 < waveString.length(); i1++) {
                                if (waveIndexStart+i1 >= start) {
                                    if (end - 1 < waveIndexStart+i1) {
                                        break;
                                    }

                                    float measureText = 0;
                                    if (!isSup && !isSub) {
                                        measureText = mPaint.measureText(String.valueOf(waveString.charAt(i1)));
                                    } else {
                                        measureText = markPaint.measureText(String.valueOf(waveString.charAt(i1)));
                                    }
                                    waveWidth = waveWidth + measureText;
                                }
                            }
                            // Sine path from mWidth to waveWidth with amplitude 2 and period 10 px
                            // (sin of pi/5 times the offset), sampled every pixel. A run 30 px
                            // wide gives 31 points and three full waves. The stroke settings are
                            // restored afterwards for the text.
                            tempPaint.setStrokeWidth(1.5f);
                            tempPaint.setStyle(Paint.Style.STROKE);
                            Path wavePath = new Path();
                            for (float drawX = mWidth; drawX <= waveWidth; drawX++) {
                                float drawY = (float) (2 * Math.sin(Math.PI / 5 * (drawX - mWidth)) + waveHeight);
                                if (drawX == mWidth) {
                                    wavePath.moveTo(drawX, drawY);
                                } else {
                                    wavePath.lineTo(drawX, drawY);
                                }
                            }
                            canvas.drawPath(wavePath, tempPaint);
                            wavePath.reset();
                            tempPaint.setStrokeWidth(0);
                            tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        }
                    }
                    // Underline span range and width are found like the wave's, then a straight
                    // 1.5-pixel line is drawn at the mark offset.
                    if (isUnderline && !isImg) {
                        UbbUnderlineSpan underlineSpan = (UbbUnderlineSpan) characterStyles[underlineIndex];
                        if (underlineSpan != null) {
                            float underlineWidth = mWidth;
                            float underlineHeight = mHeight + lineHeight / 2 - ((fm.bottom - fm.top) / 2)
                                    - fm.top - (fm.ascent - fm.top) + ((markFm.bottom - markFm.top) / 2);
                            int underlineIndexStart = mSpanned.getSpanStart(underlineSpan);
                            int underlineIndexEnd = mSpanned.getSpanEnd(underlineSpan);
                            if (underlineIndexEnd >= endIndex) {
                                underlineIndexEnd = endIndex;
                            }
                            if (underlineIndexStart <= startIndex) {
                                underlineIndexStart = startIndex;
                            }
                            String stringTemp = mSpanned.toString();
                            String underlineString = stringTemp.substring(underlineIndexStart, underlineIndexEnd);
                            for (int i1 = 0; i1 < underlineString.length(); i1++) {
                                if (underlineIndexStart+i1 >= start) {
                                    if (end - 1 < underlineIndexStart+i1) {
                                        break;
                                    }
                                    float measureText = 0;
                                    if (!isSup && !isSub) {
                                        measureText = mPaint.measureText(String.valueOf(underlineString.charAt(i1)));
                                    } else {
                                        measureText = markPaint.measureText(String.valueOf(underlineString.charAt(i1)));
                                    }
                                    underlineWidth = underlineWidth + measureText;
                                }
                            }
                            tempPaint.setStrokeWidth(1.5f);
                            canvas.drawLine(mWidth, underlineHeight, underlineWidth, underlineHeight, tempPaint);
                            tempPaint.setStrokeWidth(0);
                        }
                    }
                    // Normal baseline: the font's top-to-bottom box is centered in the line, and
                    // the baseline is placed at that box's top minus ascent. Since ascent is
                    // negative, this moves it down.
                    float baseHeight = mHeight + lineHeight / 2 - (fm.bottom - fm.top) / 2 - fm.top
                            - (fm.ascent - fm.top);
                    // When both superscript and subscript apply, the text is drawn at mark size,
                    // centered with the mark font's own metrics.
                    if (isSup && isSub) {
                        tempPaint.setTextSize(markPaint.getTextSize());
                        baseHeight = mHeight + lineHeight / 2 - (markFm.bottom - markFm.top) / 2
                                - markFm.top - (markFm.ascent - markFm.top);

                    } else if (isSup) {
                        // Superscript: starting from the normal baseline, subtract half the normal
                        // box and the gap between ascent and top, then half the mark box.
                        // Subtracting markFm.top, which is negative, then moves the result back
                        // down by the mark font's top extent.
                        tempPaint.setTextSize(markPaint.getTextSize());
                        baseHeight = mHeight + lineHeight / 2 - (fm.bottom - fm.top) / 2 - fm.top
                                - (fm.ascent - fm.top)
                                - ((fm.bottom - fm.top) / 2 +
                                (fm.ascent - fm.top)) - (markFm.bottom - markFm.top) / 2 - markFm.top;
                    } else if (isSub) {
                        // Subscript: starting from the normal baseline, subtract descent minus
                        // half the normal box, then half the mark box.
                        tempPaint.setTextSize(markPaint.getTextSize());
                        baseHeight = mHeight + lineHeight / 2 - (fm.bottom - fm.top) / 2 - fm.top
                                - (fm.ascent - fm.top)
                                - (fm.descent - (fm.bottom - fm.top) / 2) -
                                (markFm.bottom - markFm.top) / 2;
                    } else {

                        tempPaint.setTextSize(mPaint.getTextSize());
                    }
                    // Draws only this run's slice of the spanned text, using the paint as styled
                    // by the span pass above.
                    canvas.drawText(mSpanned, start, end, mWidth,
                            baseHeight, tempPaint);
                    mWidth = mWidth + nextWidth;

                    if (end == endIndex) {
                        break;
                    } else {
                        start = end;
                    }
                }
            }
            // The next line begins directly below this one. No padding is added between lines.
            mHeight = mHeight + lineHeight;
        }

    }

    /**
     * content must not be null, since toString is called on it. mText and mSpanned share offsets,
     * so the paragraph ranges found from mText index mSpanned correctly. Call getTextIfon
     * afterwards to rebuild the lines.
     */
    public void setContent(Spanned content) {
        this.mText = content.toString();
        this.mSpanned = content;
    }

    /**
     * A plain string becomes a spannable with no spans, so every run is laid out and drawn as
     * unstyled text.
     */
    public void setContent(String content) {
        this.mText = content;
        this.mSpanned = new SpannableStringBuilder(mText);
    }

    /**
     * Count of lines from the most recent layout pass.
     */
    public int getLineCount() {
        return lines != null ? lines.size() : 0;
    }

    /**
     * Line height of the normal font from the last captured metrics: with an ascent of -28 and a
     * descent of 7 it is 35. It is 0 before the first layout.
     */
    private float getFontHeight() {
        return fm != null ? fm.descent - fm.ascent : 0;
    }

    /**
     * Same measure for the half-size mark font. It is also 0 until layout has captured markFm.
     */
    private float getMarkFontHeight() {
        return markFm != null ? markFm.descent - markFm.ascent : 0;
    }

    public float getContentHeight() {
        float height = mTextPosY;
        for (int i = 0; i < lines.size(); i++) {
            height = height + lines.get(i).getLineHeight();
        }
        return height;
    }

    /**
     * Returns the first recorded image bound whose isSetout accepts the point. It returns null
     * when nothing was recorded or nothing matches.
     */
    public UbbImageBoundEntity isInBound(int x, int y) {
        if (bounds != null && bounds.size() > 0) {
            for (UbbImageBoundEntity bound : bounds) {
                if (bound.isSetout(x, y)) {
                    return bound;
                }
            }
        }
        return null;
    }

    /**
     * Lines are appended in reading order, which is the top-to-bottom order draw stacks them in.
     */
    private void analyseLineMessage(int start, int end, float height, String content) {
        UbbLineEntity lineModel = new UbbLineEntity();
        lineModel.setStartIndex(start);
        lineModel.setEndIndex(end);
        lineModel.setLineHeight(height);
        lineModel.setLineContent(content);
        lines.add(lineModel);
    }

    /**
     * The whole string must consist of CJK ideographs in the listed ranges or word characters.
     * Since it is called with single characters, this decides per character whether a dot is
     * drawn.
     */
    private boolean isMatchDotReg(String content) {
        if (dotPattern == null) {
            dotPattern = Pattern.compile(
                    "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+$");
        }
        return dotPattern.matcher(content).matches();
    }

    /**
     * Both paints are updated, and the color is also used to tint type 1 and 2 images. No relayout
     * is needed because color does not affect width.
     */
    public void setFontColor(int fontColor) {
        mFontColor = fontColor;
        mPaint.setColor(mFontColor);
        markPaint.setColor(mFontColor);
    }

    public int getFontColor() {
        return mFontColor;
    }

    /**
     * set mTextSize.
     *
     * @param textSize the mText size
     */
    public void setFontSize(float textSize) {
        // The mark paint stays at half the size. The metrics and line widths are only refreshed by
        // the next getTextIfon call, which should run before draw. Image sizes also scale with
        // mTextSize.
        mTextSize = textSize;
        mPaint.setTextSize(mTextSize);
        markPaint.setTextSize(mTextSize / 2);
    }

    /**
     *mText size.
     */
    public float getFontSize() {
        return mTextSize;
    }
    /**
     *
     * @return the paddingTop
     */
    public float getLinePaddingTop() {
        return linePaddingTop;
    }

    /**
     * Sets the paddingTop attribute of the ufbTypesettingUtil
     *
     * @param linePaddingTop the paddingTop to set
     */
    public void setLinePaddingTop(float linePaddingTop) {
        this.linePaddingTop = linePaddingTop;
    }

    /**
     *
     * @return the paddingBottpm
     */
    public float getLinePaddingBottom() {
        return linePaddingBottom;
    }

    /**
     *  Sets the paddingBottpm attribute of the ufbTypesettingUtil
     *
     * @param linePaddingBottom the paddingBottpm to set
     */
    public void setLinePaddingBottom(float linePaddingBottom) {
        this.linePaddingBottom = linePaddingBottom;
    }

    /**
     *
     * @return the marginOfEQ
     */
    public float getMarginOfEQ() {
        return marginOfEQ;
    }

    /**
     *
     * @param marginOfEQ the marginOfEQ to set
     */
    public void setMarginOfEQ(float marginOfEQ) {
        // Changes both the width layout reserves for type 2 images and their left offset in draw,
        // so run getTextIfon again after changing it.
        this.marginOfEQ = marginOfEQ;
    }

    /**
     *@return the marginOfLatex
     */
    public float getMarginOfLatex() {
        return marginOfLatex;
    }

    /**
     * @param marginOfLatex the marginOfLatex to set
     */

    public void setMarginOfLatex(float marginOfLatex) {
        // The default of 0 gives type 1 images no side margins unless a value is set here. Rerun
        // layout after changing it.
        this.marginOfLatex = marginOfLatex;
    }


}
