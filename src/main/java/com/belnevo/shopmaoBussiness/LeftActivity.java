/*
 * Shows a paged list of task items fetched over HTTP: pull-down reloads page 1, and pull-up
 * appends the next page. Every load goes through getData, which makes the request in TaskMain and
 * applies the result in OnTaskDone. Both callbacks share the fields model, list and currIndex.
 * refreshListView builds a new adapter when isFirst is set and otherwise only notifies the
 * existing one. Tapping an item stores a detail URL in MainActivity.address and sends broadcasts
 * to open it and to close the bottom bar.
 */
package com.belnevo.shopmaoBussiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevo.adapter.LeftAdapter;
import com.belnevo.model.TaskDataModel;
import com.belnevo.model.TaskModel;
import com.belnevo.task.Http;
import com.belnevo.task.ThreadWithDialogListener;
import com.belnevo.task.ThreadWithDialogTask;
import com.belnevo.util.ConnectManager;
import com.belnevo.util.UpdateApp;
import com.belnevo.util.view.PullToRefreshView;

import java.util.ArrayList;

/**
 * 左侧列表activity
 * 
 */
public class LeftActivity extends Activity {
	private PullToRefreshView mPullRefreshListView;// 自定义控件
	private ListView listView;
	private LeftAdapter mAdapter;
	ThreadWithDialogTask tdt;
	TaskModel model;
	ArrayList<TaskDataModel> list = new ArrayList<TaskDataModel>();
	/**
	 * Pages are numbered from 1. A pull-up raises this before its request, and an empty or failed
	 * pull-up lowers it again, so it stays on the last page that returned items.
	 */
	int currIndex = 1; // 设置当前页为 1（第一页）
	static final int FLAG_DEFAULT = 0; // 默认加载
	static final int FLAG_DOWN = 1; // 下拉
	static final int FLAG_UP = 2; // 上拉
	/**
	 * Every branch that replaces list with a new object sets this back to true, so the next
	 * refreshListView builds an adapter around the new list.
	 */
	boolean isFirst = true; // 是否需要重新创建适配器
	/**
	 * Starts at 0, so currentTimeMillis minus this is always over 2000 on the first Back press,
	 * and that press only shows the toast.
	 */
	long mExitTime = 0;// 退出时间
	TextView textTips; // 用于提示用户 网络错误信息


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left);

		// 检测是否有最新版本
		UpdateApp mUpdateApp = new UpdateApp(this);
		mUpdateApp.doWork();

		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.pullToRefreshList);
		listView = (ListView) findViewById(R.id.list_left);
		textTips = (TextView) findViewById(R.id.text_left);
		getData(FLAG_DEFAULT);
		// 下拉刷新
		mPullRefreshListView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						Log.e("TAG", "onPullDownToRefresh");
						currIndex = 1;
						getData(FLAG_DOWN);
						mPullRefreshListView.onHeaderRefreshComplete();
					}
				});

		// 上拉加载
		mPullRefreshListView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						Log.e("TAG", "onPullUpToRefresh");
						// Example: once pages 1 and 2 are loaded, currIndex is 2 and this makes it
						// 3. If page 3 comes back empty, OnTaskDone steps it back to 2.
						currIndex++;
						getData(FLAG_UP);
						mPullRefreshListView.onFooterRefreshComplete();
					}
				});

		
		//列表项的点击事件，直接跳转到记录详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The following broadcast carries no extras, so the page to open is passed through
				// this static field, with the tapped item's id as a query parameter.
				MainActivity.address = "file:///android_asset/jianhurenwu.html?" +
						"id=" + list.get(position).getId();
				intent.setAction("android.intent.action.OPEN_ZMSB");
				sendBroadcast(intent);
				
				//关闭底部栏
				Intent intent2 = new Intent();
				intent2.setAction("android.intent.action.CLOSE_BOTTOM");
				sendBroadcast(intent2);
			}
		});
	}

	private void getData(final int flag) {
		try {
			if (!ConnectManager.isNetworkConnected(LeftActivity.this)) {
				mPullRefreshListView.setVisibility(View.GONE);
				textTips.setVisibility(View.VISIBLE);
				textTips.setText("亲，网络出问题了 ~");
			} else {
					tdt = new ThreadWithDialogTask();
					tdt.RunWithMsg(LeftActivity.this, new ThreadWithDialogListener() {
						public boolean TaskMain() {
							Log.i("info", "TaskMain 中pageIndex" + currIndex);
							Http http = new Http(LeftActivity.this);
							// 判断是否为上拉刷新
							if (flag == FLAG_UP) {
								// 已有数据时，以最后一项的 id 继续加载
								if (list.size() > 0) {
									// Besides the page number, a pull-up sends the id of the last
									// loaded item. With an empty list it sends "" as for a fresh
									// load.
									model = http.getLeftData(currIndex, list.get(list.size() - 1).getId());
								} else {
									model = http.getLeftData(currIndex, "");
								}
							} else {
								// 下拉刷新获取最新的数据
								model = http.getLeftData(currIndex, "");
							}
							return true;
						}

						public boolean OnTaskDone() {
							if (model != null) {
								// Any status other than "success" leaves the list and views
								// unchanged; a pull-up steps its page back.
								if (model.getStatus().equals("success")) {
									if (model.getData() != null) {
										mPullRefreshListView.setVisibility(View.VISIBLE);
										textTips.setVisibility(View.GONE);
										if (flag == FLAG_UP) {
											ArrayList<TaskDataModel> nextList = model
													.getData();
											if (nextList.size() > 0) {
												// Pull-up appends to the existing list object
												// without setting isFirst, so refreshListView only
												// notifies the current adapter.
												list.addAll(nextList);
												Log.i("info", "上刷新：" + list.size());
												refreshListView();
												PullToRefreshView.hasDataFlag = true;
											} else {
												// hasDataFlag is a static on PullToRefreshView. It
												// is set true when a page adds items and false when
												// a page returns none.
												PullToRefreshView.hasDataFlag = false;
												currIndex--;
											}

										} else if (flag == FLAG_DOWN) {
											// Pull-down keeps the current list only when both
											// lists have the same size and every item matches on
											// id, imgpath, jianjie and detailinfo. With 10 items
											// of which 9 match, equalCount is 9, which is not 10,
											// so the whole list is replaced. A size mismatch skips
											// the loop and replaces the list as well.
											int equalCount = 0;
											ArrayList<TaskDataModel> preList = model.getData();
											if (preList != null) {
												if (list.size() == preList.size()) {
													for (int i = 0; i < list.size(); i++) {
														if (list.get(i).getId().equals(preList.get(i).getId())
																&& list.get(i).getImgpath().equals(preList.get(i).getImgpath())
																&& list.get(i).getJianjie().equals(preList.get(i).getJianjie())
																&& list.get(i).getDetailinfo().equals(preList.get(i).getDetailinfo())) {
															equalCount++;
														}
													}
												}
												
												if (list.size() != preList.size() || equalCount != list.size()) {
													list = model.getData();
													isFirst = true;
													refreshListView();
												}
											} else {
												refreshListView();
											}
											Log.i("info", "下拉刷新：" + list.size());
										} else {
											// 默认加载
											list = model.getData();
											isFirst = true;
											refreshListView();
											Log.i("info", "下拉刷新：" + list.size());
										}

									} else {
										// For a default load or pull-down with no data, the list
										// view is hidden and a tip is shown in its place. A
										// pull-up only steps the page back and leaves the loaded
										// items visible.
										if (flag != FLAG_UP) {
											refreshListView();
											mPullRefreshListView.setVisibility(View.GONE);
											textTips.setVisibility(View.VISIBLE);
											textTips.setText("亲，没有数据 ~");
										} else {
											PullToRefreshView.hasDataFlag = false;
											currIndex--;
										}
									}
								} else if (flag == FLAG_UP) {
									currIndex--;
								}
							} else if (flag == FLAG_UP) {
								// 上拉请求失败，保留已加载的列表
								currIndex--;
							} else {
								// A null model on a default load or pull-down shows the same "no
								// data" tip as a success with no data.
								refreshListView();
								mPullRefreshListView.setVisibility(View.GONE);
								textTips.setVisibility(View.VISIBLE);
								textTips.setText("亲，没有数据 ~");
							}
							return false;
						}

						public boolean OnTaskDismissed() {
							return false;
						}
					}, "正在加载...");
				
			}
		} catch (Exception e) {
			// Any exception thrown while starting the load is printed, and the views are left as
			// they were.
			e.printStackTrace();
		}
	}

	/**
	 * Either builds a new adapter around the current list object, on the first call or after list
	 * was replaced, or tells the existing adapter that its items changed.
	 */
	private void refreshListView() {
		if (this.isFirst) {
			mAdapter = new LeftAdapter(LeftActivity.this, list);
			listView.setAdapter(mAdapter);
			isFirst = false;
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 监听手机按键，具体在此时表示当前活动处于响应这个动作时退出程序，
	 * 点击第一次给提示，第二次点击则确定退出
	 */
	@Override
	public void onBackPressed(){  
        // Example: a press at t=0 shows the toast, and a press at t=1500 ms ends the process. A
        // second press at t=2500 ms would instead show the toast again and restart the two-second
        // window.
        if((System.currentTimeMillis() - mExitTime) > 2000){  
            Toast.makeText(LeftActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();  
            mExitTime = System.currentTimeMillis();
        } else {  
            android.os.Process.killProcess(android.os.Process.myPid()); 
            System.exit(0);
        }
    }
}
