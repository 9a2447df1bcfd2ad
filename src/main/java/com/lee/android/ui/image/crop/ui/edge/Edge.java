/*
 * Keeps one mutable coordinate per crop-window side. Enum constants are single instances, so all
 * code in the process shares these four values.
 */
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
}
