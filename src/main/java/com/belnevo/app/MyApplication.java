/*
 * Sets up app-wide services when the process starts: a preferences helper, the ImageLoader
 * singleton, a location client and the crash handler. Activities registered with addActivity can
 * all be finished together by exit. The location listener writes "longitude,latitude" into
 * currentLocation and stops the client after a valid reading. It also stops after three readings
 * have been processed.
 */
package com.belnevo.app;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belnevo.util.CrashHandler;
import com.belnevo.util.media.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	
	/**
	 * Set in onCreate. getInstance builds one with new only if none has been set yet.
	 */
	private static MyApplication instance;   
	private List<Activity> activityList = new LinkedList<Activity>();
	public SharedPreferencesUtil sp;
	//百度地图相关
	public LocationClient mLocationClient = null;
	public String currentLocation = "";
	public int tryTime = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this; 
		
		sp = new SharedPreferencesUtil(this);
		
		// 初始化ImageLoader
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		// Initialized here, before any adapter calls ImageLoader.getInstance() to display images.
		ImageLoader.getInstance().init(configuration);
		initLocation();
		
		//捕获全局异常
        CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.init(getApplicationContext()); 
	}

	// 单例模式中获取唯一的MyApplication实例
	public static MyApplication getInstance() {   
		if (null == instance) {   
			instance = new MyApplication();   
		}   
		return instance;   
	}   

	// 添加Activity到容器中   
	public void addActivity(Activity activity) {   
		activityList.add(activity);   
	}   

	// 遍历所有Activity并finish   
	public void exit() {   
		// Finishes every activity ever added. Nothing in this class removes entries from
		// activityList.
		for(Activity activity:activityList) {
			activity.finish();   
		}   
	}
	
	public void initLocation(){
		// Reset so each call to initLocation gets a fresh set of three attempts.
		tryTime = 0;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		// The client requests a new fix every 3000 ms until stop is called.
		int span=3000;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置需要地址信息
		option.setNeedDeviceDirect(true);//设置需要设备方向结果
		mLocationClient = new LocationClient(this);     //声明LocationClient类
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener( new BDLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null){	
					//最多定位3次
					if(tryTime >= 3){
						mLocationClient.stop();
						return;
					}
					// Counts processed readings 1, 2, 3; the next callback then finds tryTime at 3
					// and stops the client.
					tryTime++;
					try {
						currentLocation = location.getLongitude()+ "," + location.getLatitude();
						// A reading whose two coordinates both print as Double.MIN_VALUE counts as
						// invalid. currentLocation is cleared and polling continues.
						if(currentLocation.equals("4.9E-324,4.9E-324")){
							//无效坐标，继续定位
							currentLocation = "";
						}else{
							//定位到正确位置了，停止
							mLocationClient.stop();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}	
		});
		//开始定位
		mLocationClient.start();
		// The client is started first, then an immediate request is made rather than waiting for
		// the first scan interval.
		mLocationClient.requestLocation();
	}
	
}
