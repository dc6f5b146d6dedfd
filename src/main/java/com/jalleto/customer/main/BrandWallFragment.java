/*
 * Lists all brands alphabetically, with sticky letter headers and a side letter bar. The view is
 * inflated once and cached in the view field. That first inflation wires the listeners and fetches
 * the allBrand endpoint. Each brand record becomes a SortModel, gets a first-letter key from its
 * pinyin, and is sorted by PinyinComparator. The sorted list goes to a StickyLvAdapter, which also
 * supplies the side bar entries. Tapping a row opens SpecialGoodsActivity in brand mode for that
 * brand's id and name.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalleto.customer.bean.AllBrandResponce;
import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.sortview.CharacterParser;
import com.jalleto.customer.sortview.PinyinComparator;
import com.jalleto.customer.sortview.SideBar;
import com.jalleto.customer.sortview.SideBarEntity;
import com.jalleto.customer.sortview.SortModel;
import com.jalleto.customer.stickylistview.StickyListHeadersListView;
import com.jalleto.customer.stickylistview.StickyLvAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("DefaultLocale")
public class BrandWallFragment extends ContentFragment implements StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener, View.OnTouchListener {

	private CharacterParser characterParser;
	/**
	 * Holds the sorted brand list and is null until the first successful load, so filterData needs
	 * a load to have finished first.
	 */
	private List<SortModel> SourceDateList;

	private SideBar sideBar;
	private TextView dialog;
	private StickyListHeadersListView sortListView;
	private PinyinComparator pinyinComparator;
	private StickyLvAdapter stickyLvAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both helpers are created here because onCreate runs before onCreateView starts the load
		// that uses them.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the cached view keeps the loaded list when the fragment's view is recreated. The
		// view must first leave its old parent, because a view can have only one parent and
		// returning it still attached would throw.
		if (null != view) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.brand_view, container, false);
			initView(view);
			initListener();
			// Needs initView to have set both sideBar and dialog.
			sideBar.setTextView(dialog);
			loadBrandData();
		}

		return view;
	}

	private void initView(View view) {

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sortListView = (StickyListHeadersListView) view.findViewById(R.id.country_lvcountry);
	}

	private void initListener() {
		sortListView.setOnHeaderClickListener(this);
		sortListView.setOnStickyHeaderChangedListener(this);
		sortListView.setOnStickyHeaderOffsetChangedListener(this);
		sortListView.setDrawingListUnderStickyHeader(true);
		sortListView.setAreHeadersSticky(true);
		sortListView.setOnTouchListener(this);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The side bar's string is parsed as a decimal list position and the list jumps
				// there, so every value it reports must be a number.
				sortListView.setSelection(Integer.parseInt(s));
			}

		});

		sortListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getActivity(), SpecialGoodsActivity.class);
				it.putExtra("fromType", "品牌墙");
				it.putExtra("SpecialGoodsActivity_isBrand", true);
				// Both extras come from the adapter item at the tapped position, the same
				// SortModel that filledData built.
				it.putExtra("SpecialGoodsActivity_gsId", ((SortModel) stickyLvAdapter.getItem(position)).getId());
				it.putExtra("SpecialGoodsActivity_title", ((SortModel) stickyLvAdapter.getItem(position)).getName());
				getActivity().startActivity(it);
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private List<SortModel> filledData(List<SortModel> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setId(date.get(i).getId());
			sortModel.setName(date.get(i).getName());
			sortModel.setBrandIcon(date.get(i).getBrandIcon());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Keeps brands whose name contains filterStr or whose pinyin starts with it, then sorts them.
	 * With an empty filter both names point at SourceDateList, so that list itself is sorted in
	 * place.
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
	}

	private List<SortModel> bList;
	View layoutLoading;

	private void loadBrandData() {
		// The loading view is looked up on every call, retries included, and handed to the
		// response handler.
		layoutLoading = view.findViewById(R.id.loading);
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Goods&a=allBrand");
		String url = sb.toString();

		JsonRequest.get(getActivity(), url, new FastJsonHttpResponseHandler<AllBrandResponce>(getActivity(), AllBrandResponce.class,
				layoutLoading) {
			@Override
			public void onFailureClick() {
				// A retry runs the whole request again with the same URL.
				loadBrandData();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, AllBrandResponce t) {
				// A null or unsuccessful response leaves the list and adapter untouched.
				if (t == null || !t.success()) {
					return;
				}
				bList = new ArrayList<SortModel>();
				for (int i = 0; i < t.getData().size(); i++) {
					AllBrandResponce.AllBrandData data = (AllBrandResponce.AllBrandData) t.getData().get(i);
					SortModel sm = new SortModel();
					sm.setId(data.getBrandId());
					sm.setName(data.getBrandName());
					sm.setBrandIcon(data.getBrandIcon());
					bList.add(sm);
				}
				SourceDateList = filledData(bList);

				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				// Building the adapter needs a Context, so a fragment that detached while the
				// request was in flight stops here, after sorting.
				if (getActivity() == null) {
					return;
				}
				stickyLvAdapter = new StickyLvAdapter(getActivity(), SourceDateList);
				sortListView.setAdapter(stickyLvAdapter);
				List<SideBarEntity> list = stickyLvAdapter.getSideBarList();
				// The side bar entries come from the new adapter, so they are replaced on every
				// successful load.
				sideBar.updadeData(list);
				sideBar.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the list's own scrolling and item clicks.
		return false;
	}

	/**
	 * The sticky-header callbacks are registered in initListener but take no action.
	 */
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
	}
}
