/*
 * Shows a paged, pull-to-refresh list of order-sharing posts fetched as JSON from the server, with
 * a button to publish a new post. The first page loads when the view is first built. Header pulls
 * reset to offset zero and footer pulls append the next page. Each response goes through
 * parseJson, which fills the shared mList and sets index and totalNum; updateView then shows the
 * list through the inner adapter. The adapter builds each row with like toggling (kept in shared
 * preferences and synced to the server), an image grid and links to the goods detail and image
 * viewer screens.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.ShImgAdapter;
import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataShowOrderItem;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 晒单列表
 */
@SuppressLint("ValidFragment")
public class ShareOrderFragment extends ContentFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,IsCanRefresh {

    /**
     * Request base ending in "&index=", so loadList only appends the current offset; built once,
     * from the fields' values when it is built.
     */
    private String url;
    /**
     * Decides which total parseJson reads (2 selects "totalsAll") and whether rows get the
     * position tags (values above 1).
     */
    private int type = 2;
	private String gsId;
	/**
	 * Offset of the next page, set to the list size after each successful parse and reset to 0
	 * before a full reload.
	 */
	private int index;
	/**
	 * Server-reported total number of posts, compared with mList.size() to decide whether another
	 * page can be pulled.
	 */
	private int totalNum;

    boolean isShow = true;
	ArrayList<DataShowOrderItem> mList = new ArrayList<DataShowOrderItem>();
	OrderItemAdapter mAdapter;
	Activity mAc;
	private View view;
	private View layoutLoading;
	private ListView mListView;
	private TextView tvShareTitle;
	private RelativeLayout layoutBottom;
	public boolean isRecyleBack;
	private boolean isShowMe;// 是否显示我的晒单
	private TextView textNum;
	public ShareOrderFragment(){
	}
	
	@SuppressLint("ValidFragment")
	public ShareOrderFragment(Activity act) {
		mAc = act;
		userId = MainApp.getAppInstance().getUser_id();
		// The query string is fixed here, so later changes to gsId, type or userId do not reach
		// requests.
		url = JsonRequest.HOST + "m=bask_order&a=lists&goods_id=" + gsId + "&type=" + type + "&user_id=" + userId + "&uuid=" + MainApp.getAppInstance().imsi + "&index=";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        uuid = MainApp.getAppInstance().imsi;
        userId = MainApp.getAppInstance().getUser_id();
		// When the system recreates the fragment through the no-argument constructor, mAc and url
		// are still unset, so both are filled in here.
		if (mAc == null) {
			mAc = getActivity();
			url = JsonRequest.HOST + "m=bask_order&a=lists&goods_id=" + gsId + "&type=" + type + "&user_id=" + userId + "&uuid=" + MainApp.getAppInstance().imsi + "&index=";
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    private String uuid;
    private String userId;

	/**
	 * A null view marks a load that did not come from a pull gesture: only that path shows and
	 * hides the loading overlay. Both paths request url+index and hand the JSON to parseJson,
	 * printing and dropping any parse exception.
	 */
	void loadList(final PullToRefreshView view, final boolean isHeader) {
		if (view==null) {
			RequestManager.getInstance(mAc).get(url+index,new RequestListener() {
	            @Override
	            public  void onStart(){
	            layoutLoading.setVisibility(View.VISIBLE);
	        }
				
	            @Override
				public void onProgress(int bytesWritten, int totalSize, int actionId) {
				}

				@Override
	            public void onCompleted(int statusCode, JSONObject data, String description,int actionId) {
					layoutLoading.setVisibility(View.GONE);
					try {
						parseJson(view, data, isHeader);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        },0);
		}else {
			RequestManager.getInstance(mAc).get(url+index,new RequestListener() {
	            @Override
	            public  void onStart(){
	        }
				
	            @Override
				public void onProgress(int bytesWritten, int totalSize, int actionId) {
				}
	            
				@Override
	            public void onCompleted(int statusCode, JSONObject data, String description,int actionId) {
					try {
						parseJson(view, data, isHeader);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        },0);
		}
	}
    int available_count;
	/**
	 * Only a response with result 1 changes state. With 20 posts already loaded and 8 more
	 * returned, index becomes 28, so the next footer pull requests offset 28.
	 */
	void parseJson(PullToRefreshView view, JSONObject json, boolean isHeader) throws Exception {
		if (json != null && json.getInt("result") == 1) {
			JSONObject jsb = json.getJSONObject("data");

			// "My posts" responses carry a single "totals" key, while the public list has separate
			// keys for all posts and per-goods posts.
			if (isShowMe) {
				totalNum = jsb.getInt("totals");
			} else {
				totalNum = jsb.getInt(type==2?"totalsAll":"totalsGoods");
			}

			// 头部刷新 清楚list内的数据
			if (view != null && isHeader)
				mList.clear();

			if (isShowMe) {
				ParseJsonData.parseDataShowMyOrderItem(mList, jsb);
			} else {
                // A missing "availableCount" key is ignored, leaving the previous value in place.
                try {
                    available_count = jsb.getInt("availableCount");
                }catch (Exception e){}

            ParseJsonData.parseDataShowOrderItem(mList, jsb, type);
			}

			index = mList.size();

			// The pull view must be told the refresh finished or its header/footer indicator keeps
			// spinning; after a header refresh the footer is reset too.
			if (view != null) {
				if (isHeader) {
					view.onHeaderRefreshComplete();
					view.setDefOnFoot();
				} else {
					view.onFooterRefreshComplete();
				}
			}
			updateView();
		}
	}

	/**
	 * With an empty list, the available count chooses which placeholder appears: textView2 when
	 * posts can still be published, layout_no when none can. The adapter is created once and only
	 * notified after that.
	 */
	void updateView() {
		tvShareTitle.setText(getString(R.string.all_single)+("(" + totalNum+")"));
		if (mList.size() == 0 && MainApp.getAppInstance().getAvailableCount()>0) {
		    view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_no).setVisibility(View.GONE);
		} else if(mList.size() == 0 && MainApp.getAppInstance().getAvailableCount()==0){
		    view.findViewById(R.id.textView1).setVisibility(View.GONE);
            view.findViewById(R.id.layout_no).setVisibility(View.VISIBLE);
		}
		if (mAdapter == null) {
			mAdapter = new OrderItemAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across view recreation. A View can have only one parent, so
		// it is detached from its old container before being returned again.
		if (view != null) {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.share_order_list, container, false);
			tvShareTitle = (TextView) view.findViewById(R.id.text_title);
			layoutLoading = view.findViewById(R.id.loading);
			layoutBottom = (RelativeLayout) view.findViewById(R.id.publish_order_rl);
			// Alpha 214 of 255 makes the publish bar about 84 percent opaque.
			layoutBottom.getBackground().setAlpha(214);
			PullToRefreshView pv = (PullToRefreshView) view.findViewById(R.id.share_order_sv);
			pv.setOnHeaderRefreshListener(this);
			pv.setOnFooterRefreshListener(this);
			pv.setIsCanRefresh(this);
			pv.setDefOnFoot();
			pv.setBottomText(getString(R.string.go_last));
			mListView = (ListView) view.findViewById(R.id.share_order_lv);
            textNum = (TextView) view.findViewById(R.id.textView_num);

			// Loads the first page with the loading overlay, only on the first inflation, because
			// later calls reuse the cached view.
			loadList(null, false);
            view.findViewById(R.id.publish_order_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user goes to login with request code 110, and onActivityResult
                // continues to publishing on RESULT_OK. A logged-in user may publish only when the
                // stored "loginHasShowOrder" flag is true.
                if (!Util.getLoginStatus(mAc)) {
                    Intent intent=new Intent(mAc,LoginActivity.class);
                    intent.putExtra("type",1);
                    startActivityForResult(intent,110);
                } else {
                    boolean is = MainApp.mShard.getBoolean("loginHasShowOrder", false);
                    if(is){
                        start();
                    }else{
                        Toast.makeText(mAc, getString(R.string.no_deliver_data), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
		
		}
		return view;
	}
    /**
     * Opens the publish screen with request code 130 and clears the image loader's memory cache.
     */
    void start(){
        Intent intent = new Intent(mAc, ReleaseSingleActivity.class);
        startActivityForResult(intent, 130);
        
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 300 from the publish screen triggers a full reload from offset 0. The list is
        // cleared here because parseJson clears only when a pull view is passed.
        if (requestCode == 130 && resultCode == 300) {
        	index = 0;
        	mList.clear();
        	if (mAdapter != null) mAdapter.notifyDataSetChanged();
        	loadList(null, true);
        }
        
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            startReleaseSingleActivity();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    void startReleaseSingleActivity(){
        boolean is = MainApp.mShard.getBoolean("loginHasShowOrder", false);
        if(!is){
            Toast.makeText(getActivity(), getString(R.string.no_buy_goods), Toast.LENGTH_LONG).show();
        }else{
            start();
        }
    }
	@Override
	public boolean isCanRefresh() {
		return totalNum > mList.size();
	}

	/**
	 * Adapter over the fragment's mList. Each row is built in initView and tagged with its post
	 * id, so a recycled view is reused only for the same post.
	 */
	class OrderItemAdapter extends BaseAdapter {
		/**
		 * Separate from the fragment's own isRecyleBack; only this one drives the delete button in
		 * getView.
		 */
		Boolean isRecyleBack = false;

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int postion, View view, ViewGroup parent) {
			DataShowOrderItem item = mList.get(postion);
			if (view == null) {
				view = initView(item, postion);
			} else {
				// A recycled row showing a different post is rebuilt rather than rebound, because
				// initView wires listeners to a specific item.
				String oldId = (String) view.getTag();
				if (!oldId.equals(item.shId)) {
					view = initView(item, postion);
				}
			}
			updateView(view);
			return view;
		}

		public Boolean getIsRecyleBack() {
			return isRecyleBack;
		}

		public void setIsRecyleBack(Boolean isRecyleBack) {
			this.isRecyleBack = isRecyleBack;
		}

		void updateView(View view) {
			view.findViewById(R.id.btn_del).setVisibility(isRecyleBack ? View.VISIBLE : View.GONE);
		}

		/**
		 * Local like state per post, stored under "state"+id: 0 not liked (also when absent), 1
		 * liked.
		 */
		int getLikeState(String id) {
			return MainApp.mShard.getInt("state" + id, 0);
		}

		void setLikeState(String id, int value) {
			MainApp.mShard.edit().putInt("state" + id, value).commit();
		}

		View initView(final DataShowOrderItem item, final int position) {
			View view = View.inflate(mAc, R.layout.show_order_item, null);
			view.setTag(item.shId);

			TextView tvUser = (TextView) view.findViewById(R.id.tv_user);
			
			ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
			
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvTag = (TextView) view.findViewById(R.id.text_tag);
			LinearLayout layoutTag = (LinearLayout) view.findViewById(R.id.layout_tag);

			if (isShowMe) {
				tvUser.setVisibility(View.GONE);
			} else {
				tvUser.setText(item.userName);
			}

			// With type above 1, only positions 0 and 3 get a label (hot and newest); every other
			// row hides the tag area.
			if (type >1 ) {
				layoutTag.setVisibility(View.VISIBLE);
				
				if (position == 0) {
					layoutTag.setVisibility(View.VISIBLE);
					tvTag.setText( getString(R.string.hotshow));
				} else if (position == 3) {
					layoutTag.setVisibility(View.VISIBLE);
					tvTag.setText(getString(R.string.best_new));
				} else {
					layoutTag.setVisibility(View.GONE);
				}
			}else {
				layoutTag.setVisibility(View.GONE);
			}
			Spanned temp;

            // The name is always shown in black; the status text only chooses the left badge, and
            // an unknown status leaves the badge unset.
            if(getString(R.string.hot_sale).equals(item.status_text)){
            	temp = Html.fromHtml("<font color=#000000>" + item.goodsName + "</font>");
                ivLeft.setImageResource(R.drawable.order_tag1);
            }else if(getString(R.string.alr_undercarriage).equals(item.status_text)){
            	temp = Html.fromHtml("<font color=#000000>" + item.goodsName + "</font>");
                ivLeft.setImageResource(R.drawable.order_tag2);
            }else if(getString(R.string.sale_finish).equals(item.status_text)){
            	temp = Html.fromHtml("<font color=#000000>" + item.goodsName + "</font>");
                ivLeft.setImageResource(R.drawable.order_tag3);
            }else {
            	temp = Html.fromHtml("<font color=#000000>" + item.goodsName + "</font>");
            }
            if (isShowMe && type == 2) {
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setText(temp);
            }
			TextView tvUser1 = (TextView) view.findViewById(R.id.tv_Attr);

			// The attribute line is hidden only when both size and color are empty. With no color
			// it shows size alone; otherwise it shows color, then size.
			tvUser1.setVisibility(Util.isEmpty(item.skusize)&&Util.isEmpty(item.color) ? View.GONE : View.VISIBLE);
			tvUser1.setText(Util.isEmpty(item.color)?getString(R.string.order_size)+item.skusize:getString(R.string.order_color)+item.color+"， "+getString(R.string.order_size)+item.skusize);
			
			
			TextView tvUser2 = (TextView) view.findViewById(R.id.tv_time);
			tvUser2.setText(item.time);
			
			tvUser = (TextView) view.findViewById(R.id.tv_content);
            if (TextUtils.isEmpty(item.comment)) {
                tvUser.setVisibility(View.GONE);
            } else {
                tvUser.setText(item.comment);
            }
			// Posts whose status is "taken off shelf" do not open the detail screen. Other posts
			// pass their goods to the detail screen through MainApp before it starts.
			view.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//下架商品无法进入详情页面
                    if(!getString(R.string.alr_undercarriage).equals(item.status_text)){
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
    					intent.putExtra("fromPage", "晒单");
    					MainApp.getAppInstance().setTmpDataGoods(item.gs);
    					startActivity(intent);
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.goods_alr_undercarriage), Toast.LENGTH_SHORT).show();
                    }
				}
			});

			final TextView tvFavNum = (TextView) view.findViewById(R.id.tv_like_num);
			tvFavNum.setText(String.valueOf(item.favNum));

			final ImageView like = (ImageView) view.findViewById(R.id.iv_like);
			// A logged-in user's server "praised" flag overrides local state. A guest with praise
			// 0 falls back to the locally stored state. Any other case resets local state to 0 and
			// keeps the layout's default icon.
			if(!Util.isEmpty(userId) && item.praise==1){
                like.setImageResource(R.drawable.photograph_liked);
                setLikeState(item.shId,1);
            }else if(Util.isEmpty(userId) && item.praise==0){
                like.setImageResource(getLikeState(item.shId)==0?R.drawable.photograph_like:R.drawable.photograph_liked);
            }else{
                setLikeState(item.shId,0);
            }
			view.findViewById(R.id.layout_like).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url;
					// The icon and stored state flip before the request. The count changes only
					// when the server answers result "1"; other answers restore the icon.
					int state = getLikeState(item.shId);
					if (state == 0) {
						setLikeState(item.shId, 1);
						like.setImageResource(R.drawable.photograph_liked);
						
                        StringBuilder sb = new StringBuilder();
                        sb.append(JsonRequest.HOST).append("m=bask_order").append("&a=like")
                                .append("&bo_id=" + item.shId).append("&uuid=" + uuid).append("&user_id=" + userId);
                        url = sb.toString();
                        
						JsonRequest.get(mAc, url, new FastJsonHttpResponseHandler<BaseResponce>(mAc, BaseResponce.class) {

							@Override
							public void onSuccess(int statusCode, Header[] headers, BaseResponce t) {
								if (t != null) {
									if(t.getResult().equals("1")){
										item.favNum++;
										tvFavNum.setText(String.valueOf(item.favNum));
										if (getActivity()instanceof ShowOrderActivity) {
											((ShowOrderActivity)getActivity()).setIschange(true);
										}
										MainApp.getAppInstance().setShow(false);
									}else{
                                        like.setImageResource(R.drawable.photograph_like);
                                        return;
                                    }
								}
							}
						});
					} else if (state == 1) {
						setLikeState(item.shId, 0);
						like.setImageResource(R.drawable.photograph_like);

                        StringBuilder sb = new StringBuilder();
                        sb.append(JsonRequest.HOST).append("m=bask_order").append("&a=unlike")
                                .append("&bo_id="+item.shId).append("&uuid="+uuid).append("&user_id="+userId);
                        url = sb.toString();
                        
						JsonRequest.get(mAc, url, new FastJsonHttpResponseHandler<BaseResponce>(mAc, BaseResponce.class) {

							@Override
							public void onSuccess(int statusCode, Header[] headers, BaseResponce t) {
								if (t != null) {
									if(t.getResult().equals("1")){
										item.favNum--;
										tvFavNum.setText(String.valueOf(item.favNum));
										if (getActivity()instanceof ShowOrderActivity) {
											((ShowOrderActivity)getActivity()).setIschange(true);
										}
										MainApp.getAppInstance().setShow(false);
									}else{
                                        like.setImageResource(R.drawable.photograph_liked);
                                        return;
                                    }
								}
							}
						});
					}
				}
			});


			// The grid is sized in code: rows = (n - 1) / 3 + 1, so 4 thumbnails give 2 rows. On
			// screens under 720 px wide, each row is 86 dp tall and the grid 272 dp wide; on wider
			// screens, 102 dp rows and 310 dp width.
			if (item.thumbs != null && item.thumbs.length > 0) {
				GridView gv = (GridView) view.findViewById(R.id.gridView1);
				gv.setAdapter(new ShImgAdapter(item.thumbs,mAc));

				int count = (item.thumbs.length - 1) / 3 + 1;

				if(MainApp.getAppInstance().getScreenWidth()<720){
                    gv.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(null, 272), Util.dip2px(null, 86) * count ));
                }else{
                    gv.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(null, 310), Util.dip2px(null, 102) * count ));
                }
				

				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(mAc, ImagesActivity.class);
						intent.putExtra("ImagesActivity_index", position);
						intent.putExtra("ImagesActivity_show", true);
						// The viewer gets full images, thumbnails and the tapped position, so it
						// can open at the same picture.
						intent.putExtra("ImagesActivity_imgs", item.pics);
						intent.putExtra("ImagesActivity_thumbs", item.thumbs);
						intent.putExtra("ImagesActivity_gsId", item.gs.gsId);
						startActivity(intent);
					}
				});
			}

			return view;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			
			// Clears the support Fragment's private child manager through reflection after
			// detaching. If the field is missing or inaccessible, the call fails with a
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
			
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadList(view, false);
	}

	/**
	 * Resets offset and list before loading, so the adapter sees an empty list while the request
	 * is in flight.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		index = 0;
		mList.clear();
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
		loadList(view, true);
	}

	DataGoods dg;

	/**
	 * Applies the fragment's isRecyleBack only to rows currently attached to the ListView; rows
	 * created later follow the adapter's own flag.
	 */
	void setRecyleView() {
		for (int i = 0; i < mListView.getChildCount(); i++) {
			mListView.getChildAt(i).findViewById(R.id.btn_del).setVisibility(isRecyleBack ? View.VISIBLE : View.GONE);
		}
	}
	@Override
	public void onResume() {
		// Refreshes the publish bar and count each time the fragment resumes; the label shows the
		// available count MainApp holds at this moment.
		MainApp.getAppInstance().getSingleList(0, layoutBottom, textNum);
        textNum.setText(getString(R.string.p_single)+"("+MainApp.getAppInstance().getAvailableCount()+")");
        super.onResume();
    }
	
}
