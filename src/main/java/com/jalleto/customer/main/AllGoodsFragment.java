/*
 * Hosts the goods screen. The first onCreateView inflates a layout, places a SpecialGoodsFragment
 * in its fragment container and wires the header buttons. Later calls hand back that same view, so
 * the child fragment and listeners survive view recreation.
 */
package com.jalleto.customer.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AllGoodsFragment extends BaseFragment {

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A cached view is detached from its old parent before being returned, because a view
		// cannot be added to a second parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		} else {
			view = inflater.inflate(R.layout.all_goods_view, container, false);
			sgFragment =  new SpecialGoodsFragment();
			getChildFragmentManager().beginTransaction().replace(R.id.fragment, sgFragment).commit();
			((TextView)view.findViewById(R.id.text_title)).setText("商品");
			view.findViewById(R.id.btn_mu).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The menu button reuses keyBack, so it collapses the child's expanded tab
					// view in the same way a back press would.
					keyBack();
				}
			});
			view.findViewById(R.id.btn_user).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}

			});
		}
		return view;
	}

	SpecialGoodsFragment sgFragment;
	/**
	 * sgFragment is only assigned in the first onCreateView, so this must not be called before the
	 * view exists. It returns whatever the child reports from closing its expanded tab view.
	 */
	public boolean keyBack(){
		return sgFragment.delExpandTabView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

}
