/*
 * Runs a game launcher on top of NativeActivity. onCreate loads the native libraries, checks game
 * data and a possible app update, and settles the launch mode. It then hands the launch mode,
 * paths, device identity and screen size to native code before letting NativeActivity start.
 * Download, extract and copy reports arrive through GameDataDownloadState and
 * CopyGameDataFromAssets, which post string-keyed messages to mMainHandler; that handler runs on
 * the UI thread and opens the matching managed dialog or moves its progress bar. Dialog buttons
 * answer through the native flag setters or end the process through QuitLaunch, and
 * ImageProgressDialog is the rotating-image progress dialog used for download, extract and copy.
 */
package com.app.xjiajia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.android.AlixPay;
import com.alipay.android.MobileSecurePayHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.fmod.FMODAudioDevice;

public class XLaunch extends NativeActivity {

    private static final String TAG = "X++Launch";
    /**
     * D gates only the entry logs in onCreate and StartTVPay; every other Log call here runs
     * regardless of it.
     */
    private static final boolean D = true;

    // Dialog ids
    public static final int DIALOG_STORAGE_PATH_CHECK = 12;
    /**
     * These ids are the keys passed to showDialog and switched on in onCreateDialog; the activity
     * builds each id's dialog once and reuses it, so the values must stay distinct (10 through 24
     * here).
     */
    public static final int DIALOG_SPACE_CHECK = 13;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 11;
    public static final int DIALOG_EXTRACT_PROGRESS = 14;
    public static final int DIALOG_EXTRACT_FINISH = 15;
    public static final int DIALOG_EXTRACT_READY = 16;
    public static final int DIALOG_EXTERNAL_ERROR = 17;
    public static final int DIALOG_RUN_NEWAPK = 18;
    public static final int DIALOG_DOWNLOAD_NEWAPK = 19;
    public static final int DIALOG_INSTALL_NEWAPK = 20;
    public static final int DIALOG_DOWNLOAD_NEWAPK_ERROR = 21;
    public static final int DIALOG_EXTRACT_FAILED = 22;
    public static final int DIALOG_GAME_COPYING = 23;
    public static final int DIALOG_GAME_LACKOFSPACE = 24;
    
    
    /**
     * Unlike the download, extract and copy dialogs, this id builds a plain non-cancelable
     * ProgressDialog with fixed English text.
     */
    public static final int DIALOG_LOAD_PROGRESS = 10;

    public static int IWidth = 0;
    public static int IHeight = 0;
    public static int ISGameQuit=0;

    /**
     * Static, so one instance is shared by every XLaunch; onCreate fills it from XML resources,
     * reads the storage path and resolution from it, and passes it to native code through
     * nativeSetSystemInfo.
     */
    public static XSystemInfo mSystemInfo = new XSystemInfo();
    public Handler mChildLoopHandler;
    /**
     * Built in onCreate on the UI thread; every other method and thread here reports by posting a
     * Message whose obj is a command string, so nothing may post before onCreate has assigned it.
     */
    public Handler mMainHandler;
    private StringBuffer mOutStringBuffer;
    ProgressDialog mProcDialog;
    private TextView mTitle;

    /**
     * External storage root taken from mSystemInfo; the game data root, the cache directory and
     * the language file all sit under it, and GetSpaceSize measures free space on it.
     */
    public String sdCardPath = "";
    /**
     * Set only at the end of onCreate; onStart, onPause and onResume skip audio, cursor and quit
     * handling while it is false.
     */
    private boolean InitOK = false;
    public boolean bClickedDownload = false;

    // Tag
    public static final int Tag_Version_Client = 1;
    /**
     * Flags passed to nativeGetVersionInfo: onResume sends Tag_Version_Client to analytics, and
     * GetSpaceSize builds the cache file path from Tag_Version_Base and Tag_Version_ResourceFile.
     */
    public static final int Tag_Version_ResourceNum = 2;
    public static final int Tag_Version_Base = 3;
    public static final int Tag_Version_Num = 4;
    public static final int Tag_Version_ResourceFile = 5;
    public static final int Tag_Version_DownloadLog = 6;
    /**
     * Built in onCreate as a 16-character default prefix followed by the Wi-Fi and Ethernet MAC
     * strings; StartTVPay strips the prefix again with substring(16).
     */
    public String mDeviceIndentiy = "";
    /**
     * Label of the timed analytics event "Game", set to "Lobby" in onCreate, begun in onResume and
     * ended in onPause.
     */
    private String strGame = "";
    ProgressDialog dialogdownLoading = null;
    /**
     * The three image dialogs are null until onCreateDialog first builds the download, extract or
     * copy dialog; the handler branches that set their max or progress rely on the matching show
     * message having arrived first.
     */
    public ImageProgressDialog dialogDownloadData = null;
    public ImageProgressDialog dialogExtractZip = null;
    public ImageProgressDialog dialogCopyData = null;
    /**
     * The activity itself, kept so anonymous listeners and the handler can pass it to the
     * analytics calls where this would mean the inner object.
     */
    public Context mContext=this;

    private boolean bLaunchMode = false;

    private String mConnectedDeviceName = null;

    // fmod
    private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();

    /**
     * When true, ThreadStoragePathCheck posts nothing; the flag is read once, before its 200 ms
     * sleep.
     */
    public boolean bThreadStoragePathCheck = false;
    /**
     * Starts as the raw launchParams extra; onCreate then replaces it with a fixed lobby mode when
     * it is absent or when the launch returns from payment or store install, so it is never null
     * after onCreate.
     */
    private String LaunchMode = null;
    public boolean bBackFromPay = false;

    public String szBundleParams=null;
 
    /**
     * Update helper bound to this activity: it checks game data and new APKs, keeps the tip time,
     * removes files and writes the download log.
     */
    private XUpdate mUpdateManager;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps here matters: libraries load before any native method is called, the
        // launch parameters and screen size reach native code before super.onCreate lets
        // NativeActivity start the native side, and InitOK is set just before that final call.
        if (D) {
            Log.e(TAG, "++ ON CREATE ++");
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Receive the phone connect and disconnect broadcasts
        IntentFilter phoneconnect=new IntentFilter("jiajiaphoneconnect");
        // One receiver serves both phone actions; it stays registered until onDestroy.
        this.registerReceiver(mReceiver,phoneconnect);
        IntentFilter phonedisconnect=new IntentFilter("jiajiaphonedisconnect");
        this.registerReceiver(mReceiver,phonedisconnect);
        
        // Points XUtility at the app's private files directory before the XUtility calls further
        // down use it.
        XUtility.UsetDataDir = getFilesDir().toString();

        // get System Info.
        
        mSystemInfo.loadXMLSetting(getResources(), this);

        // Dispatch uses equals on msg.obj, so a sender must always set obj to a String; a message
        // without obj throws a NullPointerException here, and an unknown string does nothing.
        // Example: "Extract Max" with arg1 500, then "Extract Process" with arg1 125, leaves the
        // extract bar at 125 of 500 and its text at "25% ".
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	String strMessage = (String)msg.obj;
                // showDialog builds the download dialog on its first use and shows the cached one
                // afterwards, so dialogDownloadData is assigned only once.
                if (strMessage.equals("Downloading")) {
                    showDialog(DIALOG_DOWNLOAD_PROGRESS);
                    Log.e("DEBUGERROR", "create download dialog");
                } else if (strMessage.equals("StoragePathCheck")) {
                    MobclickAgent.onEvent(mContext, "DownloadNeeded");
                    showDialog(DIALOG_STORAGE_PATH_CHECK);
                } else if (strMessage.equals("space")) {
                    showDialog(DIALOG_SPACE_CHECK);
                } else if (strMessage.equals("Ready to Extract")) {
                    showDialog(DIALOG_EXTRACT_READY);
                } else if (strMessage.equals("Start Extract")) {
                    showDialog(DIALOG_EXTRACT_PROGRESS);
                } else if (strMessage.equals("Extract Max")) {
                    dialogExtractZip.setMax(msg.arg1);
                } else if (strMessage.equals("Extract Process")) {
                    dialogExtractZip.setProgress(msg.arg1);
                } else if (strMessage.equals("Extract Finish")) {
                    showDialog(DIALOG_EXTRACT_FINISH);
                    MobclickAgent.onEvent(mContext, "DownloadFinish");
                } else if (strMessage.equals("Extract Failed")) {
                    // A failed download is also reported as "Extract Failed", so the download
                    // dialog is closed first when it exists, before the failure dialog opens.
                    if (dialogDownloadData != null) {
                        dialogDownloadData.cancel();
                    }
                    showDialog(DIALOG_EXTRACT_FAILED);
                } else if (strMessage.equals("ExtrenalStorageError")) {
                    showDialog(DIALOG_EXTERNAL_ERROR);
                } else if (strMessage.equals("Start Extract After Copy")) {
                    // Same as "Start Extract" but also releases native code to start;
                    // GameDataDownloadState sets that flag itself and posts plain "Start Extract"
                    // instead.
                    nativeSetCanStartDownloadingGamesData();
                    showDialog(DIALOG_EXTRACT_PROGRESS);
                } else if (strMessage.equals("Copy Game Data")) {
                    showDialog(DIALOG_GAME_COPYING);
                } else if (strMessage.equals("SetCopyProess")) {
                    Log.e(TAG, "get message SetCopyProess" + msg.arg1);
                    dialogCopyData.setProgress(msg.arg1);
                } else if (strMessage.equals("SetCopyMax")) {
                    Log.e(TAG, "get message SetCopyMax" + msg.arg1);
                    dialogCopyData.setMax(msg.arg1);
                } else if (strMessage.equals("Lack of space")) {
                    showDialog(DIALOG_GAME_LACKOFSPACE);
                } else if (strMessage.equals("Run New Apk")) {
                    // "Run New Apk", "Install New Apk" and "Download Error" hold native code in
                    // its waiting-for-update state until the user answers the dialog; "Download
                    // New Apk" and "Check New APK Fail" instead let the game load, the first while
                    // XUpdate downloads in the background.
                    nativeSetIsWaitingUpdateProgram();
                    showDialog(DIALOG_RUN_NEWAPK);
                } else if (strMessage.equals("Download New Apk")) {
                    nativeSetCanStartLoadingGame();
                    mUpdateManager.DownloadNewAPK();
                } else if (strMessage.equals("Install New Apk")) {
                    nativeSetIsWaitingUpdateProgram();
                    showDialog(DIALOG_INSTALL_NEWAPK);
                } else if (strMessage.equals("Download Error")) {
                    nativeSetIsWaitingUpdateProgram();
                    showDialog(DIALOG_DOWNLOAD_NEWAPK_ERROR);
                } else if (strMessage.equals("SetProgressMaxValue")) {
                    dialogDownloadData.setMax(msg.arg1);
                } else if (strMessage.equals("SetProgressNowValue")) {
                    dialogDownloadData.setProgress(msg.arg1);
                } else if (strMessage.equals("Check New APK Fail")) {
                    nativeSetCanStartLoadingGame();
                }
            }
        };

        // Get the Launch Params
        Bundle bundle = getIntent().getExtras();
        // Of the extras, only launchParams is used by value; TVPayResult and Install matter only
        // by being present, marking a return from payment or from the pay-app install.
        boolean bInstallAliPay = false;
        String PayResult=null;
        String sAliPayInstall=null;
        
        if (bundle != null) {
        	szBundleParams=bundle.getString("launchParams");
            Log.i(TAG, "LaunchParams" + szBundleParams);
            
            
           PayResult = bundle.getString("TVPayResult");
           sAliPayInstall = bundle.getString("Install");
           
            if (PayResult != null) {
                Log.i(TAG, "tvPayResult:" + PayResult);
                bBackFromPay = true;
            }
            if (sAliPayInstall != null) {
                bInstallAliPay = true;
            }
        
            LaunchMode = szBundleParams;
        }
 
       // Must run before the first native call, nativeSetIsWaitingDownloadingGamesData in the
       // branch below or nativeSetSystemInfo further on.
       loadAllLibrary();
        
        mUpdateManager = new XUpdate(this);
        // get the storage path
        sdCardPath = mSystemInfo.getExternalStoragePath();

        // A positive result means game data is usable; zero or negative puts native code in its
        // waiting-for-download state, and -1 also deletes the data directory of the old layout
        // under OldGamePathRoot.
        int res = mUpdateManager.CheckGamesData();
        if (res > 0) {
        	//update device_config.xml
        	XUtility.checkDeviceConfigXML(sdCardPath);
        	
            int nowtime = mUpdateManager.GetNowTime();
            int tiptime = mUpdateManager.ReadTipTime();
            Log.e(TAG, "LaunchMode " + LaunchMode + " check nowtime "
                    + nowtime + " tiptime " + tiptime);

            // The new-APK check runs only for a plain launch without launchParams and only when
            // the saved tip time differs from now; the "later" buttons save the tip time, so a
            // matching GetNowTime value skips the check.
            if (LaunchMode==null  && nowtime != tiptime) {
                mUpdateManager.CheckNewAPK();
            }
        } 
        else {
            // Native code stays waiting until a dialog button calls
            // nativeSetCanStartDownloadingGamesData.
            nativeSetIsWaitingDownloadingGamesData();
            if (res == -1) {
                String gamedatapath = sdCardPath + File.separator
                        + XUtility.OldGamePathRoot;
                File gamedatafile = new File(gamedatapath);
                if (gamedatafile.exists()) {
                    mUpdateManager.RemoveFile(gamedatafile);
                }
            }
        }

        // Create Language Config
        XUtility.UpdateLanguageFile(sdCardPath);

        // DeviceIndentiy Is (WifiMac + ETHMac)
        mDeviceIndentiy = "XXXXXXXXXXXXXXXX"; // Default Value
        // Identity is the 16 'X' characters followed by the Wi-Fi MAC and then the Ethernet MAC
        // strings.
        mDeviceIndentiy = mDeviceIndentiy + XUtility.getMacAddr(this);
        mDeviceIndentiy = mDeviceIndentiy + XUtility.getEthMacAddress();

        // Use this Param to get the Java Path
        String sJavaFileDir = getFilesDir().toString();
        Log.e(TAG, "Java File: " + sJavaFileDir);

 
        // startdeamon service
        Log.e(TAG, "Launch Process:" + android.os.Process.myPid());
        // Scans at most 100 running services for DeamonService by class name; the result is only
        // logged, and whether the service is started below depends on the launch mode alone.
        boolean bDeamonServiceRunning = false;
        ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list=am.getRunningServices(100);
        for(int i=0;i<list.size();i++)
        {
        	if(list.get(i).service.getClassName().equals("com.app.xjiajia.DeamonService"))
        	{
        		bDeamonServiceRunning=true;
        		break;
        	}
        }
        if(!bDeamonServiceRunning)
        {
        	Log.e("x++Launch","com.app.xjiajia.DeamonService not found");
        }
        
        boolean bCheckParameter=false;
        if(LaunchMode != null){
        	 // Takes the second space-separated token and tests its first character: "Lobby x3
        	 // Lobby.map" gives "x3" and true, "Lobby 0 Lobby.map" gives "0" and false. The value
        	 // needs at least two tokens, since split(" ")[1] throws on a single one.
        	 String modeString= LaunchMode.split(" ")[1];
        	 bCheckParameter=modeString.substring(0,1).equals("x");
        }
        
        Log.e("x++launch","the Launchmode  "+bCheckParameter);
        // The service is stopped first and started again, so it always runs with the current
        // GameDataPath extra.
        if(LaunchMode==null|| bCheckParameter)
        {
            	 Intent deamonIntent=new Intent(this,DeamonService.class);
            	 this.stopService(deamonIntent);
                 deamonIntent.putExtra("GameDataPath", sdCardPath);
                 this.startService(deamonIntent);
            	 Log.e("Deamon","Start Deamon");
        }
        
		// Requested before super.onCreate, which sets up the window; window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        nativeSetSystemInfo(mSystemInfo);

        // The later checks override the earlier ones: a payment return gives "Lobby 4 Lobby.map",
        // no launch params give "Lobby 0 Lobby.map", and an install return gives "Lobby 20
        // Lobby.map" even when the other two also apply; a payment return replaces any
        // launchParams passed with it.
        if (bBackFromPay) {
            LaunchMode = "Lobby 4 Lobby.map";
        }
        if (LaunchMode == null) {
            LaunchMode = "Lobby 0 Lobby.map";
        }
        if (bInstallAliPay) {
            LaunchMode = "Lobby 20 Lobby.map";
        }
        strGame = "Lobby";
        
        nativeSetLaunchParams(
                LaunchMode,
                sdCardPath + File.separator
                        + XUtility.GamePathRoot, mDeviceIndentiy,
                sJavaFileDir);
        // Get DisplayMetrics
        DisplayMetrics dm = XUtility.getDisplayMetrics(this);
        // Width is derived as 16:9 from the resolution state, dividing by 9 first in integers: 720
        // gives 80*16 = 1280, 1080 gives 1920, and 800 gives 88*16 = 1408 rather than 1422. Both
        // sizes go to nativeResize with the real pixel size.
        int s_width = mSystemInfo.getResolutionState()/9*16;
        int s_height = mSystemInfo.getResolutionState();

        nativeResize(s_width, s_height, dm.widthPixels, dm.heightPixels);

        InitOK = true;

        // Called last, so NativeActivity starts native code only after all parameters above have
        // been set.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "++ ON DESTROY ++");
        // Pairs with the two registerReceiver calls in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * Broadcasts the quit action, stops the daemon service only for a nonzero argument (every call
     * in this file passes 0), stops audio and finishes. System.exit then ends the whole process,
     * so no statement after a QuitLaunch call runs.
     */
    public void QuitLaunch(int iKillDeamon) {
        Log.e(TAG, "++ QuitLaunch ++");
        this.sendBroadcast(new Intent("JiaJiaQuit"));
        if (iKillDeamon != 0) {
            Intent intent = new Intent(this, DeamonService.class);
            stopService(intent);
        }

        // stop the FMOD device
        mFMODAudioDevice.stop();
        finish();
        System.exit(0);
    }

    /**
     * Only logs; no update is started here.
     */
    public void StartInstallUpdate(String strParams) {
        Log.e("dev", "++ StartInstallUpdate ++");
    }

    /**
     * A value equal to "null" in any letter case sends the event without a value; a Java null
     * value throws at compareToIgnoreCase.
     */
    public void SetUMengEvent(String event, String value) {
        if (value.compareToIgnoreCase("null") == 0) {
            MobclickAgent.onEvent(this, event);
            Log.e("UMeng event", "OnEvent(" + event + ")");
        } else {
            MobclickAgent.onEvent(this, event, value);
            Log.e("UMeng event", "OnEvent(" + event + "," + value + ")");
        }
    }

    /**
     * Maps each phone broadcast to a native controller call: disconnect sends 0 and connect sends
     * 1, with the phoneIp extra, which getStringExtra returns as null when absent.
     */
    public final BroadcastReceiver mReceiver=new BroadcastReceiver()
    {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			Log.e(TAG,"------------ xlaunch broadcast ------------");
			if(action.equals("jiajiaphonedisconnect"))
			{
				Log.e(TAG,"recv broadcast jiajiaphonedisconnect");
                nativeGetControllerServiceInfo(intent.getStringExtra("phoneIp"), 0);
			}
			else if(action.equals("jiajiaphoneconnect"))
			{
				Log.e(TAG,"recv broadcast jiajiaphoneconnect");
				nativeGetControllerServiceInfo(intent.getStringExtra("phoneIp"), 1);
			}
		
		}
    	
    };

    /**
     * Builds the payment order as one XML string by plain concatenation, so the arguments are
     * inserted as given; strCents becomes transAmt, and the time is formatted yyyyMMddHHmmss, 14
     * digits down to the second.
     */
    public void StartTVPay(String strOrderID, String strCents, String strSubject,
			String strBody) {
	    if (D) { Log.e(TAG, "++ StartTVPay ++"); }
	    String tVPayOrderString = null;
	    String merId = "YOUR_MERCHANT_ID";
	    String orderNum = strOrderID;
	    String transType = "XF0001";
	    String currency = "156";
	    String transVersion = "20";
	    String transAmt = strCents;
	    // Drops the 16-character default prefix, leaving only the MAC strings appended in
	    // onCreate.
	    String userID = mDeviceIndentiy.substring(16);     
	    String orderInfo = strSubject;
	    String resv = "123456789"; // the reserved value
	    String extension = "";
	    // package name | activity class to return to after payment
	    String backURL = "com.app.xjiajia|com.app.xjiajia.XLaunch";
	    String notifyURL = "http://pay.example:8080/payment/paymentResultAction.action";
	    String checkValue = "";
	    //时间： 精确到秒
	    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
	    Date curDate = new Date(System.currentTimeMillis());
	    String transtime = formatter.format(curDate);
	    
	    tVPayOrderString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
	    		        "<TVPay>" +
	    		        "<merId>" + merId + "</merId>" +
	    		        "<orderNum>" + orderNum + "</orderNum>" +
	    		        "<transType>" + transType + "</transType>" +
	    		        "<currency>" + currency + "</currency>" +
	    		        "<transVersion>" + transVersion + "</transVersion>" +
	    		        "<transAmt>" + transAmt + "</transAmt>" +
	    		        "<termUserId>" + userID + "</termUserId>" +
	    		        "<orderInfo>" + orderInfo + "</orderInfo>" +
	    		        "<transTime>" + transtime + "</transTime>" +
	    		        "<resv>" + resv + "</resv>" +
	    		        "<extension>" + extension + "</extension>" +
	    		        "<backURL>" + backURL + "</backURL>"
	    		        + "<notifyURL>" + notifyURL + "</notifyURL>" +
	    		        "<checkValue>" + checkValue + "</checkValue>" +
	    		        "</TVPay>";
	    
	    Log.e("X++Launch", "tVPayOrderString:" + tVPayOrderString);
	    // Starts the payment gateway by its implicit action; if no activity handles it,
	    // startActivity throws and the catch only logs. onCreate treats a later TVPayResult extra
	    // as the return from payment.
	    try {
	    	Intent intent = new Intent();
		    Bundle bundle = new Bundle();
	    	bundle.putString("TVPayOrder", tVPayOrderString);
	    	intent.setAction("com.chinatvpay.android.gateway");
	    	intent.putExtras(bundle);
	    	startActivity(intent);
	    }
	    catch (Exception e) {
	    	Log.e("X++Launch", "startActivity exception:" + e.getMessage());
	    	e.printStackTrace();
	    }
    }

    /**
     * Reports whether the secure-pay helper is present; when it is not, AlixPay is started in a
     * new task with Install set to true, so a false result means that install flow has been
     * started. onCreate maps an Install extra to "Lobby 20 Lobby.map".
     */
    public boolean DetectAliPayInstalled() {
        boolean isMobile_spExist = mspHelper.isMobile_spExist();
        if (!isMobile_spExist) {
            Intent intent = new Intent(this, AlixPay.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("Install", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return isMobile_spExist;
    }

    public boolean AliPayInstalled() {
        // Same presence check as DetectAliPayInstalled, without starting anything.
        return mspHelper.isMobile_spExist();
    }

    // Alipay
    MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);

    /**
     * Maps the subject codes "1Days", "30Days" and "365Days" to localized strings, passes any
     * other subject through unchanged, and starts AlixPay in a new task with order id, amount,
     * subject and body as extras. mspHelper above is built during instance initialization with
     * this activity.
     */
    public void StartAliPay(String strOrderID, String strCents, String strSubject,
            String strBody) {
        if (strSubject.equals("1Days")) {
            strSubject = getString(R.string.OneDay);
        }
          else if(strSubject.equals("30Days")){
        	strSubject = getString(R.string.OneMonth);
        }
        else if(strSubject.equals("365Days")){
        	strSubject = getString(R.string.OneYear);
        }
        Log.e(TAG, "info start alipay suject" + strSubject + "strbody"
                + strBody);
        Intent intent = new Intent(this, AlixPay.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("OrderID", strOrderID);
        bundle.putString("Cents", strCents);
        bundle.putString("Subject", strSubject);
        bundle.putString("Body", strBody);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void OpenWebPage() {
        Log.e("x++launch", "++enter OpenWebPage");
        // Opens a fixed web page with a VIEW intent; startActivity throws if no app handles it,
        // and nothing here catches that.
        Uri uri = Uri
                .parse("http://gamecenter.example/gameservice/shopping/2");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Turns each report name into a handler message so dialog work happens on the UI thread; names
     * are compared exactly and case-sensitively, and num matters only for progress, maximum and
     * size reports. "Download Failed" is posted as "Extract Failed" so one failure dialog serves
     * both, while "Download Finish" cancels the download dialog directly without posting.
     */
    public void GameDataDownloadState(String strParams, int num) {
        if(strParams.compareTo("PROGRESS")==0)
        {
            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "SetProgressNowValue";
            toMain.arg1 = num;
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("TOTALDOWNLOADSIZE")==0)
        {
            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "SetProgressMaxValue";
            toMain.arg1 = num;
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("Download Finish")==0)
        {
            dialogDownloadData.cancel();
        }
        else if(strParams.compareTo("Download Failed")==0)
        {
            Log.e("DEBUGERROR", "cancel download dialog");
            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "Extract Failed";
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("Start Extract")==0)
        {
            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "Start Extract";
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("Extract Process")==0)
        {
            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "Extract Process";
            toMain.arg1 = num;
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("Extract Max")==0)
        {
            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "Extract Max";
            toMain.arg1 = num;
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("Extract Finish")==0)
        {
            // The download log is written before the extract dialog closes and the finish dialog
            // opens.
            mUpdateManager.CreateDownloadGamesDataLog();

            if (dialogExtractZip != null) {
                dialogExtractZip.cancel();
            }
            
            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "Extract Finish";
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("Extract Failed")==0)
        {
            if (dialogExtractZip != null) {
                dialogExtractZip.cancel();
            }
            
            // Deletes the cache directory under GamePathCache after a failed extraction, before
            // the failure dialog opens.
            File file = new File(sdCardPath + File.separator
                    + XUtility.GamePathCache);
            if (file.exists()) {
                mUpdateManager.RemoveFile(file);
            }

            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "Extract Failed";
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("Start Extract After Copy")==0)
        {
            // Native start is flagged here, and the plain "Start Extract" message is posted; the
            // handler's "Start Extract After Copy" branch does the same two steps but is not
            // reached from this path.
            nativeSetCanStartDownloadingGamesData();

            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "Start Extract";
            mMainHandler.sendMessage(toMain);
        }
        else if(strParams.compareTo("Copy Game Data")==0)
        {
          
            Log.e(TAG, "GameDataDownloadState fountion get message");
            Message toMain = mMainHandler.obtainMessage();
            toMain.obj = "Copy Game Data";
            mMainHandler.sendMessage(toMain);
        }
    }

    /**
     * Called by showDialog the first time each id is shown; the returned dialog is cached and
     * reused for later shows of that id, and an unknown id returns null. The image progress cases
     * call show() themselves and store the dialog in the fields the handler updates.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
    
        switch (id) {
        case DIALOG_LOAD_PROGRESS: {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("Please wait while Game Start...");
            progress.setCancelable(false);
            dialog = progress;
        }
            break;
        // Confirming download deletes any existing game data, then GetSpaceSize decides: a
        // negative result opens the lack-of-space dialog, otherwise the download dialog opens and
        // native code is told to start downloading.
        case DIALOG_STORAGE_PATH_CHECK:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle(getString(R.string.datanotfoundtitle))
                    .setMessage(getString(R.string.datanotfoundmessage)+ sdCardPath)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.datanotfoundbutton),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    String gamedatapath = sdCardPath
                                            + File.separator
                                            + XUtility.GamePathRoot;
                                    Log.e(TAG, "delete GamesData "
                                            + gamedatapath);
                                    File gamedatafile = new File(gamedatapath);
                                    if (gamedatafile.exists()) {
                                        mUpdateManager
                                                .RemoveFile(gamedatafile);
                                    }
                                    if (GetSpaceSize(sdCardPath) < 0) {
                                        Message toMain = mMainHandler.obtainMessage();
                                        toMain.obj = "Lack of space";
                                        mMainHandler.sendMessage(toMain);
                                    } else {
                                        MobclickAgent.onEvent(mContext, "DownloadStart");
                                        bClickedDownload = true;
                                        Message toMain = mMainHandler.obtainMessage();
                                        toMain.obj = "Downloading";
                                        mMainHandler.sendMessage(toMain);
                                        nativeSetCanStartDownloadingGamesData();
                                    }
                                }
                            }).create();
            break;
        // SetText comes after show() because the dialog's onCreate, which runs on the first show,
        // is what finds mText1; calling it earlier would hit a null view. A maximum of 0 keeps the
        // percentage text empty until "SetProgressMaxValue" arrives.
        case DIALOG_DOWNLOAD_PROGRESS: {
            dialogDownloadData = new ImageProgressDialog(this);
            dialogDownloadData.show();
            dialogDownloadData.SetText(getString(R.string.downloadStr));
            dialogDownloadData.setMax(0);
            dialogDownloadData.setCancelable(false);
            dialog = dialogDownloadData;
        }
            break;
        // Error dialog with an image body and a single exit button; its window is set to 700 by
        // 800 at position 0,0 and shown here directly.
        case DIALOG_EXTERNAL_ERROR: {
            AlertDialog dlg = new AlertDialog.Builder(XLaunch.this)
                    .setTitle(getString(R.string.notwriteabletitle))
                    .setPositiveButton(getString(R.string.dialogexit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    QuitLaunch(0);
                                }
                            }).create();
            ImageView v = new ImageView(dlg.getContext());
            v.setImageResource(R.drawable.spaceerror);
            dlg.setView(v);
            WindowManager.LayoutParams params = dlg.getWindow()
                    .getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = 700;
            params.height = 800;
            dlg.onWindowAttributesChanged(params);
            dlg.show();
            dialog = dlg;
        }
            break;
        // Non-cancelable, so the only way out is the exit button, which ends the process.
        case DIALOG_SPACE_CHECK:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle("Error")
                    .setMessage("There is not enough space!")
                    .setCancelable(false)
                    .setPositiveButton("Exit",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    QuitLaunch(0);
                                }
                            }).create();
            break;
        // Same show-then-SetText order as the download dialog; the maximum comes later through
        // "Extract Max".
        case DIALOG_EXTRACT_PROGRESS: {
            dialogExtractZip = new ImageProgressDialog(this);
            dialogExtractZip.show();
            dialogExtractZip.SetText(getString(R.string.extractmessage));
            dialogExtractZip.setCancelable(false);
            dialog = dialogExtractZip;
        }
            break;
        // After extraction, the button broadcasts a relaunch request carrying the current
        // LaunchMode under "restartlaunch", then ends this process with QuitLaunch.
        case DIALOG_EXTRACT_FINISH:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle(getString(R.string.extractedtitle))
                    .setMessage(getString(R.string.extractedmessage))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.extractedfinish),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                	// ask for the launch to be restarted
                                	Intent intent=new Intent("send.relaunch.message");
                                    Bundle bundle=new Bundle();
                                	bundle.putString("restartlaunch", LaunchMode);
                                    intent.putExtras(bundle);
                                    sendBroadcast(intent);
                                    QuitLaunch(0);
                                }
                            }).create();
            break;
        case DIALOG_EXTRACT_FAILED:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle("")
                    .setMessage(getString(R.string.extractedFailed))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialogexit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    QuitLaunch(0);
                                }
                            }).create();
            break;
        // Confirming extraction of an existing archive posts "Start Extract" to open the extract
        // dialog and releases native code to begin.
        case DIALOG_EXTRACT_READY:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle(getString(R.string.zipfoundtitle))
                    .setMessage(getString(R.string.zipfoundmessage))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.zipfoundbutton),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    bClickedDownload = true;
                                    Message toMain = mMainHandler.obtainMessage();
                                    toMain.obj = "Start Extract";
                                    mMainHandler.sendMessage(toMain);
                                    nativeSetCanStartDownloadingGamesData();
                                }
                            }).create();
            break;
        // "Later" saves the tip time that onCreate compares with GetNowTime and lets the game
        // load; "run now" starts the new APK and ends this process.
        case DIALOG_RUN_NEWAPK:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle(getString(R.string.newapk_allready_install))
                    .setMessage(getString(R.string.newapk_need_run))
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.newapk_do_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    mUpdateManager.SaveTipTime();
                                    nativeSetCanStartLoadingGame();
                                }
                            })
                    .setNegativeButton(
                            getString(R.string.newapk_run_now),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface arg0, int arg1) {
                                    mUpdateManager.RunNewAPK();
                                   QuitLaunch(0);
                                }
                            }).create();
            break;
        // Like the run dialog: "later" saves the tip time and lets the game load, and "download
        // now" starts the background APK download.
        case DIALOG_DOWNLOAD_NEWAPK:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle(getString(R.string.newapk_can_download))
                    .setMessage(getString(R.string.newapk_need_download))
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.newapk_do_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    mUpdateManager.SaveTipTime();
                                    nativeSetCanStartLoadingGame();
                                }
                            })
                    .setNegativeButton(
                            getString(R.string.newapk_download_now),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    mUpdateManager.DownloadNewAPK();
                                }
                            }).create();
            break;
        // "Later" saves the tip time and lets the game load; "install now" hands over to XUpdate's
        // install step.
        case DIALOG_INSTALL_NEWAPK:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle(getString(R.string.newapk_allready_download))
                    .setMessage(getString(R.string.newapk_need_install))
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.newapk_do_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    mUpdateManager.SaveTipTime();
                                    nativeSetCanStartLoadingGame();
                                }
                            })
                    .setNegativeButton(
                            getString(R.string.newapk_install_now),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    mUpdateManager.InstallNewAPK();
                                }
                            }).create();
            break;
        // The button closes the download dialog kept in dialogDownloadData and lets the current
        // version load.
        case DIALOG_DOWNLOAD_NEWAPK_ERROR:
            dialog = new AlertDialog.Builder(XLaunch.this)
                    .setTitle(getString(R.string.newapk_download_error))
                    .setMessage(getString(R.string.newapk_run_oldversion))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.newapk_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface arg0, int arg1) {
                                    dialogDownloadData
                                            .cancel();
                                    nativeSetCanStartLoadingGame();
                                }
                            }).create();
            break;
        // Same show-then-SetText order; maximum and progress arrive through "SetCopyMax" and
        // "SetCopyProess" from CopyGameDataFromAssets.
        case DIALOG_GAME_COPYING: {
        	dialogCopyData = new ImageProgressDialog(this);
            dialogCopyData.show();
            dialogCopyData.SetText(getString(R.string.CopyGameDataStr));
            dialogCopyData.setCancelable(false);
            dialog = dialogCopyData;
        }
            break;
        // Shows the shortfall in MiB as an absolute value, so a GetSpaceSize result of -120 reads
        // "120M". The figure is computed only when the dialog is first built and is kept in the
        // cached dialog.
        case DIALOG_GAME_LACKOFSPACE:
            dialog = new AlertDialog.Builder(XLaunch.this).setTitle("")
                    .setMessage(getString(R.string.lackofspace) + Math.abs(GetSpaceSize(sdCardPath)) + "M" + getString(R.string.lackofspaceadd))
                    .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialogexit),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            QuitLaunch(0);
                                        }
                                    }).create();
            break;
        default:
            dialog = null;
            break;
        }

        return dialog;
    }

    @Override
    public void onStart() {
        // Audio starts only after onCreate has finished; onPause stops it again.
        super.onStart();
        Log.e(TAG, "++ ON START ++");
        if (InitOK) {
            mFMODAudioDevice.start();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Reports the search request as handled without starting any search UI, so the search key
        // does nothing here.
        return true;
    }

    @Override
    protected void onPause() {
        // Ends the timed "Game" event begun in onResume; with InitOK set, the cursor and default
        // mode are restored and QuitLaunch(0) ends the process, so leaving the foreground closes
        // the app.
        MobclickAgent.onEventEnd(this, "Game", strGame);
        MobclickAgent.onPause(this);
        Log.e(TAG, "++ ON PAUSE ++");
        if (InitOK) {
            XSpecialSetting.displayCursor(this, true);
            XSpecialSetting.setDefaultMode(this);
            mFMODAudioDevice.stop();
            QuitLaunch(0);
            super.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "++ ON STOP ++");
        // Finishes the activity whenever it stops, so it is never kept in the back stack.
        finish();
        Log.e(TAG, "++ XLaunch Exit ++");
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "++ ON RESUME ++");
        // Starts the analytics session, reports the client version through a native call
        // (libraries were loaded in onCreate), and begins the timed "Game" event; after init it
        // enables the air-mouse mode and hides the cursor, which onPause restores.
        super.onResume();
        MobclickAgent.setAutoLocation(false);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "Version", nativeGetVersionInfo(Tag_Version_Client));
        MobclickAgent.onEventBegin(this, "Game", strGame);
        if (InitOK) {
            XSpecialSetting.setRcSensorAirMouse(this);
            XSpecialSetting.displayCursor(this, false);
        }
    }

    // 定义Progress Dialog with Image类
    public class ImageProgressDialog extends Dialog {
        /**
         * Progress dialog showing a bar, a title line, a percentage line and an image that changes
         * every 5 seconds. A Timer thread picks the next index and posts it to this dialog's
         * handler, which changes the image on the handler's thread, and cancelling the dialog
         * stops the timer. Both constructors cast the context to Activity, so a non-Activity
         * context throws ClassCastException.
         */
        Context mContext = null;
        Timer timer = null;
        TimerTask task = null;

        ProgressBar mBar = null;
        ImageView mImage = null;
        TextView mText1 = null;
        TextView mText2 = null;
        /**
         * Filled with eight drawable ids in onCreate; mPicIndex cycles through 0 to 7 to select
         * one.
         */
        int[] mImageList = new int[8];
        public int mPicIndex = 0;
        public String mTitle = "";

        public ImageProgressDialog(Context con) {
            super(con);
            mContext = con;
            setOwnerActivity((Activity) con);
        }

        public ImageProgressDialog(Context con, int theme) {
            super(con, theme);
            setOwnerActivity((Activity) con);
            mContext = con;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            // Must come before super.onCreate and setContentView, since window features cannot be
            // requested once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            super.onCreate(savedInstanceState);
            setCancelable(false);

            // Stops the timer and its task so the timer thread does not outlive the dialog; this
            // runs on cancel, which is how every caller in this file closes these dialogs.
            this.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.e("", "cancel timer");
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (task != null) {
                        task.cancel();
                    }
                }
            });

            this.setContentView(R.layout.dialog);
            Display display = XLaunch.this.getWindowManager()
                    .getDefaultDisplay();
            int height = display.getHeight();
            int width = display.getWidth();
            Log.e("", height + " " + width);
            mBar = (ProgressBar) findViewById(R.id.progressbar1);
            mImage = (ImageView) findViewById(R.id.imageView1);
            // keep the image at 16:9, 80% of the limiting screen side
            int w = 0;
            int h = 0;
            // Fits a 16:9 image into 80% of the limiting side. A 1920x1080 screen is not wider
            // than 16:9 (17280 is not greater than 17280), so w = 1536 and h = 864; a 1280x600
            // screen is wider (11520 > 9600), so h = 480 and w = 853.
            if (width * 9 > height * 16) {
                w = (int) (height * 0.8f * 16.0f / 9.0f);
                h = (int) (height * 0.8f);
            } else {
                w = (int) (width * 0.8f);
                h = (int) (width * 0.8f * 9.0f / 16.0f);
            }
            mImage.setLayoutParams(new LinearLayout.LayoutParams(
                    w, h));
            mText1 = (TextView) findViewById(R.id.text1);
            mText2 = (TextView) findViewById(R.id.text2);

            mImageList[0] = R.drawable.tightrope;
            mImageList[1] = R.drawable.dart;
            mImageList[2] = R.drawable.baseball;
            mImageList[3] = R.drawable.badminton;
            mImageList[4] = R.drawable.tennis;
            mImageList[5] = R.drawable.golf;
            mImageList[6] = R.drawable.bowling;
            mImageList[7] = R.drawable.olympic100;

            // With a first delay of 0, the first tick runs at once and moves from index 0 to 1;
            // ticks then follow every 5000 ms, and index 0 comes back at the eighth tick, 35
            // seconds after the first.
            timer = new Timer();
            task = new TimerTask() {
                // switch to the next image
                @Override
                public void run() {
                    mPicIndex++;
                    mPicIndex %= 8;
                    Message message = handler.obtainMessage();

                    message.what = 1;
                    message.arg1 = mPicIndex;
                    handler.sendMessage(message);
                }

            };
            timer.schedule(task, 0, 5000);

        }

        /**
         * Works only after the dialog has been shown once, because mText1 is looked up in
         * onCreate.
         */
        public void SetText(String str) {
            mText1.setText(str);
        }

        /**
         * Created when the dialog is constructed, so it runs on the looper of that thread, the UI
         * thread for dialogs built in onCreateDialog; message 1 carries the image index in arg1.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    mImage.setImageResource(mImageList[msg.arg1]);
                    Log.e("", "get message mPicIndex " + msg.arg1);
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };

        protected void OnStop() {
            Log.e("", "Onstop");
        }

        /**
         * Setting the maximum does not refresh the percentage text; it changes on the next
         * setProgress.
         */
        public void setMax(int value) {
            mBar.setMax(value);
        }

        /**
         * Shows the whole percent, truncated: 3 of 8 gives 37.5 and "37% ". With a maximum of 0 or
         * less only the bar moves and the text stays as it was.
         */
        public void setProgress(int value) {
            mBar.setProgress(value);
            if (mBar.getMax() > 0) {
                float per = (float) value / mBar.getMax() * 100;
                int nper = (int) per;
                mText2.setText(nper + "% ");
            }
        }

    }

    /**
     * Posts strobj to the main handler after a 200 ms sleep unless bThreadStoragePathCheck is
     * already set; strobj must be assigned before start(), as a null obj makes the handler throw.
     */
    class ThreadStoragePathCheck extends Thread {
        String strobj;

        @Override
        public void run() {
            try {
                if (!bThreadStoragePathCheck) {
                    Thread.sleep(200L);
                    // Send message to main thread to update UI
                    Message toMain = mMainHandler.obtainMessage();
                    toMain.obj = strobj;
                    mMainHandler.sendMessage(toMain);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // jni interface

    public native int nativeSetLaunchParams(String strLaunchMode,
            String strGamePath, String strDeviceIndentiy, String strFileDir);

    /**
     * The native methods are bound from the libraries loaded in loadAllLibrary; calling one before
     * that throws UnsatisfiedLinkError.
     */
    public native void nativeResize(int nWidth, int nHeight, 
    		int nScreenWidth, int nScreenHeight);
    

    /**
     * In this file the string is a phone IP or "CheckService"; the int is 0 or 1 for
     * disconnect/connect or for package absent/present, and 1 for each stored phone address.
     */
    public native void nativeGetControllerServiceInfo(String strHandHoldIP,
            int nHandHoldID);

    public native String nativeGetVersionInfo(int nFlag);

    public native int nativeInit(String launchmode, String ibdeviceIndentiy,
            String a, String b);

    public native void nativeSetSystemInfo(XSystemInfo systemInfo);

    public native void nativeSetCanStartLoadingGame();
    
    public native void nativeSetIsWaitingUpdateProgram();
    
    public native void nativeSetIsWaitingDownloadingGamesData();

    public native void nativeSetCanStartDownloadingGamesData();

    /**
     * Tests whether the controller service package is installed by creating its package context,
     * and reports 1 for found or 0 for not found to native code.
     */
    public void JavaCheckControllerService() {
        try {
            createPackageContext("com.app.controllerservice", 0);
            Log.e("JavaGetControllerServiceInfo",
                    " TVControllerService Is Found");
            nativeGetControllerServiceInfo("CheckService", 1);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("JavaGetControllerServiceInfo",
                    " TVControllerService Not Found");
            nativeGetControllerServiceInfo("CheckService", 0);
            e.printStackTrace();
        }
    }

    /**
     * Reads the two stored phone addresses from the controller package's "myclover" preferences
     * and sends each to native code, as "" when its key is missing, both with id 1. When the
     * package is not installed nothing is sent.
     */
    public void JavaGetControllerServiceInfo() {
        Context con = null;
        String strResHand = null;
        int iServiceNum = 1;
        try {
            con = createPackageContext("com.app.controllerservice", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("JavaGetControllerServiceInfo",
                    " TVControllerService Not Found");

            e.printStackTrace();
        }
        if (con != null) {
            SharedPreferences sp = con.getSharedPreferences("myclover",
                    Context.MODE_WORLD_READABLE);
            if (sp.contains("mobileIp1")) {
                strResHand = sp.getString("mobileIp1", null);
                Log.e("JavaGetControllerServiceInfo",
                        sp.getString("mobileIp1", null));
            } else {
                strResHand = "";
                Log.e("JavaGetControllerServiceInfo", " 1p no record");
            }
            nativeGetControllerServiceInfo(strResHand, iServiceNum);
            if (sp.contains("mobileIp2")) {
                strResHand = sp.getString("mobileIp2", null);
                Log.e("JavaGetControllerServiceInfo",
                        sp.getString("mobileIp2", null));
            } else {
                strResHand = "";
                Log.e("JavaGetControllerServiceInfo", " 2p no record");
            }
            nativeGetControllerServiceInfo(strResHand, iServiceNum);
        }
    }

    /**
     * Loads the libraries in this fixed sequence; older Android loaders do not resolve an app's
     * own library dependencies by themselves, so a library is loaded only after those it needs. A
     * failed load throws UnsatisfiedLinkError, which nothing here catches, so onCreate fails with
     * it.
     */
    private void loadAllLibrary() {

        Log.e("X++Launch", "++ start loadLibrary ++");
        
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

        // GDK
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
        Log.e("X++Launch", "++ loadLibrary success ++");
    }

    /**
     * With StartCopyData false it only reports whether the asset exists: 1 if listed, else 0.
     * Otherwise it copies the asset to path, appending to a partial file: 2 means not enough space
     * (also posted), 1 means the file was already complete or the copy finished, and 0 means an
     * empty asset or an IOException, including an asset that cannot be opened.
     */
    public int CopyGameDataFromAssets(String path, String filename, boolean StartCopyData)
    {
        int bRet = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        try{
            File file=new File(path);
            Log.e(TAG, "copy gamedata zip to "+path);
            AssetManager assermanager = getAssets();
            String [] files =assermanager.list("");
            int i=0;
            for(;i<files.length;i++)
            {
                Log.e(TAG, "asser have files"+files[i]);
                if(files[i].equals(filename))
                {
                    if(StartCopyData==false){
                       return 1;
                    }
                }
            }
            if(StartCopyData==false)
            {
               return 0;
            }
            is = assermanager.open(filename);
            // Free space is read on the filesystem holding the target file's parent directory, and
            // the whole asset length is compared against it even when part of the file already
            // exists.
            StatFs sf = new StatFs(file.getParent());
            long availCount = sf.getAvailableBlocks();
            Log.e(TAG, "Remaining space : " + availCount);
            
            // available() is taken as the asset's total length and drives both the space check and
            // the copy maximum.
            int filelenth = is.available();
            Message CopyDatatoMain;
            if (filelenth >= availCount * sf.getBlockSize()) {
            	CopyDatatoMain = mMainHandler.obtainMessage();
            	CopyDatatoMain.obj = "Lack of space";
            	mMainHandler.sendMessage(CopyDatatoMain);
                return 2;
            } else if (filelenth <= 0) {
                return 0;
            }
            else{
                // resume a copy that was interrupted before
                long zipfilelen=0;
                if(file.exists())
                {
                 zipfilelen=file.length();
                 Log.e(TAG, "the had file  size:"+zipfilelen);
                 // Resume example: a 100 MB asset with a 40 MB partial file skips the first 40 MB
                 // of the asset, appends the rest, and reports progress from 40 MB up to the 100
                 // MB maximum; a partial file of 100 MB or more returns 1 without copying.
                 if((int)zipfilelen>=filelenth)
                 {
                     return 1;
                 }
                 else{
                     is.skip(zipfilelen);
                 }
                }
            CopyDatatoMain = mMainHandler.obtainMessage();
            CopyDatatoMain.obj = "SetCopyMax";
            CopyDatatoMain.arg1 = filelenth;
            mMainHandler.sendMessage(CopyDatatoMain);
            Log.e(TAG, "fileLenth is"+filelenth);
            file.createNewFile();
            fos=new FileOutputStream(file,true);
            // Copies in 4 MiB chunks, reusing the loop variable i as the byte count of each read,
            // and posts the running total after every chunk.
            byte[] temp=new byte[1024*1024*4];

           int total=(int)zipfilelen;
            while((i=is.read(temp))>0){
                fos.write(temp,0,i);
                total+=i;
                CopyDatatoMain = mMainHandler.obtainMessage();
                CopyDatatoMain.obj = "SetCopyProess";
                CopyDatatoMain.arg1 = total;
                mMainHandler.sendMessage(CopyDatatoMain);
            }
            fos.close();
            is.close();
            bRet = 1;
            if (dialogCopyData != null) {
                dialogCopyData.cancel();
            }
            }
        }catch(IOException e){
              e.printStackTrace();
        }finally{
            try{
                if(fos!=null) fos.close();
                if(is!=null) is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * Returns free MiB left after reserving what the data download still needs: a 500 MiB budget
     * less the bytes already in the cache .tmp file. Example: 600 MiB free and a 100 MiB .tmp file
     * give a need of 400 MiB and a result of 200; a negative result is the shortfall.
     */
    public long GetSpaceSize(String path) {
        long tmp_files_size=0;
        StatFs sf = new StatFs(path);
        long availCount = sf.getAvailableBlocks();
        long blockSize = sf.getBlockSize();
        String str=path+File.separator + XUtility.GamePathCache + File.separator
                + nativeGetVersionInfo(Tag_Version_Base)+ File.separator
                + nativeGetVersionInfo(Tag_Version_ResourceFile);
        str=str+".tmp";
        File file=new File(str);
        if(file.exists())
        {
            tmp_files_size=file.length();
        }
        // space still needed, less what was already downloaded
        long size=500L*1024*1024-tmp_files_size;
        // Difference in bytes between free space and the space still needed; the divide below
        // turns it into MiB.
        long returnsize=availCount * blockSize - size;
            Log.e("x++updata", "size :"+str+"/" + (availCount * blockSize) + "//" + size+"//"+returnsize+"//"+(availCount * blockSize-(308L*1024*1024-tmp_files_size)));

        // Long division truncates toward zero, so a shortfall of less than 1 MiB returns 0 and
        // does not count as negative.
        return returnsize / (1024 * 1024);
    }

}
