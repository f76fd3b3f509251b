/*
 * A ListView with a pull-down refresh header and an optional tap-to-load footer. Drags at the top
 * of the list grow the header's visible height. Releasing past the header's full layout height
 * sets the refreshing state, pins the header at full height and calls onRefresh; any other release
 * collapses it. Tapping the footer while loading is enabled and idle calls onLoadMore. The caller
 * ends each phase with stopRefresh or stopLoadMore; until then further pulls or taps are ignored.
 */
package com.calrano.doctor.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrano.doctor.R;

/**
 * 支持下拉刷新和加载更多的 ListView。
 * 唯一的头部是下拉刷新头（列表位置 0），下拉超过头部高度后松开即刷新；
 * 开启加载更多后底部显示“查看更多”，点击即加载。
 */
public class XListView extends ListView {

	/**
	 * -1 means no previous y; it is reset on every action other than down and move.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 下拉刷新头部
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The header's full height from its layout: the threshold a release must pass to start a
	 * refresh.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多底部
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部内容高度由布局给出，可见高度从 0 开始随下拉变化
		LinearLayout headerView = new LinearLayout(context);
		// Inflating against headerView without attaching gives the content LinearLayout params
		// that carry the XML height, which the next lines read and then zero.
		mHeaderContent = inflater.inflate(R.layout.xlistview_header,
				headerView, false);
		mHeaderHint = (TextView) mHeaderContent
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContent
				.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		mHeaderContent.getLayoutParams().height = 0;
		headerView.addView(mHeaderContent);
		// A non-selectable header at list position 0, so getFirstVisiblePosition() == 0 means the
		// header row is at the top.
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Both guards stop the footer from being added twice or removed when absent.
		if (enable && !mEnablePullLoad) {
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			addFooterView(mFooterView, null, false);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setVisibleHeaderHeight(0);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(
				R.string.xlistview_header_last_time)
				+ time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getVisibleHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeaderHeight(int height) {
		// Clamped at 0: with 30 px visible and a delta of -50, the header collapses to 0 instead
		// of going negative.
		mHeaderContent.getLayoutParams().height = Math.max(0, height);
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		// Taps are ignored while loading is disabled or a load is already running.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setText(R.string.xlistview_footer_hint_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no preceding down takes its own y as the start, so its delta is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在列表顶部下拉时拉出头部
			if (mEnablePullRefresh && !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
				// Raw pixels are added one to one; with a 150 px header, pulling 200 px from 0
				// makes 200 visible and switches the hint to ready.
				setVisibleHeaderHeight(getVisibleHeaderHeight() + (int) deltaY);
				mHeaderHint
						.setText(getVisibleHeaderHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
								: R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			// Up, cancel and any other action land here; only ACTION_UP past the threshold
			// refreshes, while a cancel collapses the header.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing
					&& getVisibleHeaderHeight() > 0) {
				// 松开时超过头部高度则刷新，否则收回头部
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& getVisibleHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					// The header stays pinned at full height until stopRefresh sets it back to 0.
					setVisibleHeaderHeight(mHeaderHeight);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setVisibleHeaderHeight(0);
				}
			}
			break;
		}
		// The superclass still gets every event, so normal scrolling works alongside the header.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
