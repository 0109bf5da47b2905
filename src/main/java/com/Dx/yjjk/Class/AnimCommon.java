/*
 * Static pair of pending in and out animation ids; set stores both, and clear resets both to 0.
 */
package com.Dx.yjjk.Class;

/**
 * 记录下一次界面切换要用的动画，MyTab 在 onPause 时应用一次后清除
 */
public class AnimCommon {
	public static int in = 0;
	public static int out = 0;

	public static void set(int _in, int _out) {
		in = _in;
		out = _out;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
