/*
 * A list adapter for filter options that runs either as single choice, tracked in selectedPos, or
 * as multi-choice, tracked in selectdPosArr. getView binds the text and stores the position as the
 * row tag, and updateView styles the row from the current selection. One shared click listener
 * updates the selection, refreshes the list and forwards the result to OnItemClickListener. In
 * multi-choice mode, position 0 cannot be added alongside other positions: tapping it clears them,
 * and tapping another position drops it. Subclasses swap layoutId and override updateView.
 */
package com.jalleto.customer.view.expandtab;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleto.customer.main.R;

import java.util.ArrayList;
import java.util.List;

public class FliterItemAdapter extends BaseAdapter {

	private List<String> mListData;
	private Context mContext;
	/** 判断右侧菜单是否是多选还是单选 **/
	private boolean isFilterRightMoreChoose;
	/**
	 * The last tapped row, or -1 after resetSelected; it starts at 0, so in single-choice mode row
	 * 0 is highlighted before any tap.
	 */
	protected int selectedPos;
	/**
	 * The seven-argument constructor replaces this with the caller's list, so later taps change
	 * that same list.
	 */
	protected List<Integer> selectdPosArr = new ArrayList<Integer>();
	/** 多选的listview的分隔线 **/
	boolean isShowLine;
	/** 是否隐藏最后的分界线 **/
	boolean hideEndLine;
	/** 是否弹出过滤界面 **/
	boolean showFilterDialog;

	public void resetSelected() {
		selectedPos = -1;
		selectdPosArr.clear();

	}

	/**
	 * Merges rather than replaces: [2] with [2,3] becomes [2,2,3], while [2,3] with [3] stays
	 * unchanged.
	 */
	public void resetSelected(int pos, List<Integer> selectPosArr) {
		selectedPos = pos;
		if (selectPosArr != null && (!selectdPosArr.containsAll(selectPosArr))) {
			selectdPosArr.addAll(selectPosArr);
		}
	}

	public FliterItemAdapter(Context context, List<String> listData) {
		mContext = context;
		mListData = listData;
	}

	public FliterItemAdapter(Context context, List<String> listData, boolean isShowLine, boolean hideEndLine,
			boolean isFilterRightMoreChoose) {
		mContext = context;
		mListData = listData;
		this.isFilterRightMoreChoose = isFilterRightMoreChoose;
		this.isShowLine = isShowLine;
		this.hideEndLine = hideEndLine;

	}

	public FliterItemAdapter(Context context, List<String> listData, boolean isShowLine, boolean hideEndLine,
			boolean isFilterRightMoreChoose, List<Integer> selectedPos, boolean needShowFilter) {
		mContext = context;
		mListData = listData;
		this.isFilterRightMoreChoose = isFilterRightMoreChoose;
		this.isShowLine = isShowLine;
		this.hideEndLine = hideEndLine;
		this.showFilterDialog = needShowFilter;
		this.selectdPosArr = selectedPos;

	}

	/**
	 * Positions at or beyond the list size are ignored without a refresh.
	 */
	public void setSelectedPosition(int pos) {
		if (mListData != null && pos < mListData.size()) {
			selectedPos = pos;
			notifyDataSetChanged();
		}
	}

	/**
	 * Subclasses set this before any row is bound; the layout must contain txt, line_sele and
	 * img_sele for this class's updateView.
	 */
	protected int layoutId = R.layout.choose_item;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// The click listener is attached only when a row is inflated; recycled rows keep it, and
		// the tag reset on each bind gives it the current position.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
			view.setOnClickListener(onClickListener);

		} else
			view = convertView;

		view.setTag(position);
		String mString = "";
		// Positions past the data, or a null list, show empty text.
		if (mListData != null && position < mListData.size()) {
			mString = mListData.get(position);
		}
		TextView txt = (TextView) view.findViewById(R.id.txt);

		txt.setText(mString);
		updateView(view, position);

		return view;

	}

	/**
	 * 根据是否已选中和是否为多行菜单来更新UI
	 * 
	 * @param view
	 *            视图
	 * @param position
	 *            索引
	 */
	void updateView(View view, int position) {
		TextView txt;
		View line;
		ImageView imv;
		txt = (TextView) view.findViewById(R.id.txt);
		line = view.findViewById(R.id.line_sele);
		imv = (ImageView) view.findViewById(R.id.img_sele);
		// The check image is reset first because recycled rows may still show an earlier
		// selection.
		imv.setVisibility(View.INVISIBLE);
		if (!isShowLine) {
			line.setVisibility(View.INVISIBLE);
		}

		// Without the line, a selection shows as a white versus grey background; with the line, it
		// shows as red text, a red line and the check image.
		if (isFilterRightMoreChoose) {
			int selectSize;

			selectSize = selectdPosArr.size();
			if (selectSize > 0) {
				// Each pass repeats the same contains check, so the result depends only on whether
				// the position is in the list.
				for (int j = 0; j < selectSize; j++) {
					if (selectdPosArr.contains(position)) {
						if (!isShowLine) {
							view.setBackgroundColor(Color.parseColor("#ffffff"));
						} else {
							imv.setVisibility(View.VISIBLE);
							txt.setTextColor(Color.parseColor("#ef485a"));
							line.setBackgroundColor(Color.parseColor("#ef485a"));
						}
					} else {
						if (!isShowLine) {
							view.setBackgroundColor(Color.parseColor("#f5f5f5"));
						} else {
							txt.setTextColor(Color.parseColor("#3e3e3e"));
							line.setBackgroundColor(Color.parseColor("#b8b8b8"));
						}
					}

				}
			} else {
				if (!isShowLine) {
					view.setBackgroundColor(Color.parseColor("#f5f5f5"));
				} else {
					txt.setTextColor(Color.parseColor("#3e3e3e"));
					line.setBackgroundColor(Color.parseColor("#b8b8b8"));
				}

			}

		} else {

			if (position == selectedPos) {

				if (!isShowLine) {
					view.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					imv.setVisibility(View.VISIBLE);
					txt.setTextColor(Color.parseColor("#ef485a"));
					line.setBackgroundColor(Color.parseColor("#ef485a"));
				}
			} else {
				if (!isShowLine) {
					view.setBackgroundColor(Color.parseColor("#f5f5f5"));
				} else {
					txt.setTextColor(Color.parseColor("#3e3e3e"));
					line.setBackgroundColor(Color.parseColor("#b8b8b8"));
				}
			}
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			selectedPos = (Integer) v.getTag();
			// For example, [0] then tap 2 gives [2], tap 5 gives [2,5], tap 2 gives [5], and tap 5
			// gives [0]. Removing the last item first adds 0, so the list never becomes empty. A
			// selected 0 is removed only when other positions are selected too.
			if (isFilterRightMoreChoose) {
				if (selectdPosArr.contains(selectedPos)) {
					if (selectedPos != 0) {
						if (selectdPosArr.size() == 1) {
							selectdPosArr.add(0);
						}
						// This removes by index, found with indexOf, while the removal below
						// passes an Integer so it removes by value.
						selectdPosArr.remove(selectdPosArr.indexOf(selectedPos));
					} else {
						if (selectdPosArr.size() != 1) {
							selectdPosArr.remove(selectdPosArr.indexOf(selectedPos));
						}
					}

				} else {
					if (selectedPos == 0) {
						selectdPosArr.clear();
					} else {
						if (selectdPosArr.contains(0)) {
							selectdPosArr.remove((Integer) 0);
						}
					}
					selectdPosArr.add(selectedPos);

				}

				notifyDataSetChanged();
			} else {
				setSelectedPosition(selectedPos);
			}

			if (mOnItemClickListener != null) {
				// The listener receives the live selection list, so any change it makes affects
				// this adapter.
				mOnItemClickListener.onItemClick(v, selectedPos, selectdPosArr, isFilterRightMoreChoose, showFilterDialog);
			}

		}
	};

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	private OnItemClickListener mOnItemClickListener;

	public static interface OnItemClickListener {
		public void onItemClick(View v, int position, List<Integer> selectedPos, boolean isFilterRightMoreChoose,
				boolean openFilter);
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {

		return mListData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// The position itself serves as the row id.
		return arg0;
	}

}
