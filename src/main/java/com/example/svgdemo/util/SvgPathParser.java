/*
 * Builds an android Path from SVG-style path text with the commands M, L, H, V, C and Z in either
 * case, and divides every output coordinate by 3. parserPath and parsePath share one cursor
 * (mPathString, mIndex, mLength), the last token kind and the current point, and each sets these
 * up before calling the helpers. advanceToNextToken classifies the next non-separator character.
 * consumeCommand and consumeValue consume a letter or a number, and consumeAndTransformPoint turns
 * two numbers into a point. measureSize tracks the largest scaled x and y, which parserPath uses
 * through transformX to shift each later string to the right.
 */
package com.example.svgdemo.util;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * SVGPath解析类
 */

public class SvgPathParser {

    /**
     * Token kinds: lowercase letters count as relative commands and uppercase letters as absolute
     * ones. TOKEN_EOF means the cursor reached the end of the string.
     */
    private static final int TOKEN_ABSOLUTE_COMMAND = 1;
    private static final int TOKEN_RELATIVE_COMMAND = 2;
    private static final int TOKEN_VALUE = 3;
    private static final int TOKEN_EOF = 4;

    /**
     * Kind of the token at mIndex. Every advanceToNextToken call sets it, and consumeCommand and
     * consumeValue read it to check what comes next.
     */
    private int mCurrentToken;

    /**
     * The string being read. The main loops run until mIndex, which only moves forward, reaches
     * mLength.
     */
    private String mPathString;
    private int mIndex;
    private int mLength;

    /**
     * Last reached point in unscaled units. NaN in x means no point yet, which makes the first m
     * of a string absolute.
     */
    private PointF mCurrentPoint = new PointF();

    /**
     * Offset that transformX adds to absolute x. parserPath sets it to the previous string's
     * largest scaled x, and both parse methods reset it to 0 first.
     */
    public float width = 0;

    public float height = 0;

    /**
     * Running maxima of scaled x and y for the string being read. Only measureSize raises them.
     */
    private float iWidth = 0;

    private float iHeight = 0;

    /**
     * 根据自己的应用场景进行修改
     */
    protected float transformX(float x) {
        // Applies to absolute x only; relative x values skip this and add the current point
        // instead. Example: with width 10, an absolute x of 30 becomes 40 and is drawn at 40/3.
        return width + x;
    }

    /**
     * 根据自己的应用场景进行修改
     */
    protected float transformY(float y) {
        return y;
    }

    /**
     * svg数据解析
     * 
     * @param svgArray : svg路径数据列表
     */
    public Path parserPath(ArrayList<String> svgArray) throws ParseException {
        // Returns null for a null or empty list. Otherwise it returns one Path holding the
        // commands of every string, so later strings add subpaths to the same path.
        Path p = null;
        if (svgArray != null && svgArray.size() != 0) {

            PointF tempPoint1 = new PointF();
            PointF tempPoint2 = new PointF();
            PointF tempPoint3 = new PointF();
            PointF subpathStart = new PointF();

            char command;
            p = new Path();
            p.setFillType(Path.FillType.WINDING);
            // Zeroing width first means the first string's absolute x values are not shifted.
            width = 0;
            height = 0;
            for (int i = 0; i < svgArray.size(); i++) {
                // Per-string state is reset here, so each string starts with no current point and
                // fresh size maxima.
                iWidth = 0;
                iHeight = 0;
                mCurrentPoint.set(Float.NaN, Float.NaN);

                mPathString = svgArray.get(i);
                mIndex = 0;
                mLength = mPathString.length();

                boolean isRelative;
                boolean moveTo;
                while (mIndex < mLength) {
                    command = consumeCommand();
                    // The case of the command letter, recorded by the advanceToNextToken call
                    // inside consumeCommand, makes every value pair that follows relative or
                    // absolute.
                    isRelative = (mCurrentToken == TOKEN_RELATIVE_COMMAND);

                    switch (command) {

                    case 'C':
                    case 'c':

                        // Draws a Cubic Bezier curve from the current point to (x,y) using (x1,y1)
                        // as the control point at the beginning of the curve and (x2,y2) as the
                        // control point at the end of the curve.
                        if (mCurrentPoint.x / 3f == Float.NaN) {
                            throw new ParseException("Relative commands require current point",
                                    mIndex);
                        }

                        // Each triple of pairs is one curve. In a relative command all three add
                        // the curve's start point; the next triple starts at this curve's end.
                        while (advanceToNextToken() == TOKEN_VALUE) {
                            consumeAndTransformPoint(tempPoint1, isRelative);

                            // measureSize gets the scaled values, the same ones cubicTo receives.
                            measureSize(tempPoint1.x / 3f, tempPoint1.y / 3f);

                            consumeAndTransformPoint(tempPoint2, isRelative);

                            measureSize(tempPoint2.x / 3f, tempPoint2.y / 3f);

                            consumeAndTransformPoint(tempPoint3, isRelative);

                            measureSize(tempPoint3.x / 3f, tempPoint3.y / 3f);

                            p.cubicTo(tempPoint1.x / 3f, tempPoint1.y / 3f, tempPoint2.x / 3f,
                                    tempPoint2.y / 3f, tempPoint3.x / 3f, tempPoint3.y / 3f);
                            // Logs a line of Java path-building code, placing the scaled numbers
                            // between offsetX/offsetY and xRatio/yRatio terms. The other commands
                            // in this method log the same way.
                            Log.v("cubicTo", "path.cubicTo(offsetX + " + tempPoint1.x / 3f
                                    + "f * xRatio, offsetY + " + tempPoint1.y / 3f
                                    + "f * yRatio, offsetX + " + tempPoint2.x / 3f
                                    + "f * xRatio, offsetY + " + tempPoint2.y / 3f
                                    + "f * yRatio, offsetX + " + tempPoint3.x / 3f
                                    + "f * xRatio, offsetY + " + tempPoint3.y / 3f
                                    + "f * yRatio);");
                            mCurrentPoint.set(tempPoint3);
                        }

                        // If C had no values, tempPoint3 still holds the end of an earlier curve
                        // or (0,0), and that point becomes the current point.
                        mCurrentPoint.set(tempPoint3);
                        break;

                    case 'H':
                    case 'h':

                        // Draws an horizontal line from the current point (cpx, cpy) to
                        // (x, cpy).
                        if (mCurrentPoint.x / 3f == Float.NaN) {
                            throw new ParseException("Relative commands require current point",
                                    mIndex);
                        }

                        while (advanceToNextToken() == TOKEN_VALUE) {
                            // A relative h value is added unchanged to the current x, while an
                            // absolute one goes through transformX. y stays at the current y
                            // either way.
                            float x = isRelative ? consumeValue() : transformX(consumeValue());
                            if (isRelative) {
                                x += mCurrentPoint.x;
                            }
                            tempPoint1.set(x, mCurrentPoint.y);
                            p.lineTo(x / 3f, mCurrentPoint.y / 3f);
                            Log.v("lineTo", "path.lineTo(offsetX + " + x / 3f + "f * xRatio, offsetY + "
                                    + mCurrentPoint.y / 3f + "f * yRatio);");

                            measureSize(x / 3f, mCurrentPoint.y / 3f);
                            mCurrentPoint.set(tempPoint1);
                        }

                        mCurrentPoint.set(tempPoint1);
                        break;

                    case 'L':
                    case 'l':

                        // Draws a line from the current point to (x,y).
                        if (mCurrentPoint.x / 3f == Float.NaN) {
                            throw new ParseException("Relative commands require current point",
                                    mIndex);
                        }

                        while (advanceToNextToken() == TOKEN_VALUE) {
                            consumeAndTransformPoint(tempPoint1, isRelative);

                            p.lineTo(tempPoint1.x / 3f, tempPoint1.y / 3f);
                            Log.v("lineTo", "path.lineTo(offsetX + " + tempPoint1.x / 3f
                                    + "f * xRatio, offsetY + " + tempPoint1.y / 3f
                                    + "f * yRatio);");

                            measureSize(tempPoint1.x / 3f, tempPoint1.y / 3f);
                            mCurrentPoint.set(tempPoint1);
                        }

                        mCurrentPoint.set(tempPoint1);
                        break;

                    case 'M':
                    case 'm':

                        // Start a new sub-path at the given (x,y) coordinates.
                        moveTo = true;

                        while (advanceToNextToken() == TOKEN_VALUE) {

                            // A relative m counts as relative only when a current point exists, so
                            // an m that opens a string is treated as absolute. Example: with no
                            // current point and width 0, "m 3 6" moves to (1, 2).
                            consumeAndTransformPoint(tempPoint1, isRelative
                                    && !Float.isNaN(mCurrentPoint.x));

                            // Only the first pair after M starts a subpath and sets subpathStart;
                            // later pairs draw lines.
                            if (moveTo) {
                                p.moveTo(tempPoint1.x / 3f, tempPoint1.y / 3f);
                                subpathStart.set(tempPoint1);

                                measureSize(tempPoint1.x / 3f, tempPoint1.y / 3f);
                                Log.v("moveTo", "path.moveTo(offsetX + " + tempPoint1.x / 3f
                                        + "f * xRatio, offsetY + " + tempPoint1.y / 3f
                                        + "f * yRatio);");

                                // Only the first command can be a moveTo, the other ones are
                                // interpreted as lineTo
                                moveTo = false;
                            } else {
                                p.lineTo(tempPoint1.x / 3f, tempPoint1.y / 3f);
                                Log.v("lineTo", "path.lineTo(offsetX + " + tempPoint1.x / 3f
                                        + "f * xRatio, offsetY + " + tempPoint1.y / 3f
                                        + "f * yRatio);");

                                measureSize(tempPoint1.x / 3f, tempPoint1.y / 3f);
                            }
                            mCurrentPoint.set(tempPoint1);
                        }

                        mCurrentPoint.set(tempPoint1);
                        break;

                    case 'V':
                    case 'v':

                        // Draws a vertical line from the current point (cpx, cpy) to (cpx, y).

                        if (mCurrentPoint.x / 3f == Float.NaN) {
                            throw new ParseException("Relative commands require current point",
                                    mIndex);
                        }

                        while (advanceToNextToken() == TOKEN_VALUE) {
                            // y always passes through transformY, and for v the current y is then
                            // added. Example: with current y 12, "v 6" gives y 18, drawn at 6.
                            float y = transformY(consumeValue());
                            if (isRelative) {
                                y += mCurrentPoint.y;
                            }
                            tempPoint1.set(mCurrentPoint.x, y);
                            p.lineTo(mCurrentPoint.x / 3f, y / 3f);
                            Log.v("lineTo", "path.lineTo(offsetX + " + mCurrentPoint.x / 3f
                                    + "f * xRatio, offsetY + " + y / 3f + "f * yRatio);");

                            measureSize(mCurrentPoint.x / 3f, y / 3f);
                            mCurrentPoint.set(tempPoint1);
                        }

                        mCurrentPoint.set(tempPoint1);
                        break;

                    case 'Z':
                    case 'z':
                        // Closing moves the current point back to the subpath start, so relative
                        // commands that follow count from there.
                        p.close();
                        Log.v("close path", "path.close();");
                        mCurrentPoint.set(subpathStart);
                        break;
                    }
                }
                // width becomes this string's largest scaled x, which shifts the next string's
                // absolute x values. It is overwritten, not summed, for each string.
                width = iWidth;
                height = iHeight;
            }
        }
        return p;
    }

    /**
     * Parses a single string into a new Path. width and height are zeroed and stay zero here, so
     * transformX leaves x unchanged. This method neither resets iWidth and iHeight nor copies them
     * into width and height.
     */
    public Path parsePath(String pathData) throws ParseException {
        char command;
        mCurrentPoint.set(Float.NaN, Float.NaN);

        mPathString = pathData;
        mIndex = 0;
        mLength = mPathString.length();

        PointF tempPoint1 = new PointF();
        PointF tempPoint2 = new PointF();
        PointF tempPoint3 = new PointF();
        PointF subpathStart = new PointF();

        Path p = new Path();
        p.setFillType(Path.FillType.WINDING);
        width = 0;
        height = 0;

        boolean isRelative;
        boolean moveTo;

        while (mIndex < mLength) {
            command = consumeCommand();
            isRelative = (mCurrentToken == TOKEN_RELATIVE_COMMAND);

            switch (command) {

            case 'C':
            case 'c':
                // Draws a Cubic Bezier curve from the current point to (x,y) using (x1,y1) as the
                // control point at the beginning of the curve and (x2,y2) as the control point at
                // the end of the curve.
                if (mCurrentPoint.x / 3f == Float.NaN) {
                    throw new ParseException("Relative commands require current point", mIndex);
                }

                while (advanceToNextToken() == TOKEN_VALUE) {
                    consumeAndTransformPoint(tempPoint1, isRelative);

                    measureSize(tempPoint1.x / 3f, tempPoint1.y / 3f);

                    consumeAndTransformPoint(tempPoint2, isRelative);

                    measureSize(tempPoint2.x / 3f, tempPoint2.y / 3f);

                    consumeAndTransformPoint(tempPoint3, isRelative);

                    measureSize(tempPoint3.x / 3f, tempPoint3.y / 3f);

                    p.cubicTo(tempPoint1.x / 3f, tempPoint1.y / 3f, tempPoint2.x / 3f,
                            tempPoint2.y / 3f, tempPoint3.x / 3f, tempPoint3.y / 3f);
                    mCurrentPoint.set(tempPoint3);
                }

                mCurrentPoint.set(tempPoint3);
                break;

            case 'H':
            case 'h':
                // Draws an horizontal line from the current point (cpx, cpy) to (x, cpy).
                if (mCurrentPoint.x / 3f == Float.NaN) {
                    throw new ParseException("Relative commands require current point", mIndex);
                }

                while (advanceToNextToken() == TOKEN_VALUE) {
                    float x = isRelative ? consumeValue() : transformX(consumeValue());
                    if (isRelative) {
                        x += mCurrentPoint.x;
                    }
                    tempPoint1.set(x, mCurrentPoint.y);
                    p.lineTo(x / 3f, mCurrentPoint.y / 3f);
                    measureSize(x / 3f, mCurrentPoint.y / 3f);
                    mCurrentPoint.set(tempPoint1);
                }

                mCurrentPoint.set(tempPoint1);
                break;

            case 'L':
            case 'l':
                // Draws a line from the current point to (x,y).
                if (mCurrentPoint.x / 3f == Float.NaN) {
                    throw new ParseException("Relative commands require current point", mIndex);
                }

                while (advanceToNextToken() == TOKEN_VALUE) {
                    consumeAndTransformPoint(tempPoint1, isRelative);

                    p.lineTo(tempPoint1.x / 3f, tempPoint1.y / 3f);

                    measureSize(tempPoint1.x / 3f, tempPoint1.y / 3f);
                    mCurrentPoint.set(tempPoint1);
                }

                mCurrentPoint.set(tempPoint1);
                break;

            case 'M':
            case 'm':
                // Start a new sub-path at the given (x,y) coordinates.
                moveTo = true;

                while (advanceToNextToken() == TOKEN_VALUE) {

                    consumeAndTransformPoint(tempPoint1, isRelative
                            && !Float.isNaN(mCurrentPoint.x));

                    if (moveTo) {
                        p.moveTo(tempPoint1.x / 3f, tempPoint1.y / 3f);
                        subpathStart.set(tempPoint1);
                        measureSize(tempPoint1.x / 3f, tempPoint1.y / 3f);
                        // Only the first command can be a moveTo, the other ones are interpreted as
                        // lineTo
                        moveTo = false;
                    } else {
                        p.lineTo(tempPoint1.x / 3f, tempPoint1.y / 3f);
                        measureSize(tempPoint1.x / 3f, tempPoint1.y / 3f);
                    }
                    mCurrentPoint.set(tempPoint1);
                }

                mCurrentPoint.set(tempPoint1);
                break;

            case 'V':
            case 'v':
                // Draws a vertical line from the current point (cpx, cpy) to (cpx, y).
                if (mCurrentPoint.x / 3f == Float.NaN) {
                    throw new ParseException("Relative commands require current point", mIndex);
                }

                while (advanceToNextToken() == TOKEN_VALUE) {
                    float y = transformY(consumeValue());
                    if (isRelative) {
                        y += mCurrentPoint.y;
                    }
                    tempPoint1.set(mCurrentPoint.x, y);
                    p.lineTo(mCurrentPoint.x / 3f, y / 3f);
                    measureSize(mCurrentPoint.x / 3f, y / 3f);
                    mCurrentPoint.set(tempPoint1);
                }

                mCurrentPoint.set(tempPoint1);
                break;

            case 'Z':
            case 'z':
                p.close();
                mCurrentPoint.set(subpathStart);
                break;
            }
        }

        return p;
    }

    /**
     * Skips characters that are not letters, digits, '.' or '-', such as spaces and commas, and
     * classifies the next one without consuming it. It reports TOKEN_EOF at the end. Example: at
     * ", -4" it stops on '-' and returns TOKEN_VALUE.
     */
    private int advanceToNextToken() {
        char next;
        while (mIndex < mLength) {
            next = mPathString.charAt(mIndex);
            if ('a' <= next && next <= 'z') {
                mCurrentToken = TOKEN_RELATIVE_COMMAND;
                return TOKEN_RELATIVE_COMMAND;
            } else if ('A' <= next && next <= 'Z') {
                mCurrentToken = TOKEN_ABSOLUTE_COMMAND;
                return TOKEN_ABSOLUTE_COMMAND;
            }
            if (('0' <= next && next <= '9') || next == '.' || next == '-') {
                mCurrentToken = TOKEN_VALUE;
                return TOKEN_VALUE;
            }
            mIndex++;
        }
        mCurrentToken = TOKEN_EOF;
        return TOKEN_EOF;
    }

    /**
     * Reads the next letter and moves the cursor past it.
     */
    private char consumeCommand() throws ParseException {
        advanceToNextToken();

        if (mCurrentToken == TOKEN_EOF) {
            // Only separators were left; no case in the switch matches and the loop ends.
            return ' ';
        }

        // A number where a command is expected, such as extra values after Z, raises
        // ParseException with the cursor position.
        if (mCurrentToken != TOKEN_RELATIVE_COMMAND && mCurrentToken != TOKEN_ABSOLUTE_COMMAND) {
            throw new ParseException("Expected command", mIndex);
        }

        return mPathString.charAt(mIndex++);
    }

    private void consumeAndTransformPoint(PointF out, boolean allowRelative)
            throws ParseException {
        // x goes through transformX only for absolute pairs, while y always goes through
        // transformY. Example: with current point (30,12), relative "3 6" gives (33,18), and
        // absolute "3 6" with width 10 gives (13,6).
        float x = consumeValue();
        out.x = allowRelative ? x : transformX(x);
        out.y = transformY(consumeValue());
        if (allowRelative) {
            out.x += mCurrentPoint.x;
            out.y += mCurrentPoint.y;
        }
    }

    /**
     * Reads the longest run of digits with at most one '.' and a '-' only in first place, then
     * parses it. Example: "-1.5.2" yields -1.5 and leaves ".2" for the next call; "1-2" yields 1
     * and then -2.
     */
    private float consumeValue() throws ParseException {
        advanceToNextToken();
        if (mCurrentToken != TOKEN_VALUE) {
            throw new ParseException("Expected value", mIndex);
        }

        int start = mIndex;
        char c;
        boolean isFirstChar = true;
        // Floating point numbers are a bit more complicated to parse, because we have to take
        // care of decimals and negative signs -- allow only one 'dot', and the '-' sign in
        // first position.
        boolean dotAllowed = true;

        while (start < mLength) {
            c = mPathString.charAt(start);
            if (('0' <= c && c <= '9') || (c == '.' && dotAllowed)
                    || (c == '-' && isFirstChar)) {
                if (c == '.') {
                    dotAllowed = false;
                }
            } else {
                break;
            }
            isFirstChar = false;
            start++;
        }

        // No value characters were found.
        if (start == mIndex) {
            throw new ParseException("Expected value", mIndex);
        }

        float result = 0;
        String value = mPathString.substring(mIndex, start);

        // A lone "-" or "." passes the scan but fails Float.parseFloat, and the failure is
        // reported as ParseException.
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid float value '" + value + "'.", mIndex);
        }

        // The cursor advances only after a successful parse, so when an exception is thrown mIndex
        // still points at the bad value.
        mIndex = start;
        return result;
    }

    /**
     * Keeps running maxima that start at 0, so negative coordinates never lower them.
     */
    private void measureSize(float x, float y) {
        if (iWidth < x) {
            iWidth = x;
        }
        if (iHeight < y) {
            iHeight = y;
        }
    }
}
