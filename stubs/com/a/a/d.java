// Stand-in for an outside popup-menu library that is not available: a PopupWindow under an anchor
// View listing the added items, one clickable row (icon and title) each. Picking a row calls the
// f listener and closes the menu; closing calls the g listener.
// d(context, orientation): rows laid out LinearLayout.VERTICAL (1) or HORIZONTAL (0).
// c(style): the shown popup takes the system's dialog animation (the app asks for style 4).
package com.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class d {
	private final Context context;
	private final int orientation;
	private final List<a> items = new ArrayList<a>();
	private f pickListener;
	private g dismissListener;
	private PopupWindow popup;

	public d(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
	}

	public void a(a item) {
		items.add(item);
	}

	public void a(f listener) {
		pickListener = listener;
	}

	public void a(g listener) {
		dismissListener = listener;
	}

	public void b(View anchor) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(orientation == LinearLayout.HORIZONTAL ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.DKGRAY);
		for (int i = 0; i < items.size(); i++) {
			final a item = items.get(i);
			final int position = i;
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setClickable(true);
			if (item.icon != null) {
				ImageView icon = new ImageView(context);
				icon.setImageDrawable(item.icon);
				row.addView(icon, new LinearLayout.LayoutParams((int) (32 * density),
						(int) (32 * density)));
			}
			TextView title = new TextView(context);
			title.setText(item.title);
			title.setTextColor(Color.WHITE);
			title.setPadding(pad, 0, pad, 0);
			row.addView(title);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pickListener != null) {
						pickListener.a(d.this, position, item.id);
					}
					if (popup != null) {
						popup.dismiss();
					}
				}
			});
			list.addView(row);
		}
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.a();
				}
			}
		});
		popup.showAsDropDown(anchor);
	}

	public void c(int style) {
		if (popup != null) {
			popup.setAnimationStyle(android.R.style.Animation_Dialog);
			popup.update();
		}
	}
}
