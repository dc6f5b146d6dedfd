/*
 * A vertical layout that holds a row of filter tabs and, below it, a strip that sums up the active
 * filter choices. setValue must run first: it inflates one tab per popup view and fills tabViews
 * and viewNoClicks, which every other tab method indexes. A tab tap goes through clk. Index 1
 * opens the custom filter dialog, a new index opens that tab's popup under this view, and the
 * already selected index closes it through onPressBack. If a popup is showing when another tab is
 * chosen, it is dismissed and onDismiss reopens the single shared PopupWindow with the new
 * content. The close and back paths report the stock checkbox state and the pending forceUpdate
 * flag to OnTopClickListener.updateData, then clear the flag.
 */
package com.jalleto.customer.view.expandtab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalleto.customer.data.DataFilter;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.ui.CustomFilterDialog;

import java.util.ArrayList;

/**
 * <ul>
 * <li>Description:</li>
 * <p>
 * 
 * The expandable tabs
 * 
 * 可伸缩的选项布局
 * </p>
 * 
 */

public class ExpandTabView extends LinearLayout implements OnDismissListener {
	/**
	 * Popup content views, indexed like the tabs; startAnimation, showPopup and hideView fetch
	 * from it by selectPosition.
	 */
	private ArrayList<View> mPopupViewArray;
	private Context mContext;

	/**
	 * Index of the tab whose popup is open, or -1 when none is; setUpdateSeleView highlights only
	 * the tab equal to it.
	 */
	private int selectPosition = -1;

	/**
	 * Screen size in pixels, read once in init and used as the popup's width and height when the
	 * PopupWindow is first created.
	 */
	private int displayWidth;

	private int displayHeight;

	/**
	 * One PopupWindow shared by all tabs, created on the first opening; later tabs only swap its
	 * content view.
	 */
	private PopupWindow popupWindow;
	private OnTopClickListener mOnTopClickListener;

	/**
	 * Set when the stock checkbox changes while a popup is showing, so the change is delivered as
	 * isForceUpdate true on the next close instead of at once.
	 */
	private boolean forceUpdate;

	/**
	 * Summary strip, inflated once and added to this view once; filterlinLayout is its inner
	 * container of text entries.
	 */
	private RelativeLayout filterReLayout;

	private LinearLayout filterlinLayout;

	/**
	 * When false, tab 0 never opens a popup: it is either hidden or turned into the stock
	 * checkbox.
	 */
	private boolean hasCatView;
	/**
	 * Changes which selections addFilterResultLayout lists in the summary strip.
	 */
	private boolean isAttention;

	private OnCloseClickListener onCloseClickListener;

	private CustomFilterDialog customFilterDialog;

	/**
	 * Both arrays are null until setValue sizes them, so the tab methods here need setValue to
	 * have run first.
	 */
	View[] tabViews;
	boolean[] viewNoClicks;

	int changeTxtIndex = -1;

	public void setNeedChangeTxtIndex(int i) {
		this.changeTxtIndex = i;
	}

	/**
	 * Acts only on a tab disabled by setNoClick: it reattaches clk and restores the normal text
	 * colour; on an enabled tab it does nothing.
	 */
	public void setCanClick(int i) {
		TextView tv;
		if (viewNoClicks[i]) {
			View view = tabViews[i];
			view.setOnClickListener(clk);
			viewNoClicks[i] = false;
			tv = (TextView) view.findViewById(R.id.txt);
			tv.setTextColor(Color.parseColor("#3e3e3e"));
		}
	}

	public void setIsAttention(boolean isAttention) {
		this.isAttention = isAttention;

	}

	/**
	 * With the listener removed, clk can no longer fire for this tab, and the viewNoClicks mark
	 * keeps setUpdateSeleView from recolouring the grey text.
	 */
	public void setNoClick(int i) {
		View view = tabViews[i];
		view.setOnClickListener(null);
		viewNoClicks[i] = true;
		TextView tv = (TextView) view.findViewById(R.id.txt);
		tv.setTextColor(Color.parseColor("#d3d0d0"));
	}

	public void setTopTitle(int j, String title) {
		View view = tabViews[j];
		((TextView) view.findViewById(R.id.txt)).setText(title);
	}

	/**
	 * setChecked fires the checkbox listener from setValue only when the checked state actually
	 * changes.
	 */
	public void isShowGoods(int j, boolean f) {
		View view = tabViews[j];
		CheckBox showGoodsCb = (CheckBox) view.findViewById(R.id.sp_top_sele_havegoods);
		showGoodsCb.setChecked(f);
	}

	/**
	 * 
	 * @param array
	 *            The pop view
	 * @param valueTxt
	 *            text above the filter
	 * @param hasCatViews
	 *            whether there is a category view
	 * @param customFilterDialog
	 *            dialog shown when the second tab is clicked
	 * @param showStock
	 *            无catview时，第一项是否显示为“仅显示库存”选框
	 */
	public void setValue(ArrayList<View> array, String[] valueTxt, boolean hasCatViews,
			CustomFilterDialog customFilterDialog, boolean showStock) {
		// Returning here leaves tabViews null, so later tab calls would fail.
		if (mContext == null) {
			return;
		}
		this.customFilterDialog = customFilterDialog;
		this.hasCatView = hasCatViews;
		mPopupViewArray = array;

		// valueTxt is read at each index except a hidden tab 0, so it needs as many entries as the
		// popup list.
		tabViews = new View[array.size()];
		viewNoClicks = new boolean[array.size()];

		LinearLayout.LayoutParams lp;
		LinearLayout linearLayout;
		int i;

		// The tabs go into a horizontal inner row that becomes the first child, so the summary
		// strip added later sits below it.
		setOrientation(VERTICAL);
		linearLayout = new LinearLayout(mContext);
		for (i = 0; i < tabViews.length; i++) {
			// Every tab gets weight 1 when there is a category view; otherwise tab 0 gets 0.53 and
			// the others 0.6.
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lp.weight = 1;
			tabViews[i] = View.inflate(mContext, R.layout.sp_top_sele, null);
			// Without a category view, tab 0 gets no click listener, so it never opens a popup.
			if (!hasCatViews) {
				if (i == 0) {
					if (!showStock) {
						tabViews[i].setVisibility(GONE);
					} else {
						lp.weight = (float) 0.53;
						CheckBox showGoodsCb = (CheckBox) tabViews[i].findViewById(R.id.sp_top_sele_havegoods);
						((TextView) tabViews[i].findViewById(R.id.txt)).setVisibility(View.GONE);
						showGoodsCb.setVisibility(View.VISIBLE);
						showGoodsCb.setText(valueTxt[i]);
						// If a popup is showing, the change is only recorded in forceUpdate and
						// reported when the popup closes; otherwise updateData runs at once with
						// force and notify set.
						showGoodsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (popupWindow != null) {
									if (!popupWindow.isShowing()) {
										mOnTopClickListener.updateData(isChecked, true, true, false);
									} else {
										forceUpdate = true;
									}
								} else {
									mOnTopClickListener.updateData(isChecked, true, true, false);
								}
							}

						});
					}
				} else {
					lp.weight = (float) 0.6;
					((TextView) tabViews[i].findViewById(R.id.txt)).setText(valueTxt[i]);
					tabViews[i].setOnClickListener(clk);
				}

			} else {
				((TextView) tabViews[i].findViewById(R.id.txt)).setText(valueTxt[i]);
				tabViews[i].setOnClickListener(clk);
			}
			// clk reads this index back to learn which tab was tapped.
			tabViews[i].setTag(i);
			linearLayout.addView(tabViews[i], lp);
		}

		addView(linearLayout);
	}

	/**
	 * 给筛选过的结果添加布局
	 * 
	 * @param dataFilters
	 *            筛选过的结果类
	 */
	public void addFilterResultLayout(final DataFilter[] dataFilters) {
		// getResultLayout also assigns the field, so the strip is inflated only once per view.
		if (filterReLayout == null) {
			filterReLayout = (RelativeLayout) getResultLayout();
		}

		if (filterlinLayout == null) {
			filterlinLayout = (LinearLayout) filterReLayout.findViewById(R.id.sp_top_filter_result_lin);
		}
		// The entries are rebuilt from scratch on each call; with an empty array they are removed,
		// but the loop body never runs, so the strip's visibility stays as it was.
		filterlinLayout.removeAllViews();// 移除过的所有的view
		for (int i = 0; i < dataFilters.length; i++) {
			final StringBuilder sb;
			int selectNameSzie;

			sb = new StringBuilder();

			// A filter with selections becomes one line of the form name followed by a colon and
			// its selected names joined by commas.
			selectNameSzie = dataFilters[i].selectNameForTypeId.size();

			if (selectNameSzie != 0) {
				// In attention mode an entry appears only when the first selected position is not
				// 0. Otherwise it is hidden only when exactly position 0 is selected. Example: [0]
				// is skipped in both modes, while [0,3] is shown normally and skipped in attention
				// mode.
				if (isAttention) {
					if (dataFilters[i].selectPosition.get(0) != 0) {
						sb.append(dataFilters[i].name + ":");

						for (int j = 0; j < selectNameSzie; j++) {
							if (j == 0) {
								sb.append(dataFilters[i].selectNameForTypeId.get(j));
							} else {
								sb.append("," + dataFilters[i].selectNameForTypeId.get(j));
							}
						}

						TextView content = (TextView) LayoutInflater.from(mContext).inflate(
								R.layout.sp_top_filter_result, null);
						content.setText(sb.toString());
						filterlinLayout.addView(content);
					}
				} else {
					// 只选了第一项（“所有”）时不显示
					if (selectNameSzie != 1 || dataFilters[i].selectPosition.get(0) != 0) {
						sb.append(dataFilters[i].name + ":");
						for (int j = 0; j < selectNameSzie; j++) {
							if (j == 0) {
								sb.append(dataFilters[i].selectNameForTypeId.get(j));
							} else {
								sb.append("," + dataFilters[i].selectNameForTypeId.get(j));
							}
						}

						TextView content = (TextView) LayoutInflater.from(mContext).inflate(
								R.layout.sp_top_filter_result, null);
						content.setText(sb.toString());
						filterlinLayout.addView(content);
					}
				}

			}

			// This runs once per filter, but the identity check keeps the strip from being added
			// twice.
			if (!filterLayoutAlrAdd(filterReLayout)) {
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				addView(filterReLayout, lp);
			}

			// The strip is shown only when at least one entry was added.
			if (filterlinLayout.getChildCount() > 0) {
				filterReLayout.setVisibility(View.VISIBLE);
			} else {
				filterReLayout.setVisibility(View.GONE);
			}

			// The delete button hides the strip, asks for an update with closeFilter true, and
			// then calls onCloseClickListener, which must have been set by then.
			filterReLayout.findViewById(R.id.sp_top_filter_result_delete).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							filterReLayout.setVisibility(GONE);
							mOnTopClickListener.updateData(showStockIsVisible(), true, true, true);
							onCloseClickListener.onCloseClick();

						}
					});
		}
	}

	public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
		this.onCloseClickListener = onCloseClickListener;
	}

	/**
	 * This only hides the strip; its entries remain, and the next addFilterResultLayout recomputes
	 * visibility.
	 */
	public void hideFilterLayout() {
		if (filterReLayout != null) {
			filterReLayout.setVisibility(GONE);
		}
	}

	/**
	 * 获取筛选过的布局view
	 * 
	 * @return
	 */
	private View getResultLayout() {
		filterReLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.sp_top_filter_result_rela_layout, null);
		return filterReLayout;
	}

	/**
	 * 判断布局是否已经添加
	 * 
	 * @param filterReLayout
	 *            筛选结果布局
	 * @return ture 已经添加了，false 没有添加
	 */
	private boolean filterLayoutAlrAdd(final RelativeLayout filterReLayout) {
		// A linear identity scan of the direct children; it returns false when this view has no
		// children.
		boolean exit = false;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) == filterReLayout) {
				exit = true;
				break;
			} else {
				exit = false;
			}
		}

		return exit;
	}

	/**
	 * Restyles each enabled tab from selectPosition. The selected tab gets red text, the close
	 * arrow and a visible img_down; the others get dark text and the open arrow. Without a
	 * category view, tab 0's checkbox text is coloured as well.
	 */
	void setUpdateSeleView() {
		boolean isSele;
		View view;
		TextView tv;

		for (int i = 0; i < tabViews.length; i++) {
			if (!viewNoClicks[i]) {
				view = tabViews[i];
				isSele = (i == selectPosition) ? true : false;
				if (!hasCatView && i == 0) {
					CheckBox showGoodsCb = (CheckBox) view.findViewById(R.id.sp_top_sele_havegoods);
					showGoodsCb.setTextColor(isSele ? Color.parseColor("#ef485a") : Color.parseColor("#3e3e3e"));
				}

				tv = (TextView) view.findViewById(R.id.txt);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSele ? R.drawable.filter_close
						: R.drawable.filter_open, 0);
				tv.setTextColor(isSele ? Color.parseColor("#ef485a") : Color.parseColor("#3e3e3e"));
				view.findViewById(R.id.img_down).setVisibility(isSele ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	public void setOnTopClickListener(OnTopClickListener l) {
		mOnTopClickListener = l;
	}

	/** 第二项弹出筛选对话框，其它项切换对应的popupWindow **/
	OnClickListener clk = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int j;
			j = (Integer) v.getTag();
			if (j == 1) {
				customFilterDialog.show();
			} else if (j != selectPosition) {
				selectPosition = j;
				startAnimation();
				setUpdateSeleView();
			} else {
				onPressBack(false);
			}

		}

	};

	/**
	 * 点击物理返回键的处理
	 * 
	 * @param needFinsh
	 *            是否需要返回上一个页面
	 * @return true:结束该Activity
	 */
	public boolean fragmentOnKeyBack(boolean needFinsh) {
		// There are three cases. If a popup is showing, it is closed and reported, and the method
		// returns false so the caller does not leave; the second report carries isForceUpdate
		// false because onPressBack already cleared the flag. If a popup exists but is hidden, the
		// pending flag is reported with needNotity false. If no popup was ever created, nothing is
		// reported.
		boolean result;

		result = false;
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				onPressBack(false);
				mOnTopClickListener.updateData(getShowStockStatus(), forceUpdate, true, false);
				forceUpdate = false;
			} else {
				mOnTopClickListener.updateData(getShowStockStatus(), forceUpdate, false, false);
				forceUpdate = false;
				if (needFinsh) {
					((Activity) mContext).finish();
				}

				result = true;
			}

		} else {
			if (needFinsh) {
				((Activity) mContext).finish();
			}

			result = true;
		}

		return result;
	}

	/**
	 * Returns false whenever the checkbox is hidden, so in category-view mode it is always false.
	 */
	public boolean getShowStockStatus() {
		CheckBox showGoodsCb;
		boolean showStock;

		showGoodsCb = (CheckBox) tabViews[0].findViewById(R.id.sp_top_sele_havegoods);
		if (showGoodsCb.getVisibility() == View.VISIBLE) {
			showStock = showGoodsCb.isChecked();
		} else {
			showStock = false;
		}
		return showStock;
	}

	/**
	 * If the state changes, the listener set in setValue runs as if the user had tapped the box.
	 */
	public void setShowStockStatus(boolean checked) {
		CheckBox showGoodsCb;
		showGoodsCb = (CheckBox) tabViews[0].findViewById(R.id.sp_top_sele_havegoods);
		showGoodsCb.setChecked(checked);
	}

	/**
	 * True only when setValue ran without a category view and with showStock set.
	 */
	public boolean showStockIsVisible() {
		CheckBox showGoodsCb;
		boolean showStockIsVisible;

		showGoodsCb = (CheckBox) tabViews[0].findViewById(R.id.sp_top_sele_havegoods);
		if (showGoodsCb.getVisibility() == View.VISIBLE) {
			showStockIsVisible = true;
		} else {
			showStockIsVisible = false;
		}
		return showStockIsVisible;
	}

	private void startAnimation() {
		/**
		 * 无catview时，第一项不弹出popupWindow
		 */
		if (hasCatView || selectPosition != 0) {
			// Each popup view must contain a child with id layout, because a tap on it is bound
			// here to close the popup.
			if (mPopupViewArray != null && mPopupViewArray.get(selectPosition) != null) {
				if (popupWindow == null) {
					popupWindow = new PopupWindow(mPopupViewArray.get(selectPosition), displayWidth, displayHeight);

					popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
					popupWindow.setFocusable(false);
					popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sp_top_bg));

				}

				mPopupViewArray.get(selectPosition).findViewById(R.id.layout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onPressBack(false);
					}
				});

				// A direct open when nothing is showing. Otherwise the old content is told to
				// hide, this view is registered as the dismiss listener, and onDismiss opens the
				// new selection after the dismiss finishes.
				if (!popupWindow.isShowing()) {
					showPopup(selectPosition);
				} else {
					final View prevView = popupWindow.getContentView();
					if (prevView instanceof ViewBaseAction) {
						((ViewBaseAction) prevView).hide();
					}
					popupWindow.setOnDismissListener(this);
					popupWindow.dismiss();
				}
			}
		}
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param index
	 *            第几个item项
	 */
	private void showPopup(int index) {
		// 设置ViewBaseAction
		final View tView = mPopupViewArray.get(selectPosition);
		// The content is looked up by selectPosition while the popup uses index; every caller
		// passes selectPosition, so both refer to the same view.
		if (tView instanceof ViewBaseAction) {
			final ViewBaseAction f = (ViewBaseAction) tView;
			f.show();
		}

		if (popupWindow.getContentView() != mPopupViewArray.get(index)) {

			popupWindow.setContentView(mPopupViewArray.get(index));
		}

		// The popup is anchored below this whole view, so it drops beneath the summary strip when
		// that strip is visible.
		popupWindow.showAsDropDown(this, 0, 0);

	}

	/**
	 * 隐藏popupWindow
	 */
	public boolean onPressBack(boolean isForceUpdate) {
		// When a popup is showing, it is dismissed and reported with any pending forceUpdate
		// merged with the argument, and the method returns true. When nothing is showing, only the
		// argument is reported, any pending flag is discarded, and it returns false.
		MainApp.d("test", "onPressBack");
		boolean result;

		result = true;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// This must run before selectPosition is reset, because hideView indexes the popup
			// list with it.
			hideView();
			selectPosition = -1;
			setUpdateSeleView();
			forceUpdate = forceUpdate || isForceUpdate;
			mOnTopClickListener.updateData(getShowStockStatus(), forceUpdate, true, false);
			forceUpdate = false;
		} else {
			forceUpdate = isForceUpdate;
			mOnTopClickListener.updateData(getShowStockStatus(), forceUpdate, true, false);
			forceUpdate = false;
			result = false;
		}

		return result;
	}

	/**
	 * return true:popupWindow是显示过的，false:没有弹出窗口
	 * 
	 * @return
	 */
	public boolean popupWindowIsShow() {
		// Returns false when no popup has been created yet.
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}

		return false;
	}

	private void hideView() {
		// 设置ViewBaseAction
		final View tView = mPopupViewArray.get(selectPosition);
		if (tView instanceof ViewBaseAction) {
			final ViewBaseAction f = (ViewBaseAction) tView;
			f.hide();
		}
	}

	/**
	 * The context is cast to Activity here and in fragmentOnKeyBack, so this view must be created
	 * with an Activity context.
	 */
	private void init(Context context) {
		mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
	}

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * This listener is only registered during a tab switch; it reopens the popup for the new
	 * selection and then unregisters itself, so ordinary dismissals do not reopen anything.
	 */
	@Override
	public void onDismiss() {

		showPopup(selectPosition);
		popupWindow.setOnDismissListener(null);
	}

	/**
	 * <li>当页面数据加载完成或需要重新加载的时候回调</li>
	 * 
	 */
	public interface OnTopClickListener {
		/**
		 * <li>当页面数据加载完成或需要重新加载的时候</li>
		 * 
		 * @param isShowStock是否仅显示库存
		 * @param isForceUpdate是否需要强制刷新数据
		 * @param needNotity是否需要通知CategoryActivity刷新数据
		 * @param closeFilter是否需要关闭分类
		 */
		public void updateData(boolean isShowStock, boolean isForceUpdate, boolean needNotity, boolean closeFilter);
	}

	/**
	 * The delete button on the summary strip calls this without a null check.
	 */
	public interface OnCloseClickListener {
		/**
		 * <li>点击筛选结果的删除按钮时回调</li>
		 */
		public void onCloseClick();
	}

}
