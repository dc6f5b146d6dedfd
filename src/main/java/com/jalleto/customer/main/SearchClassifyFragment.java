/*
 * Shows a two-pane category browser: top-level categories on the left and the children of the
 * selected one on the right. The data is fetched once from the server, parsed into a DataClassify
 * array and kept in classifys. The inflated view is also kept in a field. When the fragment is
 * shown again, the old view is reused and no second request is made. A left click selects a
 * category and pushes its childs into the right adapter. A right click opens SpecialGoodsActivity
 * for that category's id and name.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.adapter.CassifyRightAdapter;
import com.jalleto.customer.adapter.ClassifyLeftAdapter;
import com.jalleto.customer.data.DataClassify;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.net.JsonObjectHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchClassifyFragment extends BaseFragment {
	private LinearLayout classifyListLin; // 分类列表布局
	private ClassifyLeftAdapter leftAdapter; // 一级分类adapter
	private CassifyRightAdapter classifyRightAdapter; // 二三级分类adapter

	/** 二三级分类 */
	private ListView classifyRighttLv;
	/** 一级分类 */
	private ListView classifyLeftLv;
	private ArrayList<String> typeName = new ArrayList<String>(); // 分类名称
	private View view;
	private DataClassify[] classifys;
	private View layoutLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned to be added again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_classfily, container, false);
		}
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initListener();
		// classifys survives while the instance is reused, so a second display keeps the loaded
		// data instead of fetching it again.
		if (classifys == null) {
			loadClassifyData();
		}
	}

	private void initView() {
		classifyLeftLv = (ListView) view.findViewById(R.id.classify_filter_classify_lv);
		classifyRighttLv = (ListView) view.findViewById(R.id.classify_filter_classify_result_lv);
	}

	private void initListener() {
		classifyLeftLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				leftAdapter.updataSelectPosition(position);
				// The same position indexes classifys because the left adapter was built from that
				// array in showData.
				classifyRightAdapter.updateData(classifys[position].childs, position);
			}
		});
		classifyRighttLv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				classifyRightAdapter.updateSelectPositon(position);

				// Right-list items are DataClassify entries; their display name becomes the next
				// screen's title.
				String title = ((DataClassify) classifyRightAdapter.getItem(position)).catPressName;
				String catId = ((DataClassify) classifyRightAdapter.getItem(position)).catId;
				Intent it = new Intent(getActivity(), SpecialGoodsActivity.class);
				it.putExtra("fromType", "classify");
				it.putExtra("SpecialGoodsActivity_isBrand", false);
				it.putExtra("SpecialGoodsActivity_title", title);
				it.putExtra("SpecialGoodsActivityCatId", catId);
				getActivity().startActivity(it);
			}
		});
	}

	/**
	 * 显示分类数据
	 * 
	 * @param dcs
	 */
	@SuppressLint("NewApi")
	private void showData(DataClassify[] dcs) {
		// Appends each top-level name in array order to typeName.
		for (int i = 0; i < dcs.length; i++) {
			typeName.add(dcs[i].catName);
		}

		leftAdapter = new ClassifyLeftAdapter(dcs, getActivity(), 0);
		classifyLeftLv.setAdapter(leftAdapter);
		// The right pane starts with the children of entry 0, so dcs needs at least one element;
		// an empty array throws here.
		classifyRightAdapter = new CassifyRightAdapter(dcs[0].childs, getActivity(), 0, -1);
		classifyRighttLv.setAdapter(classifyRightAdapter);

	}

	/**
	 * 加载分类数据
	 */
	private void loadClassifyData() {
		// Looked up before the request so the success callback can hide the loading indicator.
		layoutLoading = view.findViewById(R.id.loading);
		JsonRequest.get(getActivity(), JsonRequest.HOST + "m=Goods&a=classifyType", new JsonObjectHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				// Parse, display, then hide the loader; showData must run before the adapters can
				// serve the click listeners.
				classifys = ParseJsonData.parseDataClassify(json);
				showData(classifys);
				layoutLoading.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param v
	 *            被点击的view
	 */
	private void setTextColor(View v) {
		// The view's tag holds its index into classifys; that entry's fontColor colours the
		// clicked label.
		v.setBackgroundColor(Color.WHITE);
		((TextView) v.findViewById(R.id.textName)).setTextColor(Color.parseColor(classifys[(Integer) v.getTag()].fontColor));
		// Every other child of classifyListLin gets the fixed background and text colour, so only
		// one entry looks selected.
		for (int i = 0; i < classifyListLin.getChildCount(); i++) {
			View view = classifyListLin.getChildAt(i);
			if (v != view) {
				classifyListLin.getChildAt(i).setBackgroundColor(Color.parseColor("#f9f9f9"));
				((TextView) view.findViewById(R.id.textName)).setTextColor(Color.parseColor("#3e3e3e"));
			}
		}
	}

	/**
	 * The tag of the clicked view picks the category. A right adapter is created in mode 1 if none
	 * exists, or else the existing one gets the children with selection -1.
	 */
	View.OnClickListener topOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTextColor(v);

			if (classifyRightAdapter == null) {
				classifyRightAdapter = new CassifyRightAdapter(classifys[(Integer) v.getTag()].childs, getActivity(), 1, -1);
				classifyRighttLv.setAdapter(classifyRightAdapter);
			} else {
				classifyRightAdapter.updateData(classifys[(Integer) v.getTag()].childs, -1);
			}
		}
	};
}
