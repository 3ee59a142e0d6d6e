package cn.hzw.graffiti;

import android.graphics.Bitmap;

/**
 * <p>涂鸦view事件监听</p>
 */
public interface GraffitiListener {

	/**
	 * 初始化完成
	 */
	void onReady();

	/**
	 * 动作错误
	 * 
	 * @param i
	 *            错误键值 <br>
	 *            1: 图片加载失败
	 */
	void onError(int i, String msg);

	/**
	 * 正在编辑文字
	 * 
	 * @param open
	 *            true: 正在编辑的文字
	 * @param text
	 *            文字内容
	 */
	void onEditText(boolean open, String text);

	/**
	 * 保存回调
	 * 
	 * @param bitmap
	 *            图片结果
	 * @param view
	 *            集合视图
	 */
	void onSaved(Bitmap bitmap, Bitmap view);

	/**
	 * 已经选中文字
	 */
	void onSelectedText(boolean selected);

}
