/*
 * Starts a native game from an Android activity. It loads the native libraries, then hands the
 * native side the system info, launch parameters, game data root, device identifier and render
 * size before the base onCreate runs. If no external storage path is found, a background thread
 * keeps posting messages to the main-thread handler, which shows an error dialog whose Exit button
 * finishes the activity. The InitOK flag gates the receiver, audio and cursor work, so none of it
 * runs on that failed path. Phone connect and disconnect broadcasts are passed to native code, and
 * stopping the activity ends the whole process.
 */
package com.app.xjiajia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.fmod.FMODAudioDevice;

public class XGame extends NativeActivity
{
	/**
	 * Shared static settings object, filled from XML resources in onCreate and then passed whole
	 * to nativeSetSystemInfo.
	 */
	public static XSystemInfo mSystemInfo = new XSystemInfo();
	
	ProgressDialog mProcDialog;
	
	// 游戏数据存放路径
	public String sdCardPath = "";
	/**
	 * Built by joining the Android id, the MAC address and the Ethernet MAC address, then sent to
	 * native code as the device id.
	 */
	public String mDeviceIndentiy = "";
	/**
	 * The game name, taken as the text before the first space of the Params extra; it labels the
	 * analytics events begun in onResume and ended in onPause.
	 */
	private String strGame = "";
    public static int ISGameQuit = 0;

    // Name of the connected device
    private String mConnectedDeviceName = null;

    /**
     * Created in onCreate on the main thread, so messages posted from ThreadStoragePathCheck are
     * handled where showDialog may be called.
     */
    public Handler mMainHandler; // 主ui线程的handler. 
    
    // Layout Views
    private TextView mTitle;

    private StringBuffer mOutStringBuffer;
    
    private static final String TAG = "X++Game";
    private static final boolean D = true;
    
    /**
     * Of these ids, onCreateDialog builds dialogs only for DIALOG_DOWNLOAD_PROGRESS and
     * DIALOG_STORAGE_PATH_CHECK; any other id yields null.
     */
    private static final int DIALOG_BT_PAIRED_LIST = 1;
	private static final int DIALOG_BT_START_SERACH = 2;
	private static final int DIALOG_BT_SERACH_LIST = 3; 
	private static final int DIALOG_SELECT_GAME = 9;  
	private static final int DIALOG_LOAD_PROGRESS = 10; 
	private static final int DIALOG_DOWNLOAD_PROGRESS = 11;
	public static final int DIALOG_STORAGE_PATH_CHECK = 12;

    /**
     * Set true only at the end of the branch where a storage path exists.
     */
    private boolean InitOK = false;
    
    private FMODAudioDevice		mFMODAudioDevice = new FMODAudioDevice(); // fmod音频库  
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	if (D) Log.e(TAG, "++ ON CREATE ++");

    	// Must run before any native method below; a library that fails to load throws
    	// UnsatisfiedLinkError and aborts onCreate.
    	loadAllLibrary();
        // Keep screen on whilst running
 		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
 								  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

 		XUtility.UsetDataDir = this.getFilesDir().toString();
 		
 		//获得系统信息
 		mSystemInfo.loadXMLSetting(getResources(), this);
        
 		// 处理主线程消息
 		mMainHandler = new Handler() {
 			@Override
 			public void handleMessage(Message msg) {
 				 String msg_str = (String)msg.obj;
 				 // Reacts only to the text posted by ThreadStoragePathCheck.
 				 if (msg_str == "StoragePathCheck") {
 					showDialog(DIALOG_STORAGE_PATH_CHECK);		
 				 }
 			}
 		};
 		
 		sdCardPath = mSystemInfo.getExternalStoragePath();
 		
 		// No storage path means no native setup and no receivers; only the repeating check thread
 		// starts, and InitOK stays false.
 		if (sdCardPath == null) {
 			// storage path is null
 			Log.e(TAG, "SDCard path is null");
 			(new ThreadStoragePathCheck()).start();
 			super.onCreate(savedInstanceState);
 		} else {
 			// device config
 	 		XUtility.checkDeviceConfigXML(sdCardPath);
        
 	 		 // 得到androidid 能做设备区分 
 	 		mDeviceIndentiy = XUtility.getAndroidId(XGame.this);
 	 		mDeviceIndentiy += XUtility.getMacAddr(XGame.this);
 	 		mDeviceIndentiy += XUtility.getEthMacAddress();
 	 	
 			Log.e(TAG, "XGame Process:" + android.os.Process.myPid());
 			
 			requestWindowFeature(Window.FEATURE_NO_TITLE);	
 			
 			String strGameParams = this.getIntent().getStringExtra("Params");
 			if (strGameParams == null) strGameParams = "";
 			Log.i(TAG, "GameParams: "+strGameParams);
 		    // 截取strGameParams第一个空格前的子字符串作为游戏名
 			int end = strGameParams.indexOf(" ");
 			// For Params "racing -level 2", end is 6 and strGame is "racing"; with no space the
 			// whole string is used, and with no extra it is "".
 			strGame = end < 0 ? strGameParams : strGameParams.substring(0,end);
 		 
 			
 			// One receiver registered under two filters; the single unregisterReceiver in
 			// onDestroy removes both registrations.
 			IntentFilter filter = new IntentFilter("jiajiaphoneconnect");
 			this.registerReceiver(mReceiver, filter);
 			filter = new IntentFilter("jiajiaphonedisconnect");
 			this.registerReceiver(mReceiver, filter);
 			
 			nativeSetSystemInfo(mSystemInfo);
 			
 			String sJavaFileDir = this.getFilesDir().toString();
 			
 			Log.e(TAG, "Java File: "+ sJavaFileDir);
 			
 			// The game data root passed to native code is sdCardPath, a separator, then
 			// XUtility.GamePathRoot.
 			nativeSetLaunchParams(strGameParams, sdCardPath + File.separator +XUtility.GamePathRoot, mDeviceIndentiy, sJavaFileDir);
 			
 			//设置渲染分辨率
 			DisplayMetrics dm = XUtility.getDisplayMetrics(this);
 			// The width is derived as 16:9 from the height using integer division: a value of 720
 			// gives 720/9=80 and 80*16=1280, while 1000 gives 111*16=1776.
 			nativeResize(mSystemInfo.getResolutionState() / 9 * 16, mSystemInfo.getResolutionState(), dm.widthPixels, dm.heightPixels);
 			
 			// activity初始化完成
 			InitOK = true;
 	        // Reached only after the native calls above, so the native side already has its
 	        // parameters and size when the base class starts.
 	        super.onCreate(savedInstanceState);
 		}
     }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (D) Log.e(TAG, "++ ON DESTROY ++");

		// Guarded because the receiver is registered only on the InitOK path.
		if (InitOK) this.unregisterReceiver(mReceiver);
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch(id) {

		case DIALOG_DOWNLOAD_PROGRESS:
			
			XSpecialSetting.displayCursor(this, true); 
			
			dialog = new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage("Game's Data Not Found!")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		                finish();
					}
					
				})
				.create();
			break;
			
		// The handler requests this id every 200 ms; showDialog builds it once through this method
		// and then reuses it.
		case DIALOG_STORAGE_PATH_CHECK:
			
			dialog = new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage("Game's Data Not Found!")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		                finish();
					}
					
				})
				.create();
			break;
        }
        return dialog;
    }
    @Override
    public void onStart() {
        super.onStart();
        if (D) Log.e(TAG, "++ ON START ++");
        if(InitOK)
        {
        	mFMODAudioDevice.start();
        }
    }
    @Override
	protected void onPause() {
		// Closes the "Game" event opened in onResume, using the same strGame label.
		MobclickAgent.onEventEnd(this, "Game", strGame);
		Log.e(TAG, "endgameparam: " + strGame);
		super.onPause();
		MobclickAgent.onPause(this);
		if (D) Log.e(TAG, "++ ON PAUSE ++");
		
		if(InitOK)
		{
			//游戏暂停或者退出时候，将鼠标还原到触屏模式
			XSpecialSetting.displayCursor(this, true);
			XSpecialSetting.setDefaultMode(this);

			mFMODAudioDevice.stop();
			// Once set up, pausing ends the activity, after audio has stopped and the cursor has
			// been restored.
			finish();
		}
		
	}	
    
    @Override
    public void onStop()
    {
 	   super.onStop();
 	   if (D) Log.e(TAG, "++ ON STOP ++");  
 	   this.finish();
 	   Log.e(TAG, "++ XGame Exit ++");  
 	   // The process is killed on every stop, whether or not InitOK was set.
 	   System.exit(0);
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, strGame);
		MobclickAgent.onEventBegin(this, "Game", strGame);
		Log.e(TAG, "begingameparam: " + strGame);
		if (D) Log.e(TAG, "++ ON RESUME ++");
	
		if(InitOK)
		{
			// 隐藏光标
			XSpecialSetting.displayCursor(this, false);
			
			//设置遥控器传感器为空中鼠标方式 
			XSpecialSetting.setRcSensorAirMouse(this);
		}
	}
    
    // 游戏主动退出
   public  void QuitLaunch(int stopService)
    {
 	   Log.e(TAG, "++ QuitLaunch Game++");   	   
 	   // Audio is stopped before finish and System.exit end the process.
 	   mFMODAudioDevice.stop();
 	   this.finish();
 	   System.exit(0);
    }
    
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			final String action = intent.getAction();				 			
			Log.e(TAG, "------------ xgame broadcast ------------");
			
			
			// Both actions pass the intent's phoneIp extra on to native code, with 0 for
			// disconnect and 1 for connect.
			if(action.equals("jiajiaphonedisconnect")) {
				Log.e(TAG, "recv broadcast jiajiaphonedisconnect");				
				nativeGetControllerServiceInfo(intent.getStringExtra("phoneIp"),0);
			}
			else if(action.equals("jiajiaphoneconnect")) {
				Log.e(TAG, "recv broadcast jiajiaphoneconnect");
				nativeGetControllerServiceInfo(intent.getStringExtra("phoneIp"),1);
			}				
		}
	};
	/**
     * 加载libs目录下的所有so库
     */
    private void loadAllLibrary()
    {
    	Log.e(TAG, "++ start loadLibrary ++");

    	System.loadLibrary("lua");
    	System.loadLibrary("ft2"); 
    	System.loadLibrary("tinyxml");
    	System.loadLibrary("minizip");
   	    System.loadLibrary("fmodex");
   	    System.loadLibrary("fmodevent");
    	
    	System.loadLibrary("Engine");
    	System.loadLibrary("RenderDriver");
    	System.loadLibrary("GUISystem");
    	System.loadLibrary("PhysicsSystem");
		System.loadLibrary("FModAudio");
		System.loadLibrary("input_client");
		System.loadLibrary("InputManager");		
		System.loadLibrary("gdk_core");
		System.loadLibrary("gdk_net");
		System.loadLibrary("utility");
		System.loadLibrary("curl");
		System.loadLibrary("filesynmgr");
		System.loadLibrary("gdk_common");
		System.loadLibrary("gdk_jiajia");
		System.loadLibrary("GameCommon");
    	System.loadLibrary("tvpay-first");
    	System.loadLibrary("chinatvpay_jni");
    	System.loadLibrary("Launch");
    	Log.e(TAG, "++ loadLibrary success ++");
    }
	
	 public native int nativeInit(String dataFilePath, String sdCardPath, String androidid,String FilesPath);
	 public native int nativeSetLaunchParams(String params, String sdCardPath,String deviceid,String FilesPath);
	 private native void nativeResize(int width, int height, int widthphysical, int heightphysical);
	 // to get controller service information game will call this interface 
     public native void nativeGetControllerServiceInfo(String phoneip, int method);
     //获取系统信息
     public native void nativeSetSystemInfo(XSystemInfo systeminfo);
     /**
      * Sends one StoragePathCheck message every 200 ms until bThreadStoragePathCheck becomes true
      * or the thread is interrupted.
      */
     class ThreadStoragePathCheck extends Thread {
     	
     	@Override
     	public void run() {
     		try {
     			while (!bThreadStoragePathCheck) {
     				Message msg = mMainHandler.obtainMessage();
     				msg.obj = "StoragePathCheck";
     				mMainHandler.sendMessage(msg);
     				Thread.sleep(200);
     			}
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    }
     /**
      * Loop condition for ThreadStoragePathCheck; setting it true stops the repeated dialog
      * requests.
      */
     public boolean bThreadStoragePathCheck = false;
}
