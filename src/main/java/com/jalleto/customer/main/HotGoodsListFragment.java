/*
 * Shows one paged list of goods loaded from a URL prefix plus the current page number. loadBigPage
 * and loadMorePage both send their responses to handlerLoader. It finishes the pull-to-refresh or
 * scroll-end state, fills the goods list, and rolls nowpage back to lastnowpage when a page brings
 * no data. hasShow records whether the first load has already started.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalleto.customer.adapter.GoodAdapter;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.main.frame.ImageLoaderFragment2;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.JSONObjectHandler;

import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class HotGoodsListFragment extends ImageLoaderFragment2 {
	private ArrayList<DataGoods> goods = new ArrayList<DataGoods>();
	private String url;

	public HotGoodsListFragment() {
	}

	public HotGoodsListFragment(String url) {
		this.url = url;
	}

	public HotGoodsListFragment(String url, boolean isshowbigpage) {
		this.url = url;
		// Passing true makes onCreateView start the first load right away.
		hasShow = isshowbigpage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view and its adapter are kept across onCreateView calls, so the list is not
		// reloaded when the view is recreated.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
		} else {
			view = inflater.inflate(R.layout.hot_gs_list_view, container, false);
			imagerLoaderAdapter = new GoodAdapter(mActivity, goods);
			init();
			if (hasShow) {
				loadBigPage();
			}
		}
		return view;
	}

	@Override
	public void loadBigPage() {
		APIManager.data(url + nowpage, getActivity(), new JSONObjectHandler() {

			@Override
			public void doing() throws Exception {
				handlerLoader(this);
			}

			@Override
			public void after() throws Exception {
				super.after();
				// After each load, the current size of the app-wide order list is pushed to the
				// list.
				onOrderListSizeChange(MainApp.getAppInstance().getOrderList().size());
			}
		}, layoutLoading);
		// hasShow is set as soon as the request is sent, so the tab listener will not start a
		// second load.
		hasShow = true;
	}

	@Override
	public void loadMorePage() {
		APIManager.data(url + nowpage, getActivity(), new JSONObjectHandler() {

			@Override
			public void doing() throws Exception {
				handlerLoader(this);
				loading = false;
			}

			@Override
			public void fail() {
				handlerNetError();
				// On failure, the page number is restored and loading is cleared, so the next
				// scroll can retry the same page.
				nowpage = lastnowpage;
				loading = false;
			}
		});
		hasShow = true;
	}

	private void handlerLoader(JSONObjectHandler jsonObjectHandler) throws Exception {
		// headOrFoot records what started the load: 1 is a header pull-refresh, 2 is a footer
		// scroll load. It is reset to 0 so the next response does not finish a stale refresh.
		if (headOrFoot == 1) {
			mPullToRefreshView.onHeaderRefreshComplete();
			MainApp.getAppInstance().setIsSelect(4);
		} else if (headOrFoot == 2) {
			scrollEndLoad();
		}
		headOrFoot = 0;
		if (jsonObjectHandler.getData() != null) {
			try {
				totalNum = jsonObjectHandler.getData().getInt("totals");
				if (totalNum == 0) {
					view.findViewById(R.id.text_no).setVisibility(View.VISIBLE);
					// With zero totals, the empty-state text is shown, after() is called directly,
					// and parsing is skipped.
					jsonObjectHandler.after();
					return;
				}
				view.findViewById(R.id.text_no).setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DataGoods[] list = ParseJsonData.parseDataGoods(jsonObjectHandler.getData());
			if (list != null && list.length > 0) {
				// Page 1 clears the adapter first, so a refresh replaces the list rather than
				// appending to it.
				if (nowpage == 1) {
					imagerLoaderAdapter.clear();
				}
				for (DataGoods dsg : list) {
					goods.add(dsg);
				}
				imagerLoaderAdapter.notifyDataSetChanged();
			} else {
				// If, say, page 3 comes back empty, nowpage returns to lastnowpage, and the next
				// load requests that page again.
				nowpage = lastnowpage;
				return;
			}
		} else {
			nowpage = lastnowpage;
		}
	}
}
