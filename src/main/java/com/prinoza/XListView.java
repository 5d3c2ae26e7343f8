/*
 * A ListView with an inflated header and footer that follow the finger. At the top, a downward
 * drag grows the header's height; at the bottom, an upward drag grows the footer content's bottom
 * padding, each by half the finger's movement. On release, a header taller than its content or a
 * footer padding over 50 starts a refresh or a load and calls the listener; otherwise both
 * collapse. refreshing and loading stay true until the owner calls stopRefresh or stopLoadMore,
 * and while set they stop any new drag at that end.
 */
package com.prinoza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.R;

/**
 * 类名称：XListView
 * 类描述：在顶端下拉超过头部时刷新，在末端上拉时加载更多；头部显示上次刷新时间
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Compared with the footer content's bottom padding, in pixels.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;// 上拉超过此距离即加载

	private IXListViewListener listener;
	/**
	 * header is the parent of headerContent. Its layout height is what changes, while
	 * headerContent keeps its own fixed height.
	 */
	private View header, headerContent, headerArrow, headerProgress;// header：头部露出的部分
	private View footerContent, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	/**
	 * Taken from layout params, so the layout must give the content a fixed height for the
	 * comparison on release to mean anything.
	 */
	private int headerContentHeight;
	private boolean pullRefreshEnable = true;
	private boolean refreshing, loading;
	/**
	 * -1 means no gesture is being tracked; release resets it.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View headerView = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		// Requires headerContent to sit inside a parent view in the header layout.
		header = (View) headerContent.getParent();
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView
				.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		headerContentHeight = headerContent.getLayoutParams().height;
		// Added in the constructor, so before any setAdapter call from the owner.
		addHeaderView(headerView);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer
				.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(footer);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE keeps the content's space, but the flag alone is what stops the header drag in
		// onTouchEvent.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		// Sizes are set directly, so the header closes in one step without animation.
		setHeaderHeight(0);
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		setFooterPull(0);
		footerProgress.setVisibility(View.GONE);
		footerHint.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the first event seen is not a DOWN, lastY is taken from it, so the first delta is 0
		// instead of a jump.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates; the value is positive when the finger moves down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int headerHeight = header.getLayoutParams().height;
			int footerPull = footerContent.getPaddingBottom();
			// Applies only while the first position, the header, is visible and the header is
			// already open or the finger moves down. Returning true consumes the move, so the list
			// does not scroll meanwhile. Example: deltaY 30 adds 15 to the height.
			if (pullRefreshEnable && !refreshing
					&& getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// The cast truncates toward zero, so a 1 px move changes nothing.
				setHeaderHeight(headerHeight + (int) (deltaY / 2));
				boolean ready = header.getLayoutParams().height > headerContentHeight;
				headerHint.setText(ready ? "松开刷新数据" : "下拉刷新");
				return true;
			}
			// getCount includes the header and footer, so the last position is the footer. An
			// upward move makes deltaY negative, and subtracting half of it grows the padding:
			// deltaY -40 adds 20.
			if (!loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				setFooterPull(footerPull - (int) (deltaY / 2));
				boolean ready = footerContent.getPaddingBottom() > PULL_LOAD_MORE_DELTA;
				footerHint.setText(ready ? "松开载入更多" : "查看更多");
				return true;
			}
			break;
		// Every action other than DOWN and MOVE, including UP and CANCEL, is treated as a release.
		default:// 松开
			lastY = -1;
			if (!refreshing) {
				// Without a listener a pulled header only collapses.
				if (header.getLayoutParams().height > headerContentHeight
						&& listener != null) {
					refreshing = true;
					// The header is held at its content's height so the progress bar stays visible
					// until stopRefresh.
					setHeaderHeight(headerContentHeight);
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText("正在刷新...");
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (!loading) {
				if (footerContent.getPaddingBottom() > PULL_LOAD_MORE_DELTA
						&& listener != null) {
					loading = true;
					footerProgress.setVisibility(View.VISIBLE);
					footerHint.setText("正在加载...");
					listener.onLoadMore();
				}
				// Padding resets whether or not a load started; the progress and hint remain until
				// stopLoadMore.
				setFooterPull(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// Negative values become 0, so dragging back past closed leaves the header at 0.
		params.height = Math.max(height, 0);
		header.setLayoutParams(params);
	}

	private void setFooterPull(int pull) {
		footerContent.setPadding(0, 0, 0, Math.max(pull, 0));
	}
}
