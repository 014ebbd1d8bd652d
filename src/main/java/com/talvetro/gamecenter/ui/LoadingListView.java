package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

/**
 * LoadingListView is a subclass of ListView containing specific views to hint
 * the loading progress of the user.<br>
 * A header frame shows one state view at a time: the loading view
 * ("正在加载数据..."), the no-data view ("没有数据") or the net-error view
 * ("无法获取数据"). A footer "更多" item is always added and can show a
 * progress wheel.
 * <p>
 * After the loading process finished there are three results:
 * 1. The data list is not empty, call its setDataListNotEmpty(), which removes
 * the header frame.
 * 2. The received data is none, call its setNoData() and optionally
 * setNoDataDescription(CharSequence).
 * 3. Something went wrong while loading, call its setNetError() and optionally
 * setNetErrorDescription(CharSequence).
 * <p>
 * Adding or removing header and footer views, and setting an item click
 * listener, are not supported; subclasses handle clicks through
 * onItemClicked(int), onHeadClicked() and onFooterClicked().
 */
public abstract class LoadingListView extends ListView {

	/**
	 * called when user taped at one view item
	 * @param index item's index, start with 0
	 */
	public abstract void onItemClicked(int index);

	/**
	 * call when the user clicked the "more..." button
	 */
	public abstract void onFooterClicked();
	
	/**
	 * call when the user taped on the header of the list
	 */
	public abstract void onHeadClicked();
	
	@SuppressWarnings("unused")
	private static final String TAG = "LoadingListView";

	/**
	 * Starts true because the list begins in the loading state. It is updated by setFooterLoading,
	 * setNetError, setNoData and setDataListNotEmpty.
	 */
	private boolean mIsLoading = true;
	private RelativeLayout mFooterView;
	private RelativeLayout mNetErrorItemHeader;
	private RelativeLayout mNoItemHeader;
	private RelativeLayout mLoadingHeader;
	private FrameLayout mHeaderFrame;//创建一个Frame Layout来实现加载视图和数据的切换
	private View mCurrentHeader;//记录当前的状态视图

	private OnItemClickListener mItemClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListAdapter adapter = getAdapter();
			int count = adapter.getCount();
			int itemCount = count;
			if (adapter instanceof WrapperListAdapter) {
				itemCount = ((WrapperListAdapter)adapter).getWrappedAdapter().getCount();
			}
			int headCount = getHeaderViewsCount();
			// Positions count headers, items and the single footer together, because count comes
			// from the wrapping adapter. With the header frame, three items and the footer, count
			// is 5: position 0 is the header, 1 to 3 become indexes 0 to 2, and 4 is the footer.
			// After setDataListNotEmpty there is no header, so 0 to 2 are items and 3 is the
			// footer.
			if (position < headCount) {//headClick
				onHeadClicked();
			}else if (position >= headCount && position < count - 1){
				int itemPosition = position - headCount;
				onItemClicked(itemPosition);
			}else {//footerClicked
				onFooterClicked();
			}
		}};
	

	@Override
	public void setOnItemClickListener(OnItemClickListener listener){
		// Clicks must keep going through mItemClickListener; replacing it would bypass
		// onItemClicked, onHeadClicked and onFooterClicked.
		throw new UnsupportedOperationException("setOnItemClickListener(listener) " +
				"is not supported in LoadingListView");
	}
	
	/**
	 * construct a new LoadingListView object and initialization its content. 
	 * @param context context
	 */
	public LoadingListView(Context context) {
		super(context);
		// The header frame and footer are added here, before any adapter can be set. They go
		// through super because this class's overrides throw. The loading view starts in the
		// frame, matching mIsLoading starting true.
		mHeaderFrame = getHeaderFrame(context);
		super.addHeaderView(mHeaderFrame);
		mFooterView = getFooterView(context);
		super.addFooterView(mFooterView);
		mLoadingHeader = getLoadingHeader(context);
		mNoItemHeader = getNoItemsHeader(context);
		mNetErrorItemHeader = getNetErrorHeader(context);
		addToFrame(mLoadingHeader);
		// super is used because this class's setOnItemClickListener throws. This listener is the
		// only route to the three click callbacks.
		super.setOnItemClickListener(mItemClickListener);
	}
	
	/**
	 * 设置FrameLayout的当前显示视图
	 * @param view 要显示的视图
	 */
	private void addToFrame(View view){
		//先去掉之前的视图（状态视图）
		if (mHeaderFrame.getChildCount() != 0) {
			// The frame holds one state view at a time. mCurrentHeader records which one, and the
			// description setters check it.
			mHeaderFrame.removeAllViews();
		}
		//确保view的宽度与父控件一致
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mHeaderFrame.addView(view, lp);
		mCurrentHeader = view;
	}

	/**
	 * <p>
	 * returns true if the server is still receiving data, otherwise return
	 * false.
	 * 
	 * @return true if the server is still receiving data, otherwise return
	 *         false.
	 */
	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * set the gallery data list not empty, by calling this method, the state
	 * will return back to normal.
	 */
	public void setDataListNotEmpty() {
		// This goes through super because this class's removeHeaderView throws. Nothing re-adds
		// the frame, so a later setNoData() or setNetError() changes only the detached frame.
		super.removeHeaderView(mHeaderFrame);
		mIsLoading = false;
	}

	/**
	 * <p>
	 * shows or hides the progress wheel beside the "更多" text of the footer
	 * and records the loading state.
	 * 
	 * @param isLoading
	 *            - true shows the progress wheel, false hides it
	 */
	public void setFooterLoading(boolean isLoading) {
		mIsLoading = isLoading;
		if (isLoading) {
			// Child 0 is the progress bar because getFooterView adds it before the text; adding
			// the footer's views in another order would toggle the wrong child.
			mFooterView.getChildAt(0).setVisibility(View.VISIBLE);
		} else {
			mFooterView.getChildAt(0).setVisibility(View.GONE);
		}
	}

	/**
	 * add a error reminder view, and set this list into error state. meaning it
	 * is not loading the data but something wrong in loading progress. <br>
	 * the calling of this method can not set the error description, still you
	 * have to call setNetErrorDescription(CharSequence ARG0) or
	 * setNetErrorDescription(int arg0) yourself.
	 */
	public void setNetError() {
		mIsLoading = false;
		addToFrame(mNetErrorItemHeader);
	}

	/**
	 * add a empty reminder view, and set this list into empty state by calling
	 * this method. meaning it is not loading the data but received a empty data
	 * list from server. <br>
	 * the calling of this method can not set the empty description, still you
	 * have to call setNoDataDescription(CharSequence ARG0) or
	 * setNoDataDescription(int arg0) yourself.
	 */
	public void setNoData() {
		mIsLoading = false;
		addToFrame(mNoItemHeader);
	}

	/**
	 * set the description of the error message list to be shown.
	 * 
	 * @param description
	 *            the resource id of the description string.
	 */
	public void setNetErrorDescription(int description) {
		// The text changes only while the net-error view is shown, so call setNetError() first;
		// otherwise this call does nothing.
		if (mCurrentHeader == mNetErrorItemHeader) {
			// Child 0 is the only child, the TextView built in getNetErrorHeader.
			TextView textView = (TextView) mNetErrorItemHeader.getChildAt(0);
			textView.setText(description);
		}
	}

	/**
	 * set the description of the empty message list to be shown.
	 * 
	 * @param description
	 *            the resource id of the description string.
	 */
	public void setNoDataDescription(int description) {
		// The text changes only while the no-data view is shown, so call setNoData() first;
		// otherwise this call does nothing.
		if (mCurrentHeader == mNoItemHeader) {
			// Child 0 is the only child, the TextView built in getNoItemsHeader.
			TextView textView = (TextView) mNoItemHeader.getChildAt(0);
			textView.setText(description);
		}
	}

	/**
	 * set the description of the empty message list to be shown.
	 * 
	 * @param description
	 *            the string of the description.
	 */
	public void setNoDataDescription(CharSequence description) {
		if (mCurrentHeader == mNoItemHeader) {
			TextView textView = (TextView) mNoItemHeader.getChildAt(0);
			textView.setText(description);
		}
	}

	/**
	 * set the description of the error message list to be shown.
	 * 
	 * @param description
	 *            the string of the error description.
	 */
	public void setNetErrorDescription(CharSequence description) {
		if (mCurrentHeader == mNetErrorItemHeader) {
			TextView textView = (TextView) mNetErrorItemHeader.getChildAt(0);
			textView.setText(description);
		}
	}

	private RelativeLayout getFooterView(Context context) {
		float density = Configuration.getDensity(context);
		// FooterView的样式
		RelativeLayout footerView = new RelativeLayout(context);
		footerView.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
				R.drawable.dgc_profile_tablist_moreinfor_selector));
		footerView.setGravity(Gravity.CENTER_HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(context);
		// 309 ties the text's RIGHT_OF rule to this bar. The id only has to be unique among this
		// layout's children, so the loading header reuses it.
		progressBar.setId(309);
		// Hidden until setFooterLoading(true) is called.
		progressBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(
				(int) (30 * density), (int) (30 * density));
		progressParam.addRule(RelativeLayout.CENTER_VERTICAL);
		footerView.addView(progressBar, progressParam);

		TextView moreTextView = new TextView(context);
		moreTextView.setText("更多");
		moreTextView.setTextSize(16);
		moreTextView.setTextColor(0xff404040);
		RelativeLayout.LayoutParams moreParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moreParam.leftMargin = (int) (5 * density);
		moreParam.addRule(RelativeLayout.CENTER_VERTICAL);
		moreParam.addRule(RelativeLayout.RIGHT_OF, 309);
		footerView.addView(moreTextView, moreParam);
		return footerView;
	}

	private RelativeLayout getLoadingHeader(Context context) {
		float density = Configuration.getDensity(context);
		// 初始的加载View的样式
		RelativeLayout loadingView = new RelativeLayout(context);
		loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setId(309);
		RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(
				(int) (30 * density), (int) (30 * density));
		progressParam.addRule(RelativeLayout.CENTER_VERTICAL);
		loadingView.addView(progressBar, progressParam);

		TextView loadingTextView = new TextView(context);
		loadingTextView.setText("正在加载数据...");
		loadingTextView.setTextSize(16);
		loadingTextView.setTextColor(0xff000000);
		RelativeLayout.LayoutParams moreParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moreParam.leftMargin = (int) (5 * density);
		moreParam.addRule(RelativeLayout.CENTER_VERTICAL);
		moreParam.addRule(RelativeLayout.RIGHT_OF, 309);
		loadingView.addView(loadingTextView, moreParam);
		return loadingView;
	}

	private FrameLayout getHeaderFrame(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
				R.drawable.dgc_list_item_bg_selector));
		return frameLayout;
	}
	
	private RelativeLayout getNoItemsHeader(Context context) {
		//没有数据的状态视图
		RelativeLayout noItemsView = new RelativeLayout(context);
		TextView errorTextView = new TextView(context);
		errorTextView.setText("没有数据");
		errorTextView.setTextSize(16);
		errorTextView.setTextColor(0xff000000);
		RelativeLayout.LayoutParams errorParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		errorParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		noItemsView.addView(errorTextView, errorParam);
		return noItemsView;
	}
	
	private RelativeLayout getNetErrorHeader(Context context) {
		//网络错误的提示视图
		RelativeLayout netErrorView = new RelativeLayout(context);
		TextView errorTextView = new TextView(context);
		errorTextView.setText("无法获取数据");
		errorTextView.setTextSize(16);
		errorTextView.setTextColor(0xff000000);
		RelativeLayout.LayoutParams errorParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		errorParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		netErrorView.addView(errorTextView, errorParam);
		return netErrorView;
	}

	/**
	 * This method is not supported in LoadingListView
	 */
	@Override
	public void addFooterView(View v) {
		throw new UnsupportedOperationException(
				"addFooterView(v) is not supported in LoadingListView");
	}

	/**
	 * This method is not supported in LoadingListView
	 */
	@Override
	public void addHeaderView(View v) {
		throw new UnsupportedOperationException(
				"addHeaderView(v) is not supported in LoadingListView");
	}

	/**
	 * This method is not supported in LoadingListView
	 */
	@Override
	public boolean removeFooterView(View v) {
		throw new UnsupportedOperationException(
				"removeFooterView(v) is not supported in LoadingListView");
	}

	/**
	 * This method is not supported in LoadingListView
	 */
	@Override
	public boolean removeHeaderView(View v) {
		throw new UnsupportedOperationException(
				"removeHeaderView(v) is not supported in LoadingListView");
	}
}
