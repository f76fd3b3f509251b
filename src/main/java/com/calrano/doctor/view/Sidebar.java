/*
 * Draws a vertical strip of 27 index letters, A to Z then "#". On touch down or move, it maps the
 * finger's height to a letter and scrolls the attached ListView to that letter's section.
 * setListView must be called, and the list's adapter must implement SectionIndexer, either
 * directly or inside a HeaderViewListAdapter. Otherwise touches are consumed and nothing scrolls.
 */
package com.calrano.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 通讯录右侧的字母索引条，点击字母时列表滚动到该字母的第一个联系人
 */
public class Sidebar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels, so the letters follow the user's font-size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slice of the height; a 540 px view gives 20 px per slice.
		float itemHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline is the slice bottom minus half the spare space; with 20 px slices and
			// 12 px text, letter i sits 4 px above 20*(i+1).
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1)
					- (itemHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
				&& getHeight() > 0) {
			// With height 540, y = 100 gives 100/540*27 = 5, which is "F"; the clamp keeps drags
			// above or below the view inside 0..26.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			scrollToLetter(LETTERS[index]);
		}
		// Every event is consumed so the following moves keep arriving here.
		return true;
	}

	private void scrollToLetter(String letter) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		// The letter's char is passed as the section number; header rows are added because the
		// unwrapped adapter counts only data rows, and -1 means no such section.
		int position = ((SectionIndexer) adapter).getPositionForSection(letter
				.charAt(0));
		if (position != -1) {
			listView.setSelection(position + listView.getHeaderViewsCount());
		}
	}
}
