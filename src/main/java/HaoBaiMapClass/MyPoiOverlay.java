/*
 * Supplies the popup view that PoiOverlay shows for a PoiItem, built in code as a vertical
 * LinearLayout on the overlay's popup background. getPopupView adds the title, the type
 * description, the snippet and, when present, the telephone number as TextViews through AddLine.
 * AddLine skips null or empty text, so missing fields leave no blank rows.
 */
package HaoBaiMapClass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.PoiOverlay;

import java.util.List;

/**
 * The POI layer of HBMapActivity: the marker at each PoiItem (drawn by PoiOverlay) and, for the
 * chosen item, a popup with its name, type, address and telephone.
 */
public class MyPoiOverlay extends PoiOverlay {
	private Context context;

	public MyPoiOverlay(Context _Context, Drawable marker, List<PoiItem> poiItems) {
		super(marker, poiItems);
		this.context = _Context;
	}

	@Override
	protected View getPopupView(PoiItem item) {
		LinearLayout popup = new LinearLayout(context);
		popup.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes raw pixels, not dp.
		popup.setPadding(14, 10, 14, 10);
		popup.setBackgroundDrawable(getPopupBackground());
		AddLine(popup, item.getTitle(), 16, Color.BLACK);
		AddLine(popup, item.getTypeDes(), 13, Color.DKGRAY);
		AddLine(popup, item.getSnippet(), 13, Color.DKGRAY);
		// The telephone line carries a label prefix, so it needs its own emptiness check;
		// otherwise AddLine would see a non-empty string that holds only the label.
		if (item.getTel() != null && !item.getTel().equals(""))
			AddLine(popup, "电话：" + item.getTel(), 13, Color.DKGRAY);
		return popup;
	}

	// Empty lines are left out.
	private void AddLine(LinearLayout popup, String text, int sizeSp, int color) {
		if (text == null || text.equals(""))
			return;
		TextView line = new TextView(context);
		line.setText(text);
		// setTextSize with a single argument reads the value as sp.
		line.setTextSize(sizeSp);
		line.setTextColor(color);
		popup.addView(line);
	}
}
