/*
 * Shows a searchable, pageable list of shops filtered by shop type, with a horizontal strip of
 * types in the list header and a sort order (time, heat or distance) kept in shared preferences.
 * initData loads the types first; when any exist it builds the strip and calls getShopData. Every
 * later action also goes through getShopData: search, clearing the search box, picking a sort
 * order, pull-down, pull-up and a SCROLL_VIEW broadcast that selects a type. getShopData runs the
 * request through the ThreadWithDialogTask and then, in OnTaskDone, either replaces shopList or
 * appends the next page. currIndex, currShopType, order and the search text are the shared state
 * each request reads.
 */
package com.belnevo.shopmaoBussiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevo.adapter.HorizontalScrollViewAdapter;
import com.belnevo.adapter.MiddleAdapter;
import com.belnevo.app.MyApplication;
import com.belnevo.model.ShopInfoModel;
import com.belnevo.model.ShopModel;
import com.belnevo.model.ShopTypeDataModel;
import com.belnevo.task.Http;
import com.belnevo.task.ThreadWithDialogListener;
import com.belnevo.task.ThreadWithDialogTask;
import com.belnevo.util.media.SharedPreferencesUtil;
import com.belnevo.util.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MiddleActivity extends Activity implements View.OnClickListener{
	/**
	 * Result of the latest shop request, written in TaskMain and read in OnTaskDone.
	 */
	ShopModel model;
	private EditText etName;
	private TextView textAddress;							//地址
	private TextView textOrder;						//排序
	private TextView textTips;
	private TextView textMiddleTips;
	private ImageView imageSearch;
	private ListView listView;
	View headerView;
	View footView;
	int currIndex = 1;										//当前页码，默认1
	String currShopType = "0";						//当前商店ID，默认0，即全部类型
	String searchStr ="";									//搜索关键字，默认""
	private ThreadWithDialogTask tdt;
	private PullToRefreshView mPullRefreshListView;
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	long mExitTime = 0L;
	/**
	 * Sort key sent with each shop request, loaded from preferences in onCreate and changed by the
	 * order dialog.
	 */
	String order;

	private ScrollReceiver receiver;
	
	/**
	 * Shop types from the server; the position carried by a SCROLL_VIEW broadcast is an index into
	 * this list.
	 */
	private ArrayList<ShopTypeDataModel> typeList = new ArrayList<ShopTypeDataModel>();
	private ArrayList<ShopInfoModel> shopList = new ArrayList<ShopInfoModel>();
	
	int screenWidth;				//手机屏幕宽度
	int screenHeight;				//手机屏幕高度
	/**
	 * While true, refreshListView builds a new adapter instead of notifying the current one.
	 */
	boolean isFirst = true;
	boolean inputFlag = false;
	
	public static final String ORDER_KEY = "order";
	public static final String ORDER_DISTANCE = "distance";
	public static final String ORDER_HOT = "redu";
	/**
	 * Time order is stored as this value, which is also the default read from preferences, so an
	 * unset preference shows as time sort.
	 */
	public static final String ORDER_TIME = "";
	/**
	 * Request kinds for getShopData: on success PAGE_DEFAULT and PAGE_DOWN replace the list and
	 * PAGE_UP appends the next page; PAGE_DOWN's value also serves as page number 1 when currIndex
	 * is reset.
	 */
	static final int PAGE_DEFAULT = 0;
	static final int PAGE_DOWN = 1;
	static final int PAGE_UP = 2;
	MiddleAdapter shopAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_middle);
		
		// The header holds the search box, address, order label and type strip; the footer is the
		// empty-result tip, attached only when a query yields nothing.
		headerView = LayoutInflater.from(this).inflate(R.layout.item_middle_title, null);
		footView = LayoutInflater.from(this).inflate(R.layout.item_middle_tips, null);
		
		// Read before initView, which uses order to choose the sort label.
		order = SharedPreferencesUtil.getInstance(this).getValue(ORDER_KEY, "");
		
		tdt = new ThreadWithDialogTask();
		//动态获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();  
    getWindowManager().getDefaultDisplay().getMetrics(metric);  
    screenWidth = metric.widthPixels;			//手机屏幕宽度
    screenHeight = metric.heightPixels;		//手机屏幕高度
    
    //注册接收器
    receiver = new ScrollReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.SCROLL_VIEW");
    // Registered here and unregistered in onDestroy; the receiver switches the shop type and
    // reloads the first page.
    registerReceiver(receiver, filter);
    
		// initView must run before initData, whose callbacks use the views it looks up.
		initView();
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		tdt = new ThreadWithDialogTask();
		tdt.RunWithDialog(MiddleActivity.this, new ThreadWithDialogListener() {
			@Override
			public boolean TaskMain() {
				Http http = new Http(MiddleActivity.this);
				// typeList is replaced only for a non-null response; otherwise the empty initial
				// list stays and OnTaskDone shows the no-data tip.
				if(http.getShopTypeData() != null) {
					typeList = http.getShopTypeData().getData();
				}
				return true;
			}
			@Override
			public boolean OnTaskDone() {
				// With at least one type, the list is shown, the strip built and data loaded with
				// the saved order; with none, the list is hidden and the tip shown.
				if (typeList.size() > 0) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					textMiddleTips.setVisibility(View.GONE);
					setScrollViewData(typeList);
					//程序进入默认加载全部页数
					getShopData(PAGE_DEFAULT,order);
				}else {
					textMiddleTips.setText("亲，没有数据 ~");
					mPullRefreshListView.setVisibility(View.GONE);
					textMiddleTips.setVisibility(View.VISIBLE);
				}
				return false;
			}
			@Override
			public boolean OnTaskDismissed() {
				return false;
			}
		});
	}
	
	/**
	 * Builds one view per type with HorizontalScrollViewAdapter and appends each to the first
	 * child of the header's HorizontalScrollView; an empty list leaves the strip as it is.
	 */
	private void setScrollViewData(final List<ShopTypeDataModel> listData) {
		if (listData.size() > 0) {
			HorizontalScrollView scrollView = (HorizontalScrollView) headerView.findViewById(R.id.horizontalScrollView1);
			LinearLayout ll_quan = (LinearLayout)headerView.findViewById(R.id.linearlayout);
			ll_quan.removeAllViews();
			HorizontalScrollViewAdapter adapter = new HorizontalScrollViewAdapter(this, listData,screenWidth,screenHeight);

			// 添加数据
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, scrollView);
				((LinearLayout)scrollView.getChildAt(0)).addView(view);
			}
			
		}
	}

	  /**
     * 初始化控件
     */
	private void initView() {
		// The search box and order label live in headerView, not the activity layout, so they are
		// looked up there.
		etName = (EditText)headerView.findViewById(R.id.etName);
		
		textTips = (TextView)footView.findViewById(R.id.item_middle_tips);
		textMiddleTips = (TextView)findViewById(R.id.text_middle);
		
		imageSearch = (ImageView)headerView.findViewById(R.id.imageSearch);
		imageSearch.setOnClickListener(this);
		
		textAddress = (TextView)headerView.findViewById(R.id.textAddress);
		//设置默认排序
		textOrder = (TextView)headerView.findViewById(R.id.textOrder);
		// A saved value matching none of these leaves the label as set in the layout.
		if (order.equals("")) {
			textOrder.setText("时间排序");
		}else if (order.equals("redu")) {
			textOrder.setText("热度排序");
		}else if (order.equals("distance")) {
			textOrder.setText("距离排序");
		}
		textOrder.setOnClickListener(this);
		
		//下拉菜单listView
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.pull_refresh_middle_list);
		listView = (ListView)findViewById(R.id.list_middle);
		// The header becomes row 0, which shifts shop rows by one in the item click handler.
		listView.addHeaderView(headerView);
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				Log.e("TAG", "onPullDownToRefresh");
				// Pull-down goes back to page 1 and replaces the list.
				currIndex = PAGE_DOWN;
				//回到第一页数据
				getShopData(PAGE_DOWN,order);
				mPullRefreshListView.onHeaderRefreshComplete();
			}
		});

		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				Log.e("TAG", "onPullUpToRefresh");
				// The page is advanced before the request. If that page comes back empty or fails,
				// OnTaskDone steps currIndex back so the next pull asks for it again.
				++currIndex;
				getShopData(PAGE_UP,order);
				mPullRefreshListView.onFooterRefreshComplete();
			}
		});
		
		//listView条目点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The header row and the footer tip are no shops.
				if (position < 1 || position > shopList.size()) {
					return;
				}
				//点击条目
				String statusValue = MyApplication.getInstance().sp.getValue("status", "false");
				// Boolean.valueOf is true only for the text "true" in any letter case, so a
				// missing or other value opens the detail without loginState.
				Boolean status =Boolean.valueOf(statusValue);
				Intent intent = new Intent();
				if(status){
					// Rows start at 1 after the header, so position 3 opens shopList.get(2).
					MainActivity.address = "file:///android_asset/zandedipanxq.html?id="+shopList.get(position-1).getId()+"&loginState=yes";
				}else{
					MainActivity.address = "file:///android_asset/zandedipanxq.html?id="+shopList.get(position-1).getId();
				}
				intent.setAction("android.intent.action.OPEN_ZMSB");
				// MainActivity.address is set before this broadcast goes out; the intent itself
				// carries no address.
				sendBroadcast(intent);
				
				//执行上滑至底
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("android.intent.action.CLOSE_BOTTOM");
				sendBroadcast(intentBroadcast);
			}
		});
		
		//edittext文本改变监听事件
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the search box reloads the list from page 1 with an empty keyword.
				if(s.length() == 0){
					currIndex = PAGE_DOWN;
					getShopData(PAGE_DEFAULT,order);
				}
			}
		});
	}
	
	/**
	 * 实现Onclick接口，点击事件触发
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击搜索事件
		case R.id.imageSearch:
			// A search restarts at page 1; getShopData reads the keyword from etName itself.
			currIndex = PAGE_DOWN;
			getShopData(PAGE_DEFAULT,order);
			break;
		//点击排序事件
		case R.id.textOrder:
			createOrderDialog();
			break;
		default:
			break;
		}
	}

  /**
   * 创建排序弹出框
   */
	private void createOrderDialog() {
		final Dialog dialog = new Dialog(MiddleActivity.this, R.style.dialog_exit);
		dialog.setCanceledOnTouchOutside(true);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_order, null);

		final ImageView imageTime = (ImageView)v.findViewById(R.id.imageRight);
		final ImageView imageHot = (ImageView)v.findViewById(R.id.imageRight2);
		final ImageView imageDistance = (ImageView)v.findViewById(R.id.imageRight3);
		LinearLayout line1 = (LinearLayout)v.findViewById(R.id.line1);
		LinearLayout line2 = (LinearLayout)v.findViewById(R.id.line2);
		LinearLayout line3 = (LinearLayout)v.findViewById(R.id.line3);
		
		// Marks the current order with its tick; any unrecognised value is shown as time order.
		if (order.equals("")) {
			imageTime.setVisibility(View.VISIBLE);
			imageHot.setVisibility(View.INVISIBLE);
			imageDistance.setVisibility(View.INVISIBLE);
		}else if (order.equals("redu")) {
			imageTime.setVisibility(View.INVISIBLE);
			imageHot.setVisibility(View.VISIBLE);
			imageDistance.setVisibility(View.INVISIBLE);
		}else if (order.equals("distance")) {
			imageTime.setVisibility(View.INVISIBLE);
			imageHot.setVisibility(View.INVISIBLE);
			imageDistance.setVisibility(View.VISIBLE);
		}else{
			imageTime.setVisibility(View.VISIBLE);
			imageHot.setVisibility(View.INVISIBLE);
			imageDistance.setVisibility(View.INVISIBLE);
		}
		
		// 时间排序
		line1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTime.setVisibility(View.VISIBLE);
				imageHot.setVisibility(View.INVISIBLE);
				imageDistance.setVisibility(View.INVISIBLE);
				// Each row saves its order, updates order and the label, resets to page 1 and
				// reloads before closing the dialog.
				SharedPreferencesUtil.getInstance(MiddleActivity.this).setValue(ORDER_KEY, ORDER_TIME);
				//order置为空
				order = ORDER_TIME;
				textOrder.setText("时间排序");
				//再重新发请求
				currIndex = PAGE_DOWN;
				getShopData(PAGE_DEFAULT,ORDER_TIME);
				dialog.dismiss();
			}
		});
		
		// 热度排序
		line2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTime.setVisibility(View.INVISIBLE);
				imageHot.setVisibility(View.VISIBLE);
				imageDistance.setVisibility(View.INVISIBLE);
				SharedPreferencesUtil.getInstance(MiddleActivity.this).setValue(ORDER_KEY, ORDER_HOT);
				textOrder.setText("热度排序");
				order = ORDER_HOT;
				//再重新发请求
				currIndex = PAGE_DOWN;
				getShopData(PAGE_DEFAULT,ORDER_HOT);
				dialog.dismiss();
			}
		});
		
		// 距离排序
		line3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTime.setVisibility(View.INVISIBLE);
				imageHot.setVisibility(View.INVISIBLE);
				imageDistance.setVisibility(View.VISIBLE);
				//再重新发请求
				currIndex = PAGE_DOWN;
				order = ORDER_DISTANCE;
				getShopData(PAGE_DEFAULT,ORDER_DISTANCE);
				SharedPreferencesUtil.getInstance(MiddleActivity.this).setValue(ORDER_KEY, ORDER_DISTANCE);
				textOrder.setText("距离排序");
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.show();
	}
	
	//取消注册接收器
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		this.unregisterReceiver(receiver);
	}
	
	/**
	 * 获取商店数据
	 * @param flag			表示请求数据的类型
	 * @param sortOrder   排序规则
	 */
	private void getShopData(final int flag,final String sortOrder) {
		try {
			// hasDataFlag is static on PullToRefreshView, set true before each request and set
			// false only when a next-page request finds no more data.
			PullToRefreshView.hasDataFlag = true;
			tdt.RunWithDialog(MiddleActivity.this, new ThreadWithDialogListener() {
				@Override
				public boolean TaskMain() {
					Http http = new Http(MiddleActivity.this);
					//远程请求服务器数据
					searchStr = etName.getText().toString();
					
					// Next-page requests also send the id of the last loaded shop; all other
					// requests send an empty string in its place.
					if (flag == PAGE_UP) {
						if (shopList.size() > 0) {
							model = http.getShopData("http://www.merchant-portal.example/front/spbusinessactivity/searchwithtype",
									currShopType, currIndex, sortOrder, searchStr,
									shopList.get(shopList.size() - 1).getId());
						} else {
							model = http.getShopData("http://www.merchant-portal.example/front/spbusinessactivity/searchwithtype",
									currShopType, currIndex, sortOrder, searchStr, "");
						}
					} else {
						model = http.getShopData("http://www.merchant-portal.example/front/spbusinessactivity/searchwithtype",
								currShopType, currIndex, sortOrder, searchStr, "");
					}

					return true;
				}
				/**
				 * 后台任务执行后，返回的数据在这里处理
				 */
				@Override
				public boolean OnTaskDone() {
					
					// Outcomes are a null model, a non-success status, success with null data, or
					// success with data; a paging request steps currIndex back on every outcome
					// except a non-empty page.
					if (model != null) {
						if (model.getStatus().equals("success")) {
							if (model.getData() != null) {
								// The empty-result tip is dropped before new data is shown.
								listView.removeFooterView(footView);
								if (flag == PAGE_UP) {
									ArrayList<ShopInfoModel> nextList = model.getData();
			            		 	// Example: with currIndex 3 a pull-up requests page 4; an
			            		 	// empty page sets it back to 3 and clears hasDataFlag.
			            		 	if(nextList.size() > 0) {
			            			 	shopList.addAll(nextList);
			            			 	Log.i("info", "上刷新：" + shopList.size());
			            			 	refreshListView();
			            			 	PullToRefreshView.hasDataFlag = true;
			            		 	} else {
			            		 		PullToRefreshView.hasDataFlag = false;
			            		 		--currIndex;
			            		 	}
		                	} else {
		                		// The list object is replaced, so isFirst makes refreshListView
		                		// build a new adapter for it rather than notify the old one.
		                		shopList = model.getData();
		                		isFirst = true;
		                		refreshListView();
		                		Log.i("info", "下拉刷新：" + shopList.size());
		                	}
		                } else {
	            		//不存在更多数据信息
	            		if (flag == PAGE_DEFAULT) {
	            			shopList.clear();
	            			refreshListView();
	            			// Removing before adding keeps the footer from being attached twice
	            			// across repeated empty results.
	            			listView.removeFooterView(footView);
	    						listView.addFooterView(footView);
	    						// The tip differs for an empty keyword and for a search that found
	    						// nothing.
	    						if(searchStr.equals("")) {
	    							textTips.setText("亲，没有数据 ~");
	    						} else {
	    							textTips.setText("无法查询到该店铺信息");
	    						}
	            		} else if (flag == PAGE_UP) {
	            			PullToRefreshView.hasDataFlag = false;
	            			--currIndex;
	            		}
	                	}
	            	} else if (flag == PAGE_UP) {
	            		--currIndex;
	            	}
					} else if (flag == PAGE_UP) {	//下一页请求失败，保留已加载的列表
						--currIndex;
					} else {				//请求失败
						// A null model means the request failed; outside paging the list is emptied
						// the same way as an empty first page.
						shopList.clear();
						refreshListView();
						listView.removeFooterView(footView);
	    				listView.addFooterView(footView);
	    				if(searchStr.equals("")) {
							textTips.setText("亲，没有数据 ~");
						} else {
							textTips.setText("无法查询到该店铺信息");
						}
					}
					return false;
				}
				@Override
				public boolean OnTaskDismissed() {
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新ListView
	 */
	private void refreshListView() {
		// isFirst is true for the first fill and after the list object is replaced; otherwise the
		// existing adapter is notified.
		if (isFirst) {
			shopAdapter = new MiddleAdapter(MiddleActivity.this, shopList);
			listView.setAdapter( shopAdapter );
			isFirst = false;
		}else {
			shopAdapter.notifyDataSetChanged();
		}
	}
	
	//按两次退出程序
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms ends the process; presses at 10000 and 11500 ms exit,
		// while 10000 and 12500 ms show the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	//自定义广播接收器
	class ScrollReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.SCROLL_VIEW")){
				int position = intent.getIntExtra("position", 0);
				// A missing extra defaults to 0; positions outside typeList are ignored.
				if (typeList == null || position < 0 || position >= typeList.size()) {
					return;
				}
				ShopTypeDataModel model = typeList.get(position);
				// The type's code filters every later request, and paging restarts at page 1.
				currShopType = model.getCode();
				currIndex = PAGE_DOWN;
				//开始尝试获取新数据
				getShopData(PAGE_DEFAULT,order);
			}
		}
	}
}
