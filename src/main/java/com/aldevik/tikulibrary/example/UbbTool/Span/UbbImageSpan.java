package com.aldevik.tikulibrary.example.UbbTool.Span;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import java.io.File;

/**
 * An image in UBB content, covering one U+FEFF char. Width and height 0 mean "use the picture's own size".
 * The drawable is read from the local file when first asked for after the file exists, so a view that is
 * laid out again after the download shows it.
 */
public class UbbImageSpan extends CharacterStyle {
	private String src;
	private File file;
	private Drawable srcDrawable;
	private float imageWidth;
	private float imageHeight;
	private int type;

	public UbbImageSpan(String src, File file, Drawable srcDrawable, float imageWidth, float imageHeight, int type) {
		this.src = src;
		this.file = file;
		this.srcDrawable = srcDrawable;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.type = type;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
	}

	public Drawable getSrcDrawable() {
		if (srcDrawable == null && file != null && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				srcDrawable = new BitmapDrawable(null, bitmap);
			}
		}
		return srcDrawable;
	}

	public String getSrc() {
		return src;
	}

	public File getFile() {
		return file;
	}

	public float getImageWidth() {
		return imageWidth;
	}

	public float getImageHeight() {
		return imageHeight;
	}

	public int getType() {
		return type;
	}
}
