package com.lee.android.ui.image.crop.ui.edge;

/**
 * 裁剪框的四条边，坐标是裁剪容器中的像素位置（左右是x，上下是y）。
 */
public enum Edge {

	LEFT,
	TOP,
	RIGHT,
	BOTTOM;

	private float mCoordinate;

	public void setCoordinate(float coordinate) {
		mCoordinate = coordinate;
	}

	public void offset(float distance) {
		mCoordinate += distance;
	}

	public float getCoordinate() {
		return mCoordinate;
	}

	/**
	 * 裁剪框的宽度
	 */
	public static float getWidth() {
		return RIGHT.getCoordinate() - LEFT.getCoordinate();
	}

	/**
	 * 裁剪框的高度
	 */
	public static float getHeight() {
		return BOTTOM.getCoordinate() - TOP.getCoordinate();
	}
}
