/*
 * Holds a gesture's vertical offset in a nested public field.
 */
package com.solviro.reader.util;

/**
 * 手势的方向与位移
 */
public class GestureDirection {

	public static class GestureInfo {
		/** 纵向位移，向下为正 */
		public float offsetY;
	}
}
