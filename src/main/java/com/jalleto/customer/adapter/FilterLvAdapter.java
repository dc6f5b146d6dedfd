/*
 * Shows each filter group as a row with a title and a grid of options. Each group's choices live
 * in the selectPosition, selectTypeId and selectNameForTypeId lists of the DataFilter array passed
 * in, and this class changes that array in place. The constructor resets those lists, each grid
 * tap edits them and redraws its grid, and getSelectFilterData later reads them back into a
 * string. With isAttention set, each group holds one choice; otherwise grid position 0 acts as an
 * "all" option that excludes the others.
 */
package com.jalleto.customer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalleto.customer.data.DataFilter;
import com.jalleto.customer.main.R;
import com.jalleto.customer.ui.CustomFilterGridVeiw;

public class FilterLvAdapter extends BaseAdapter{
	
	private Context context;
	private DataFilter dfs[];
	private boolean isAttention;
	
	/**
	 * Resets every group so that only grid position 0 is selected; selectTypeId is left empty, so
	 * a fresh group adds nothing to getSelectFilterData.
	 */
	public FilterLvAdapter(Context context,DataFilter dfs[],boolean isAttention){
		super();
		this.context=context;
		this.dfs=dfs;
		this.isAttention=isAttention;
		for(int i=0;i<dfs.length;i++){
			dfs[i].selectTypeId.clear();
			dfs[i].selectNameForTypeId.clear();
			dfs[i].selectPosition.clear();
			dfs[i].selectPosition.add(0);//默认全部选中
		}
	}

	@Override
	public int getCount() {
		return dfs.length;
	}

	@Override
	public Object getItem(int position) {
		return dfs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int lvPosition, View convertView, ViewGroup parent) {
		final ViewHold viewHold;
		if(convertView==null){
			viewHold=new ViewHold();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_lv_filter, null);
			viewHold.chooseGv=(CustomFilterGridVeiw)convertView.findViewById(R.id.item_lv_filter_choose_gv);
			viewHold.title=(TextView)convertView.findViewById(R.id.item_lv_filter_text);
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		viewHold.title.setText(dfs[lvPosition].name);
		// A new grid adapter is built on every bind; the listener below captures it and
		// lvPosition, so taps update the row currently shown.
		final FilterGvAdapter filterGvAdapter=new FilterGvAdapter(context,dfs[lvPosition].typeName,dfs[lvPosition].selectPosition);
		viewHold.chooseGv.setAdapter(filterGvAdapter);
		viewHold.chooseGv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int gvPosition, long id) {
				// Single-choice mode replaces the selection with the tapped cell; selectTypeId is
				// not touched here, since this mode's result is read from selectPosition.
				if(isAttention){
					dfs[lvPosition].selectPosition.clear();
					dfs[lvPosition].selectNameForTypeId.clear();
					dfs[lvPosition].selectPosition.add(gvPosition);
					dfs[lvPosition].selectNameForTypeId.add(dfs[lvPosition].typeName[gvPosition]);
				}else{
					if(dfs[lvPosition].selectPosition.contains(gvPosition)){//如果已经选中，则重选
						// Tapping an already selected "all" deselects it only while other
						// positions are also selected.
						if(gvPosition==0){
							if(dfs[lvPosition].selectPosition.size()!=1){
								dfs[lvPosition].selectPosition.remove((Integer)gvPosition);
								dfs[lvPosition].selectTypeId.remove(dfs[lvPosition].typeId[gvPosition]);
								dfs[lvPosition].selectNameForTypeId.remove(dfs[lvPosition].typeName[gvPosition]);
							}
						}else{
							// Deselecting the last remaining option falls back to "all" instead of
							// leaving the group empty: selectPosition [3], tapping 3, becomes [3,
							// 0] and then [0].
							if(dfs[lvPosition].selectPosition.size()==1){
								dfs[lvPosition].selectPosition.add(0);
								dfs[lvPosition].selectTypeId.add(dfs[lvPosition].typeId[0]);
								dfs[lvPosition].selectNameForTypeId.add(dfs[lvPosition].typeName[0]);
							}
							dfs[lvPosition].selectPosition.remove((Integer)gvPosition);
							dfs[lvPosition].selectTypeId.remove(dfs[lvPosition].typeId[gvPosition]);
							dfs[lvPosition].selectNameForTypeId.remove(dfs[lvPosition].typeName[gvPosition]);
						}
					}else{
						if(gvPosition==0){//如果重选全部，则重置所有选中
							dfs[lvPosition].selectPosition.clear();
							dfs[lvPosition].selectTypeId.clear();
							dfs[lvPosition].selectNameForTypeId.clear();
						}else if(dfs[lvPosition].selectPosition.contains(0)){//如果重选非全部，则remove掉全部
							dfs[lvPosition].selectPosition.remove((Integer)0);
							dfs[lvPosition].selectTypeId.remove(dfs[lvPosition].typeId[0]);
							dfs[lvPosition].selectNameForTypeId.remove(dfs[lvPosition].typeName[0]);
						}
						dfs[lvPosition].selectPosition.add(gvPosition);
						dfs[lvPosition].selectTypeId.add(dfs[lvPosition].typeId[gvPosition]);
						dfs[lvPosition].selectNameForTypeId.add(dfs[lvPosition].typeName[gvPosition]);
					}
				}
				filterGvAdapter.updateData(dfs[lvPosition].typeName,dfs[lvPosition].selectPosition);
			}
			
		});
		return convertView;
	}
	
	@SuppressLint("NewApi")
	public String getSelectFilterData(){
		// Multi-choice result is the group types joined by "|", followed by their ids, with each
		// group's ids joined by ",". Example: type A with ids 5 and 7, then type B with id 9,
		// gives "&attr_type=A|B&attr_type_id=5,7|9".
		if(isAttention==false){
			StringBuilder type=null;;
			StringBuilder typeId=null;
			boolean isFirst=true;
			for(int i=0;i<dfs.length;i++){
				// Skips groups with no ids, or whose first id is an empty string.
				if(dfs[i].selectTypeId.size()==0||dfs[i].selectTypeId.get(0).isEmpty()){
					continue;
				}else{
					if(type==null){
						type=new StringBuilder("&attr_type=");
						typeId=new StringBuilder("&attr_type_id=");
					}
					// Only the first appended group omits the leading "|", even when earlier
					// groups are skipped.
					if(isFirst){
						isFirst=false;
						type.append(dfs[i].type);// 第一次append
						int size=dfs[i].selectTypeId.size();
						for(int j=0;j<size;j++){
							if(j==0){
								typeId.append(dfs[i].selectTypeId.get(j));
							}else{
								typeId.append(","+dfs[i].selectTypeId.get(j));
							}
						}
					}else{
						type.append("|").append(dfs[i].type);
						typeId.append("|");
						int size=dfs[i].selectTypeId.size();
						for(int j=0;j<size;j++){
							if(j==0){
								typeId.append(dfs[i].selectTypeId.get(j));
							}else{
								typeId.append(","+dfs[i].selectTypeId.get(j));
							}
						}
					}
				}
			}
			// Returns "" when no group contributed.
			return type==null?"":type.append(typeId).toString();
		}else{
			// Single-choice result is the typeId of the first selected position in the first group
			// only, or "" when nothing is selected.
			String str="";
			if(dfs[0].selectPosition.size()>0){
				str=""+dfs[0].typeId[dfs[0].selectPosition.get(0)];
			}
			return str;
		}
	}
	
	class ViewHold{
		private CustomFilterGridVeiw chooseGv;
		private TextView title;
	}
	
}
