/*
 * Two-column cascading picker: a left list of groups and a right list holding the children of the
 * group picked on the left. initGroupChildren fills groups and the per-group children map from
 * classification data or filter data, then init builds both adapters on the first call and only
 * refreshes them on later calls. childrenItem backs the right adapter and is refilled when a left
 * item is clicked. setSelected records the committed left/right selection, which the left click
 * handler uses to restore the right-side state and the right click handler compares against to
 * tell the listener whether a refresh is needed.
 */
package com.jalleto.customer.view.expandtab;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalleto.customer.data.DataClassify;
import com.jalleto.customer.data.DataFilter;
import com.jalleto.customer.main.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 仿左右两级联动界面
 * 
 * 适用于分类
 * 
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	/** 父级菜单项 */
	private ArrayList<String> groups = new ArrayList<String>();
	/** 子级菜单项 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/** 各父级对应的子级菜单项 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	/** 左侧选中项 在groups中的位置 */
	private int leftPosition = 0;
	/** 已选中的左侧项 在groups中的位置 */
	private int selectLeftPosition = -1;
	/** 已选中的右侧项 在childrenItem中的位置 */
	private int selectRightPosition = -1;

	/**
	 * Committed multi-choice positions on the right; it gets [0] when the right adapter is built,
	 * and it is replaced through setSelected.
	 */
	private List<Integer> selectRightPosArr = new ArrayList<Integer>();

	/** 左侧菜单项 */
	private ListView leftListView;
	/** 右侧菜单项 */
	private ListView rightListView;
	/** 左侧菜单项适配器 */
	private FliterItemAdapter leftViewAdapter;
	/** 右侧菜单项适配器 */
	private FliterItemAdapter rightListViewAdapter;
	private OnSelectListener mOnSelectListener;
	private OnLeftSelectListener mOnLeftSelectListener;

	Context context;

	/**
	 * mainViewLeftNum becomes the layout weight of the left list, which sets its width share
	 * against the right list.
	 */
	public ViewMiddle(Context context, int mainViewLeftNum) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_left, this, true);
		ListView listView = (ListView) findViewById(R.id.listView);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
		lp.weight = mainViewLeftNum;

		leftListView = (ListView) findViewById(R.id.listView);
		rightListView = (ListView) findViewById(R.id.listView2);
	}

	/**
	 * 初始化 groups children
	 * 
	 * @param isUpdate
	 *            true的话，表示传过来的参数是最新的分类（为了全部的更新）
	 */
	public void initGroupChildren(DataClassify[] dcs, boolean isUpdate) {
		// Clearing first stops old group names from staying ahead of the new ones, which would put
		// groups out of step with the children keys.
		if (isUpdate) {
			groups.clear();
			children.clear();
			((LeftItemAdapter) leftViewAdapter).updateDataClassify(dcs);
		}
		for (int i = 0; i < dcs.length; i++) {
			groups.add(dcs[i].catName);
			LinkedList<String> tItem = new LinkedList<String>();
			// A group with null childs gets an empty list, which the left click handler reports
			// straight to mOnLeftSelectListener.
			if (dcs[i].childs != null) {
				for (int j = 0; j < dcs[i].childs.length; j++) {
					tItem.add(dcs[i].childs[j].catName);
				}
			}
			// Key i matches the group's index in groups, so children.get(pos) gives the children
			// of groups.get(pos).
			children.put(i, tItem);
		}
		// 更新后，子栏目 重置
		if (isUpdate) {
			// After an update the view returns to the first group with no committed right choice,
			// so dcs needs at least one entry here, or children.get(0) is null.
			leftPosition = 0;
			selectRightPosition = -1;
			leftViewAdapter.resetSelected(0, null);
			childrenItem.clear();
			childrenItem.addAll(children.get(leftPosition));
		}

		// Passing dcs makes a first-time build use LeftItemAdapter for the left list.
		init(dcs, null);
	}

	/**
	 * Same filling for filter data; each entry's typeName must be non-null because it is read
	 * without a check.
	 */
	public void initGroupChildren(DataFilter[] dfs, boolean isUpdate, ExpandTabView expandTabView) {
		if (isUpdate) {
			groups.clear();
			children.clear();
		}
		for (int i = 0; i < dfs.length; i++) {
			groups.add(dfs[i].name);
			LinkedList<String> tItem = new LinkedList<String>();
			for (int j = 0; j < dfs[i].typeName.length; j++) {
				tItem.add(dfs[i].typeName[j]);
			}
			children.put(i, tItem);
		}
		// 更新后，子栏目 重置
		if (isUpdate) {
			// On update, tab 1 of the given tab view is made clickable again and its title is
			// reset.
			if (expandTabView != null) {
				expandTabView.setCanClick(1);
				expandTabView.setTopTitle(1, "筛选");
			}

			leftPosition = 0;
			if (leftViewAdapter != null) {
				leftViewAdapter.resetSelected(0, null);
			}
			childrenItem.clear();
			childrenItem.addAll(children.get(leftPosition));
		}

		// Passing null dcs makes a first-time build use a plain FliterItemAdapter on the left.
		init(null, expandTabView);
	}

	/**
	 * The adapter type is fixed by whichever initGroupChildren variant runs first, since each
	 * adapter is created only while its field is null.
	 */
	private void init(DataClassify[] dcs, final ExpandTabView tabView) {
		if (leftViewAdapter == null) {
			// 初始化左侧菜单项
			leftViewAdapter = (dcs == null) ? new FliterItemAdapter(context, groups, false, false, false) : new LeftItemAdapter(context, groups, dcs);
			leftListView.setAdapter(leftViewAdapter);
			leftViewAdapter.setOnItemClickListener(new FliterItemAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int pos, List<Integer> mSelectdPosArr, boolean isFilterRightMoreChoose, boolean showFilterDialog) {
					// The left-only callback fires before the right list is refilled.
					if (mOnLeftSelectListener != null) {
						// 没有子级时直接回调左侧选中项
						if (children.get(pos).size() == 0) {
							mOnLeftSelectListener.updateLeftIndexValue(pos);
						}
					}

					if (pos < children.size()) {
						childrenItem.clear();
						childrenItem.addAll(children.get(pos));

						// Returning to the committed group restores its right selection; any other
						// group starts with the right selection reset.
						if (selectLeftPosition == pos) {
							// 回到已选中的左侧项时恢复右侧选中状态
							rightListViewAdapter.resetSelected(selectRightPosition, selectRightPosArr);
						} else {
							rightListViewAdapter.resetSelected();
						}
						rightListViewAdapter.notifyDataSetChanged();

						// leftPosition is set last, so later right clicks report the group whose
						// children are now shown.
						leftPosition = pos;
					}
					// imgArrow is a public field set from outside; the first group shows one
					// pointer drawable and every other group shows the second one.
					if (imgArrow != null)
						imgArrow.setImageResource(pos == 0 ? R.drawable.filter_pointer1 : R.drawable.filter_pointer2);
				}
			});
			// Fills the right list with the current group's children before the right adapter is
			// first built.
			if (leftPosition < children.size()) {
				childrenItem.clear();
				childrenItem.addAll(children.get(leftPosition));
			}

		} else {
			leftViewAdapter.notifyDataSetChanged();
		}

		if (rightListViewAdapter == null) {
			// 初始化右侧菜单项

			List<Integer> selectdPosList = new ArrayList<Integer>();
			// Position 0 is preselected both in the adapter and in the committed list, so a first
			// open shows the first child chosen and the two sets compare equal.
			selectdPosList.add(0);
			selectRightPosArr.add(0);
			rightListViewAdapter = new FliterItemAdapter(context, childrenItem, true, false, false, selectdPosList, true);
			rightListView.setAdapter(rightListViewAdapter);
			rightListViewAdapter.setOnItemClickListener(new FliterItemAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int pos, List<Integer> selectdPosArr, boolean isFilterRightMoreChoose, boolean showFilterDialog) {
					if (mOnSelectListener != null) {
						// In multi-choice mode isLeftChanged is false only when both the set and
						// the group are unchanged: with committed [0,2], a current [2,0] in the
						// same group gives false, while [0] gives true. Single choice always
						// passes false.
						if (isFilterRightMoreChoose) {
							// 右侧多选
							if (selectdPosArr.size() == selectRightPosArr.size() && selectdPosArr.containsAll(selectRightPosArr)) {
								if (leftPosition == selectLeftPosition) {
									// 左侧未变，不需要刷新
									mOnSelectListener.updateIndexValue(leftPosition, pos, selectdPosArr, false, isFilterRightMoreChoose, showFilterDialog);
								} else {
									// 左侧变化，需要刷新
									mOnSelectListener.updateIndexValue(leftPosition, pos, selectdPosArr, true, isFilterRightMoreChoose, showFilterDialog);
								}
							} else {
								// 选中项变化，需要刷新
								mOnSelectListener.updateIndexValue(leftPosition, pos, selectdPosArr, true, isFilterRightMoreChoose, showFilterDialog);
							}
						} else {
							// 右侧单选
							mOnSelectListener.updateIndexValue(leftPosition, pos, selectdPosArr, false, isFilterRightMoreChoose, showFilterDialog);
						}
					}
				}
			});

		} else {
			// On later calls the right adapter's selected position is set to the current left
			// index before it redraws.
			rightListViewAdapter.setSelectedPosition(leftPosition);
			rightListViewAdapter.notifyDataSetChanged();
		}

	}

	public ImageView imgArrow;

	public void hide() {
	}

	public void show() {
	}

	/* 供其他界面调用的接口 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public void setOnLeftSelectListener(OnLeftSelectListener onLeftSelectListener) {
		mOnLeftSelectListener = onLeftSelectListener;
	}

	/** 每个item回调接口 */
	public interface OnSelectListener {
		public void updateIndexValue(int selectLeftPosition, int selectRightPosition, List<Integer> selectRightPosArr, boolean isLeftChanged, boolean isFilterRightMoreChoose, boolean showFilterDialog);
	}

	public interface OnLeftSelectListener {
		public void updateLeftIndexValue(int leftPosition);
	}

	/**
	 * Records the committed selection that the click handlers compare against; a null list keeps
	 * the previous committed right positions, and a from of "middle" moves the left highlight back
	 * to item 0.
	 */
	public void setSelected(int selectLeftPosition, int selectRightPosition, String from, List<Integer> selectRightPosArr2) {
this.selectLeftPosition = selectLeftPosition;
this.selectRightPosition = selectRightPosition;
if (selectRightPosArr2 != null) {
	selectRightPosArr.clear();
	selectRightPosArr.addAll(selectRightPosArr2);
}
if (!TextUtils.isEmpty(from)) {
	if (from.equals("middle") && leftViewAdapter != null) {
		leftViewAdapter.resetSelected(0, null);
		leftViewAdapter.notifyDataSetChanged();
	}
}
	}
}
