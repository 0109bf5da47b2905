/*
 * Lays children out left to right and wraps to a new row when the next child would cross the
 * content width. onMeasure and onLayout walk the children with the same x, y and RowHeight
 * bookkeeping, so the rows decided while measuring match the rows placed during layout. PAD_H and
 * PAD_V are static, so changing them affects every instance.
 */
package MyControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行
 * PAD_H 为同一行子控件的水平间距，PAD_V 为行间距（像素，所有 FlowLayout 共用）
 */
public class FlowLayout extends ViewGroup {

	public static int PAD_H = 2;
	public static int PAD_V = 2;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean NoLimit = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, RowHeight = 0, MaxWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// Children get an unspecified height spec, so each one reports its natural height, and
			// the tallest in a row sets RowHeight.
			measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// The x > 0 test puts a child wider than the row on a row of its own instead of
			// leaving an empty row before it. When the width is unspecified, nothing wraps.
			if (!NoLimit && x > 0 && x + w > width) {
				x = 0;
				y += RowHeight + PAD_V;
				RowHeight = 0;
			}
			// MaxWidth leaves out the trailing PAD_H; for example, children 40 and 30 wide start
			// at x 0 and 42, so MaxWidth is 72.
			MaxWidth = Math.max(MaxWidth, x + w);
			x += w + PAD_H;
			RowHeight = Math.max(RowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(MaxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + RowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, RowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Unlike onMeasure there is no NoLimit case here: wrapping always uses the width
			// actually given to the layout.
			if (x > 0 && x + w > width) {
				x = 0;
				y += RowHeight + PAD_V;
				RowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + PAD_H;
			RowHeight = Math.max(RowHeight, h);
		}
	}
}
