/*
 * Abstract base for a swipeable tabbed page. Subclasses set layoutId, titles, urls and selected,
 * and supply one child list fragment per url through getChildImageLoaderFragment. The root view is
 * inflated once and reused. On first inflation, initView connects the ViewPager to FraAdapter,
 * which builds all page fragments at once, and wires the back button to finish the activity.
 */
package com.jalleto.customer.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.main.frame.ImageLoaderFragment2;

import java.util.ArrayList;
import java.util.List;

public abstract class TabListFragment extends ContentFragment{

	protected ViewPager pager = null;// 页卡内容
	protected FraAdapter adapter = null;
	protected List<ImageLoaderFragment2> fragmentList = new ArrayList<ImageLoaderFragment2>();
	protected String[] titles;// 页卡标题
	protected String[] urls;// 附带地址
	protected int selected ;
	protected boolean isShowGood ;
	protected boolean isReset ;
	protected int layoutId ;
	
	public void setInitSele(){
		isReset = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	protected View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cached view is detached from its old parent before it is returned again, since a
		// view can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(layoutId, container, false);

			initView();
		}
		return view;
	}
	protected View mBuyBag ;
	
	public void initView(){
		mBuyBag = view.findViewById(R.id.buybag);
		adapter = new FraAdapter(getActivity().getSupportFragmentManager(),selected);
		pager = (ViewPager) view.findViewById(R.id.pager); 
		pager.setAdapter(adapter);
		// Opens on the tab whose fragment was created with isShow true.
		pager.setCurrentItem(selected);
		
		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		view.findViewById(R.id.btn_user).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
			}
		});
	}
	

	class FraAdapter extends FragmentPagerAdapter {
		private int selected;

		public FraAdapter(FragmentManager fm,int selected) {
			// Pages are hosted by this fragment's child fragment manager, not the one passed in.
			super(getChildFragmentManager());
			this.selected = selected;
			// Builds every page up front, one per url, and only index selected gets isShow true.
			// getCount uses titles.length, so titles must not be longer than urls.
			for(int i=0;i<urls.length;i++){
				String url = urls[i];
				boolean isShow = false;
				if(this.selected==i){
					isShow = true;
				}
				ImageLoaderFragment2 frag = getChildImageLoaderFragment( url,isShow,i);
				fragmentList.add(frag);
			}
		}

		public List<ImageLoaderFragment2> getFragmentList() {
			return fragmentList;
		}
		
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		public int getCount() {
			return titles.length;

		}
	}
	
	/**
	 * Called once per url while the adapter is built. isShow tells the fragment whether it is the
	 * initially visible tab.
	 */
	public abstract ImageLoaderFragment2 getChildImageLoaderFragment(String url,boolean isShow,int index);

	@Override
	public void onResume() {
		super.onResume();
	}
}
