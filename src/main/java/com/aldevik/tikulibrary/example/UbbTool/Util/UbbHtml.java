package com.aldevik.tikulibrary.example.UbbTool.Util;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import com.aldevik.tikulibrary.example.UbbTool.Constant.UbbConstant;
import com.aldevik.tikulibrary.example.UbbTool.Interface.UbbImageGetterInterface;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbDotSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbImageSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbInputSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbUnderlineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbWavelineSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns UBB markup into a Spanned for UbbView (and, through UbbHtml2, for UbbCommonView).
 *
 * The markup's tag spellings are not written down anywhere in this code, so these plain HTML-like tags
 * were chosen to match the span classes and UbbConstant (HTML's own element where HTML has one):
 * <pre>
 *   &lt;p&gt; &lt;div&gt; &lt;br&gt;        paragraph / line break: one '\n'
 *   &lt;b&gt; &lt;strong&gt;              bold (StyleSpan)
 *   &lt;i&gt; &lt;em&gt;                  italic (StyleSpan)
 *   &lt;u&gt;                        underline (UbbUnderlineSpan)
 *   &lt;sup&gt; &lt;sub&gt;               superscript / subscript
 *   &lt;dot&gt;                      emphasis dots under the chars (UbbDotSpan, 着重号)
 *   &lt;wave&gt;                     wavy underline (UbbWavelineSpan)
 *   &lt;img src="" type="latex|eq|table" width="" height=""&gt;
 *                              one U+FEFF carrying a UbbImageSpan (no type: a picture)
 *   &lt;input id="a_1_b" type="text" index="1"&gt;
 *                              a fill-in blank: UbbInputSpan over four ideographic spaces
 * </pre>
 * Other tags are dropped (their text is kept) or handed to the tag handler; &amp;amp; &amp;lt; &amp;gt;
 * &amp;quot; &amp;apos; &amp;nbsp; and numeric entities are decoded.
 */
public class UbbHtml {
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*?)(/?)>");
	private static final Pattern ATTR = Pattern.compile("([a-zA-Z_:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	private static final Pattern ENTITY = Pattern.compile("&(#[xX]?[0-9a-fA-F]+|[a-zA-Z]+);");
	/** What a blank shows as text. */
	static final String BLANK_TEXT = "\u3000\u3000\u3000\u3000";

	/**
	 * The text with the markup stripped (what a user would type for it).
	 */
	public static Spanned fromHtml(String source) {
		return fromHtml(source, null, null);
	}

	/**
	 * For UbbView: images get their local file from the getter (which fetches it when missing),
	 * blanks are underlined.
	 */
	public static Spanned fromHtml(String source, UbbImageGetterInterface imageGetter, Html.TagHandler tagHandler) {
		return parse(source, imageGetter, tagHandler, true);
	}

	static Spanned parse(String source, UbbImageGetterInterface imageGetter, Html.TagHandler tagHandler, boolean underlineBlanks) {
		SpannableStringBuilder out = new SpannableStringBuilder();
		if (source == null) {
			return out;
		}
		ArrayList<Object[]> open = new ArrayList<Object[]>();
		int blankCount = 0;
		Matcher m = TAG.matcher(source);
		int last = 0;
		while (m.find()) {
			out.append(decode(source.substring(last, m.start()).replace("\r", "")));
			last = m.end();
			boolean closing = m.group(1).length() > 0;
			String tag = m.group(2).toLowerCase();
			HashMap<String, String> attrs = attributes(m.group(3));
			if (tag.equals("br")) {
				out.append('\n');
			} else if (tag.equals("p") || tag.equals("div")) {
				if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
					out.append('\n');
				}
			} else if (tag.equals("img")) {
				String src = attrs.get("src");
				if (src == null) {
					continue;
				}
				File file = imageGetter != null ? imageGetter.getLoaclImageFile(src) : null;
				int start = out.length();
				out.append(UbbConstant.Identifier.IMAGE_IDENTIFIER);
				out.setSpan(new UbbImageSpan(src, file, null, number(attrs.get("width")),
						number(attrs.get("height")), imageType(attrs.get("type"))),
						start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (tag.equals("input")) {
				blankCount++;
				int index = attrs.get("index") != null ? (int) number(attrs.get("index")) : blankCount;
				String type = attrs.get("type") != null ? attrs.get("type") : UbbInputSpan.DEFAULT_TYPE;
				int start = out.length();
				out.append(BLANK_TEXT);
				out.setSpan(new UbbInputSpan(attrs.get("id"), type, index), start, out.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (underlineBlanks) {
					out.setSpan(new UbbUnderlineSpan(), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (styleOf(tag) != null) {
				if (!closing) {
					open.add(new Object[]{tag, out.length()});
					continue;
				}
				for (int i = open.size() - 1; i >= 0; i--) {
					if (open.get(i)[0].equals(tag)) {
						int start = (Integer) open.remove(i)[1];
						if (start < out.length()) {
							out.setSpan(styleOf(tag), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						break;
					}
				}
			} else if (tagHandler != null) {
				tagHandler.handleTag(!closing, tag, out, null);
			}
		}
		out.append(decode(source.substring(last).replace("\r", "")));
		while (out.length() > 0 && out.charAt(out.length() - 1) == '\n') {
			out.delete(out.length() - 1, out.length());
		}
		return out;
	}

	private static Object styleOf(String tag) {
		if (tag.equals("b") || tag.equals("strong")) {
			return new StyleSpan(Typeface.BOLD);
		} else if (tag.equals("i") || tag.equals("em")) {
			return new StyleSpan(Typeface.ITALIC);
		} else if (tag.equals("u")) {
			return new UbbUnderlineSpan();
		} else if (tag.equals("sup")) {
			return new SuperscriptSpan();
		} else if (tag.equals("sub")) {
			return new SubscriptSpan();
		} else if (tag.equals("dot")) {
			return new UbbDotSpan();
		} else if (tag.equals("wave")) {
			return new UbbWavelineSpan();
		}
		return null;
	}

	private static int imageType(String type) {
		if (UbbConstant.ImageType.FORMULA_LATEX_TYPE_VALUE.equals(type)) {
			return UbbConstant.ImageType.FORMULA_TYPE_LATEX;
		} else if (UbbConstant.ImageType.FORMULA_EQ_TYPE_VALUE.equals(type)) {
			return UbbConstant.ImageType.FORMULA_TYPE_EQ;
		} else if (UbbConstant.ImageType.FORMULA_TABLE_TYPE_VALUE.equals(type)) {
			return UbbConstant.ImageType.FORMULA_TYPE_TABLE;
		}
		return UbbConstant.ImageType.COMMENT_TYPE;
	}

	private static float number(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Float.parseFloat(value.replace("px", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static HashMap<String, String> attributes(String text) {
		HashMap<String, String> attrs = new HashMap<String, String>();
		Matcher m = ATTR.matcher(text);
		while (m.find()) {
			String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
			attrs.put(m.group(1).toLowerCase(), decode(value));
		}
		return attrs;
	}

	private static String decode(String text) {
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		Matcher m = ENTITY.matcher(text);
		while (m.find()) {
			String name = m.group(1);
			String value;
			if (name.startsWith("#x") || name.startsWith("#X")) {
				value = codePoint(name.substring(2), 16, m.group());
			} else if (name.startsWith("#")) {
				value = codePoint(name.substring(1), 10, m.group());
			} else if (name.equals("amp")) {
				value = "&";
			} else if (name.equals("lt")) {
				value = "<";
			} else if (name.equals("gt")) {
				value = ">";
			} else if (name.equals("quot")) {
				value = "\"";
			} else if (name.equals("apos")) {
				value = "'";
			} else if (name.equals("nbsp")) {
				value = "\u00a0";
			} else {
				value = m.group();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String codePoint(String digits, int radix, String entity) {
		try {
			int cp = Integer.parseInt(digits, radix);
			if (Character.isValidCodePoint(cp)) {
				return new String(Character.toChars(cp));
			}
		} catch (NumberFormatException e) {
			// not a number: keep the entity text as it is
		}
		return entity;
	}
}
