/*
 * Central singleton that screens use for stored login state, local caches, beacon scanning and the
 * calls to the notes server. State lives in two preference files: "Config" holds the session
 * cookie, serialized user, login credentials and timestamps and is wiped by clearLogInfo, while
 * "APPConfig" holds splash data, remembered credentials, the login-state flag and the stop time
 * and survives logout. Network methods build a URL, often from a request object, send it through
 * HttpProvider with or without the stored cookie, and parse the JSON with JsonProvider; most
 * session-bound ones call checkLoginStaus first. Local lists go through CacheHelper under file
 * names often suffixed with the user's url id, and screens hear about changes through
 * UpdateListeners keyed by integer ids.
 */
package com.belvarel.xnote.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BannerDetail;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.BusinessModel;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.ImageTextModel;
import com.belvarel.xnote.model.MessageDetails;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.NoteSummary;
import com.belvarel.xnote.model.PointModel;
import com.belvarel.xnote.model.PublicNumberModel;
import com.belvarel.xnote.model.RequestActivation;
import com.belvarel.xnote.model.RequestAttendance;
import com.belvarel.xnote.model.RequestBeacon;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.model.RequestBrowse;
import com.belvarel.xnote.model.RequestBug;
import com.belvarel.xnote.model.RequestBusiness;
import com.belvarel.xnote.model.RequestCheck;
import com.belvarel.xnote.model.RequestCheckCode;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.model.RequestCommunity;
import com.belvarel.xnote.model.RequestCommunityNote;
import com.belvarel.xnote.model.RequestCoupon;
import com.belvarel.xnote.model.RequestCreateCommunity;
import com.belvarel.xnote.model.RequestCreateCoupon;
import com.belvarel.xnote.model.RequestFeedback;
import com.belvarel.xnote.model.RequestInstall;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.model.RequestLogin;
import com.belvarel.xnote.model.RequestMessage;
import com.belvarel.xnote.model.RequestNoteBind;
import com.belvarel.xnote.model.RequestNoteUpdate;
import com.belvarel.xnote.model.RequestPassword;
import com.belvarel.xnote.model.RequestPreWeixin;
import com.belvarel.xnote.model.RequestProfile;
import com.belvarel.xnote.model.RequestPublicNumber;
import com.belvarel.xnote.model.RequestRegist;
import com.belvarel.xnote.model.RequestReport;
import com.belvarel.xnote.model.RequestSendImageText;
import com.belvarel.xnote.model.RequestShield;
import com.belvarel.xnote.model.RequestSplash;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.belvarel.xnote.model.RequestUserCoupon;
import com.belvarel.xnote.model.RequestVerifyCode;
import com.belvarel.xnote.model.RequestWeixinLogin;
import com.belvarel.xnote.model.ResponseActivityUrl;
import com.belvarel.xnote.model.ResponseAttendance;
import com.belvarel.xnote.model.ResponseBannerList;
import com.belvarel.xnote.model.ResponseBeacon;
import com.belvarel.xnote.model.ResponseBeaconList;
import com.belvarel.xnote.model.ResponseBusinessList;
import com.belvarel.xnote.model.ResponseComment;
import com.belvarel.xnote.model.ResponseCommunity;
import com.belvarel.xnote.model.ResponseCommunityList;
import com.belvarel.xnote.model.ResponseCommunityNote;
import com.belvarel.xnote.model.ResponseCoupon;
import com.belvarel.xnote.model.ResponseCouponList;
import com.belvarel.xnote.model.ResponseExchangeCoupon;
import com.belvarel.xnote.model.ResponseImageTextList;
import com.belvarel.xnote.model.ResponseLike;
import com.belvarel.xnote.model.ResponseLikeList;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.model.ResponseMessage;
import com.belvarel.xnote.model.ResponsePoint;
import com.belvarel.xnote.model.ResponsePreLogin;
import com.belvarel.xnote.model.ResponseProfile;
import com.belvarel.xnote.model.ResponsePublicNumber;
import com.belvarel.xnote.model.ResponsePublicNumberList;
import com.belvarel.xnote.model.ResponseRegister;
import com.belvarel.xnote.model.ResponseShieldList;
import com.belvarel.xnote.model.ResponseSplashSummary;
import com.belvarel.xnote.model.ResponseSummaryDetails;
import com.belvarel.xnote.model.ResponseUpdateComment;
import com.belvarel.xnote.model.ResponseUserCoupon;
import com.belvarel.xnote.model.ResponseUserCouponList;
import com.belvarel.xnote.model.ResponseUserLikedNotes;
import com.belvarel.xnote.model.SplashContent;
import com.belvarel.xnote.model.SplashSummary;
import com.belvarel.xnote.model.SplashTextContent;
import com.belvarel.xnote.model.UserConfigData;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.AES256Encryption;
import com.belvarel.xnote.provider.CacheHelper;
import com.belvarel.xnote.provider.Downloader;
import com.belvarel.xnote.provider.HttpProvider;
import com.belvarel.xnote.provider.ImageCache;
import com.belvarel.xnote.provider.ImageFetcher;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.JsonProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * One shared instance, reached through getInstance. setContext must run before any method that
 * touches preferences, resources, toasts or the image fetcher, because mContext and both
 * preference fields start out null.
 */
public class AppHandler {

	/**
	 * Activities registered through addActivity, kept so that exit() can finish each of them
	 * before the process is killed.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private static AppHandler sInstance;	
	/**
	 * The "Config" preference file holds the session cookie, the serialized user, login key,
	 * encrypted password, login style and the login and header timestamps. clearLogInfo empties
	 * all of it.
	 */
	private SharedPreferences conifgShared;
	/**
	 * The "APPConfig" preference file holds splash and dynamic text data, the remembered user key
	 * and password, the login-state flag, the skip id and the stop time. Nothing in this class
	 * clears it on logout.
	 */
	private SharedPreferences appConfig;
	/**
	 * Lazily built by getFetcher or getHeaderFetcher and then shared by both.
	 */
	private ImageFetcher mImageFetcher;
	private Context mContext;
	/**
	 * The activity last passed to setCurrentActivity. It starts null, so callers of
	 * getCurrentActivity must handle that case.
	 */
	private Activity topActivity;
	/**
	 * Milliseconds (300000, five minutes) that may pass after the last saved login time before
	 * isRefresh reports that the session has to be checked again.
	 */
	private long ConnectTime = 300000L;
	/**
	 * In-memory fallbacks used as defaults when the login key and password are read back from
	 * Config. tempPassword holds the encrypted form, and clearLogInfo resets both fields to empty.
	 */
	private String tempKey = "";
	private String tempPassword = "";
	/**
	 * Held in memory only, so it is lost when the process dies and is not touched by clearLogInfo.
	 */
	private String eventUrl = null;
	/**
	 * Milliseconds (600000, ten minutes) that the app must stay stopped before resumeRefresh asks
	 * screens to reload.
	 */
	private long OnResumeTime = 600000L;
	private Boolean returnToLogin;
	/**
	 * The sign dialog last created by openSignDialog. While it is showing, a further call to
	 * openSignDialog returns without creating a second one.
	 */
	private PopupWindow pop = null;
	
	/**
	 * Last location handed to setLocation. It is held in memory only and starts null.
	 */
	private GpsModel curLocation;
	
	/**
	 * Guards the read-modify-write of the per-user native_notes cache file. Without it, two
	 * writers could each read the old list, and one of their saves would be lost.
	 */
	private final Object nativeNotesLock = new Object();
	/**
	 * Serializes the three scan-start methods, so the adapter is not initialized or started from
	 * two threads at once.
	 */
	private final Object beaconLock = new Object();
	/**
	 * Held by checkLoginStaus, so that concurrent callers never validate or re-login in parallel.
	 */
	private final Object loginStatusLock = new Object();
	
    /**
     * Creates the instance on its first call and returns that same object on every later call.
     */
    public static AppHandler getInstance() {    	    	    	
        if (null == sInstance) {
          sInstance = new AppHandler();      
        }      
        return sInstance;    
    }
    
    /**
     * Starts with no current activity and the return-to-login flag off. The preference fields stay
     * unusable until setContext is called.
     */
    public AppHandler(){
    	topActivity = null;
    	returnToLogin = false;
    }
    
    /**
     * Binds the context and opens both preference files in private mode (mode 0). Call this once
     * early, because nearly every other method reads mContext, conifgShared or appConfig.
     */
    public void setContext(Context mContext){
    	this.mContext = mContext;
    	conifgShared = this.mContext.getSharedPreferences("Config", 0);
    	appConfig = this.mContext.getSharedPreferences("APPConfig", 0);
    }
    
    public void setCurrentActivity(Activity top){
    	this.topActivity = top;
    }
    
    public Activity getCurrentActivity(){
    	return this.topActivity;
    }
    
    public void addActivity(Activity activity) {
         activityList.add(activity);
    }

    @SuppressLint("NewApi")
	public void exit() {
         for (Activity activity: activityList) {
        	 activity.finish();
         }
         clearLogInfo();
         System.exit(0);
    }
    
    //umeng config
    public void initUmengConfig(){    	
    	// Pulls the analytics agent's online parameters and configures the update agent to check
    	// on any network, not only Wi-Fi, with its config check turned off.
    	MobclickAgent.updateOnlineConfig(this.mContext);
    	UmengUpdateAgent.setUpdateOnlyWifi(false);    	     	
    	UmengUpdateAgent.setUpdateCheckConfig(false);    	
    }
    
    public void initMap(){
    }
    
    /**
     * res must be a string resource id. It is resolved inside the posted runnable, so mContext has
     * to be set by the time the main thread runs it.
     */
    public void showToast(final int res){
    	// The uploaders call this on their worker threads; the toast is shown on the main thread.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    		@Override
    		public void run() {
    			String content = mContext.getResources().getString(res);
    			Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    		}
    	});
    }
    
    /**
     * Asks the media scanner to index the given paths so new files appear to other apps. No MIME
     * types and no completion callback are passed.
     */
    public void updateMedias(String[] files){
    	MediaScannerConnection.scanFile(mContext,files,null,null);  	
    }
    
    public void setToLogin(Boolean reToLogin){
    	this.returnToLogin = reToLogin;
    }
    
    /**
     * Unboxes the Boolean field. The constructor sets it to false, so only an earlier
     * setToLogin(null) would make this throw.
     */
    public boolean getToLogin(){
    	return this.returnToLogin ;
    }
    
    public void setLocation(GpsModel gps){
    	this.curLocation = gps;
    }
    
    public GpsModel getLocation(){
    	return this.curLocation;
    }
    
    public void setEventUrl(String url){
    	this.eventUrl = url;
    }
    
    public String getEventUrl(){
    	return this.eventUrl;
    }
        
    /**
     * When the app has been stopped longer than OnResumeTime, tells every listener to reload ids
     * 2, 0 and 15, in that order. A short pause does nothing.
     */
    public void resumeUpdate(){    			
		if(resumeRefresh()){
			enableReload(null, 2);
			enableReload(null, 0);
			enableReload(null, 15);
		}			
	}
    
    /**
     * Fills the app_agent_str resource pattern with version name, version code, OS release, device
     * model and Build.SERIAL, in that argument order. Any failure, such as the package lookup
     * throwing or the pattern rejecting the arguments, yields an empty string instead of an
     * exception.
     */
    public String getAgentString(Context mContext){
    	String htmlAgentStr = "";
		try {			
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
				       mContext.getPackageName(), 0);			
		    // A missing versionName is formatted as the literal text null rather than leaving the
		    // argument empty.
		    String versionName = info.versionName == null ? "null" : info.versionName;
		    String versionCode = info.versionCode+"";
		    String osVersion = Build.VERSION.RELEASE;
		    String deviceName = Build.MODEL;
		    String deviceMac = Build.SERIAL;
		    htmlAgentStr =String.format(mContext.getResources().getString(R.string.app_agent_str),versionName,
		    		versionCode,osVersion,deviceName,deviceMac);		    
		} catch (Exception e) {}		
		return htmlAgentStr;
	}
    
    /**
     * Builds the fetcher once, passing 80 to its constructor, turning off fade-in, attaching an
     * ImageCache named xnote and setting the empty_photo placeholder. Later calls return the same
     * object.
     */
    public ImageFetcher getFetcher(){
		if(mImageFetcher == null){
			mImageFetcher = new ImageFetcher(mContext, 80);
			mImageFetcher.setImageFadeIn(false);
			mImageFetcher.setImageCache(new ImageCache(mContext,"xnote"));
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		}
		return mImageFetcher;
	}
    
    /**
     * Shares mImageFetcher with getFetcher. If either method has already created it, that instance
     * comes back unchanged, so the user_img placeholder and the absence of an ImageCache apply
     * only when this method runs first.
     */
    public ImageFetcher getHeaderFetcher(){
		if(mImageFetcher == null){
			mImageFetcher = new ImageFetcher(mContext, 80);
			mImageFetcher.setImageFadeIn(false);
			mImageFetcher.setLoadingImage(R.drawable.user_img);
		}
		return mImageFetcher;
	}	
    
    /**
     * Initializes ImageProvider's shared loader with the image library's default configuration for
     * mContext.
     */
    public void setImageLoader(){
    	ImageProvider.Loader.init(ImageLoaderConfiguration.createDefault(this.mContext));
    }
    
    /**
     * Returns the stored session cookie, or the empty default before any pre-login or verification
     * call has saved one. Every call that sends the session passes this value.
     */
    public String getSessionValue(){
    	return conifgShared.getString("cookieValue", "");
    }
    
    /**
     * Empty values are ignored, so a reply without a cookie never erases an existing session. A
     * non-empty value overwrites the old cookie.
     */
    private void saveSessionValue(String value){
    	if(value.length() >0){
    		Editor editor = conifgShared.edit();
    		editor.putString("cookieValue", value);
    		editor.commit();
    	}    	
    }
    

	/**
	 * Java-serializes the user and stores the Base64 text under userinfo. UserModel must stay
	 * Serializable with a compatible form, or getUserInfo falls back to a blank user. On an
	 * IOException nothing is committed and the previous value stays.
	 */
	public void saveUserInfo(UserModel user){
		Editor editor = conifgShared.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(user);
			String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			editor.putString("userinfo", productBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns null only when nothing is stored under userinfo, for example after clearLogInfo.
	 * Each call deserializes afresh, so changes to the returned object must be written back with
	 * saveUserInfo.
	 */
	public UserModel getUserInfo(){
		UserModel user = null;
		String productBase64 = conifgShared.getString("userinfo", "");
		if(!productBase64.equals("")){
			byte[] base64Bytes = Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				try {
					user = (UserModel)ois.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only reached when a stored string exists. A record that fails to deserialize
			// therefore yields a blank UserModel rather than null, and null checks on this method
			// treat it as present.
			if(user == null){
				user = new UserModel();
			}
		}
		return user;	
	}
	
	/**
	 * Reads the per-user UserConfigData from the cache file user_config plus the user's url id,
	 * creating a blank one if absent. It sets the update time and writes the object back, which
	 * keeps the other fields. Returns false when no user is stored or the save fails.
	 */
	public boolean saveMessageUpdateTime(long time){
		boolean saveTag = false;
		if(getUserInfo() != null){
			String cacheName = "user_config" + getUserInfo().getUrlId();
			boolean forceUpdate = false;
			UserConfigData userData = (UserConfigData) CacheHelper.getInstance().readObject(cacheName, forceUpdate);
			if(userData == null){
				userData = new UserConfigData();
			}
			userData.setUpdataTime(time);
			saveTag = CacheHelper.getInstance().saveObject(userData, cacheName);				
		}
		return saveTag;
	}
	
	/**
	 * Returns 0 when there is no user or no cached config. getMessages appends this value to its
	 * request in incremental mode.
	 */
	public long getMessageUpdateTime(){
		long time = 0;
		if(getUserInfo() != null){
			String cacheName = "user_config" + getUserInfo().getUrlId();
			boolean forceUpdate = false;
			UserConfigData userData = (UserConfigData) CacheHelper.getInstance().readObject(cacheName, forceUpdate);
			if(userData != null){
				time = userData.getUpdataTime();
			}
		}
		return time;
	}
	
	/**
	 * Same read-modify-write as saveMessageUpdateTime, so the update time and the auto-sign flag
	 * in the same object are preserved.
	 */
	public boolean setOpenMessageRemind(boolean open){
		boolean saveTag = false;
		if(getUserInfo() != null){
			String cacheName = "user_config" + getUserInfo().getUrlId();
			boolean forceUpdate = false;
			UserConfigData userData = (UserConfigData) CacheHelper.getInstance().readObject(cacheName, forceUpdate);
			if(userData == null){
				userData = new UserConfigData();
			}
			userData.setOpenMesgRemind(open);
			saveTag = CacheHelper.getInstance().saveObject(userData, cacheName);				
		}
		return saveTag;
	}
	
	/**
	 * The defaults differ by case: no stored user gives false, a stored user without a cached
	 * config gives true, and otherwise the saved flag is returned. A newly logged-in user
	 * therefore reads true until setOpenMessageRemind(false) is saved.
	 */
	public boolean getOpenMessageRemind(){
		boolean saveTag = false;
		if(getUserInfo() != null){
			saveTag = true;
			String cacheName = "user_config" + getUserInfo().getUrlId();
			boolean forceUpdate = false;
			UserConfigData userData = (UserConfigData) CacheHelper.getInstance().readObject(cacheName, forceUpdate);
			if(userData != null){
				saveTag = userData.getOpenMesgRemind();
			}
		}
		return saveTag;
	}
	
	/**
	 * Follows the same default rule as getOpenMessageRemind: false without a user, true for a user
	 * with no cached config, otherwise the saved flag.
	 */
	public boolean getAutoSignStatus(){
		boolean saveTag = false;
		if(getUserInfo() != null){
			saveTag = true;
			String cacheName = "user_config" + getUserInfo().getUrlId();
			boolean forceUpdate = false;
			UserConfigData userData = (UserConfigData) CacheHelper.getInstance().readObject(cacheName, forceUpdate);
			if(userData != null){
				saveTag = userData.getAutoSign();
			}
		}
		return saveTag;
	}
	
	/**
	 * Creates the per-user config on first use, so this also produces the cached file that later
	 * makes the getters return saved values instead of defaults.
	 */
	public boolean setAutoSignStatus(boolean isOpen){
		boolean saveTag = false;
		if(getUserInfo() != null){
			String cacheName = "user_config" + getUserInfo().getUrlId();
			boolean forceUpdate = false;
			UserConfigData userData = (UserConfigData) CacheHelper.getInstance().readObject(cacheName, forceUpdate);
			if(userData == null){
				userData = new UserConfigData();
			}
			userData.setAutoSign(isOpen);
			saveTag = CacheHelper.getInstance().saveObject(userData, cacheName);				
		}
		return saveTag;
	}
	
	/**
	 * Records the current epoch-millisecond time under headertime in Config, so clearLogInfo
	 * resets it.
	 */
	public void saveHeaderTime(){
		Editor editor = conifgShared.edit();		
		Date curDate =new  Date(System.currentTimeMillis());   
		long curTime = curDate.getTime();	
		editor.putLong("headertime", curTime);
		editor.commit();	    	
	}
	
	/**
	 * Returns 0 when saveHeaderTime has never run, or has not run since the last clearLogInfo.
	 */
	public long getHeaderTime(){
		return conifgShared.getLong("headertime", 0);
	}
	
	/**
	 * Stamps the last successful login or session check. isRefresh measures its five-minute window
	 * from this value.
	 */
	public void saveLoginStatusTime(){
		Editor editor = conifgShared.edit();		
		Date curDate =new  Date(System.currentTimeMillis());   
		long curTime = curDate.getTime();	
		editor.putLong("logintime", curTime);
		editor.commit();	    	
	}
	
	/**
	 * True when more than ConnectTime has passed since logintime, and the missing-value default of
	 * 0 makes it true at once. Example: after a login at 1000000 ms, a call at 1200000 gives
	 * 200000, not over 300000, so false. A call at 1400000 gives 400000, so true.
	 */
	public Boolean isRefresh(){
		Date curDate =new Date(System.currentTimeMillis());   
		long curTime = curDate.getTime();		
		long lastTime = conifgShared.getLong("logintime", 0);		
		Boolean timeBoolean = false;		
		if(curTime - lastTime > ConnectTime){			
			timeBoolean =  true;
		}
		return timeBoolean;
	}
	
	/**
	 * Counts as logged in only when a user is stored and its id code is non-null and non-empty. A
	 * blank user from a corrupt record therefore counts as logged out here, although getUserInfo()
	 * != null holds for it.
	 */
	public Boolean isLogin(){
		UserModel tempUser = getUserInfo();
		if(tempUser != null && tempUser.getIdCode() != null && !tempUser.getIdCode().equals("")){
			return true;
		}else{
			return false;
		}		
	}
	
	/**
	 * Empties the whole Config file: the session cookie, user, login key, password, style and both
	 * timestamps, plus the in-memory fallbacks. APPConfig is untouched, so remembered credentials,
	 * splash data and the skip id survive.
	 */
	public void clearLogInfo(){
		Editor editor = conifgShared.edit();
		editor.clear();
		editor.commit();
		this.tempKey = "";
		this.tempPassword = "";
	}

	/**
	 * The stored time also names the splash image file. See getSplashFileName and downSplashPhoto.
	 */
	public void saveSplashTime(long time) {
		Editor editor = appConfig.edit();	
		editor.putLong("splashtime", time);
		editor.commit();	 		
	}
	
	public long getSplashTime(){
		return appConfig.getLong("splashtime", 0);
	}
	
	/**
	 * A time of 0 means no splash has been downloaded and yields an empty string. Otherwise the
	 * result is the download folder, then the time, then .jpg; for example, time 1700 gives the
	 * folder followed by 1700.jpg.
	 */
	public String getSplashFileName(){
		long time = getSplashTime();
		if(time == 0){
			return "";
		}else{
			String fileName = AppConfig.getInstance().getDownloadFolder() + time + ".jpg";
			return fileName;
		}
	}
	
	public long getDynamicTextTime(){
		return appConfig.getLong("dynamictime", 0);
	}

	/**
	 * Uses the same Base64 plus Java serialization format as getUserInfo. It returns null, not a
	 * blank object, both when nothing is stored and when the stored bytes fail to deserialize.
	 */
	public SplashTextContent getDynamicText(){
		SplashTextContent content = null;
		String productBase64 = appConfig.getString("dynamiccontent", "");
		if(!productBase64.equals("")){
			byte[] base64Bytes = Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				try {
					content = (SplashTextContent)ois.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/**
	 * Writes the content and its time in one commit, so the time advances only when the content
	 * was serialized. downDynamicText compares against that time to skip repeat downloads.
	 */
	public void saveDynamicText(SplashTextContent content, long time){
		Editor editor = appConfig.edit();	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(content);
			String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			editor.putString("dynamiccontent", productBase64);
			editor.putLong("dynamictime", time);
			editor.commit();	 		
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Keeps the key, the encrypted password and the login style both in memory and in Config. The
	 * style matters later: only "normal" lets saveLoginKey and saveLoginPassword change the stored
	 * values, and checkLoginStaus replays all three values to re-login.
	 */
	public void saveLoginConfig(String key,String password,String style){
		this.tempKey = key;
		this.tempPassword = AES256Encryption.getInstance(
				).encrypt(password, "AES_KEY_PLACEHOLDER");		
		Editor editor = conifgShared.edit();		
		editor.putString("loginkey", tempKey);
		editor.putString("loginpassword", tempPassword);
		editor.putString("style", style);
		editor.commit();
	}
	
	/**
	 * Replaces the stored key only when the style is "normal" and the currently stored key passes
	 * Utils.isPhoneNums. It also mirrors the new key into APPConfig's userkey while the
	 * login-state flag is on, which is its default.
	 */
	public void saveLoginKey(String key){		
		if(getLoginStyle()){
			String loginKey = conifgShared.getString("loginkey", this.tempKey);
			if(Utils.isPhoneNums(loginKey)){
				Editor shareEditor = conifgShared.edit();					
				this.tempKey = key;
				shareEditor.putString("loginkey", tempKey);
				shareEditor.commit();
				if(getUserState()){
					Editor appEditor = appConfig.edit();
					appEditor.putString("userkey", key);
					appEditor.commit();						
				}
			}
		}	
	}
	
	/**
	 * Unlike saveLoginKey, this makes no phone-number check: any "normal" login gets the new
	 * password encrypted and stored. The encrypted form is also copied to APPConfig's userpassword
	 * while the login-state flag allows it.
	 */
	public void saveLoginPassword(String password){
		if(getLoginStyle()){
			this.tempPassword = AES256Encryption.getInstance(
					).encrypt(password, "AES_KEY_PLACEHOLDER");
			Editor shareEditor = conifgShared.edit();					
			shareEditor.putString("loginpassword", tempPassword);
			shareEditor.commit();
			if(getUserState()){
				Editor appEditor = appConfig.edit();
				appEditor.putString("userpassword", this.tempPassword);
				appEditor.commit();					
			}
		}	
	}
	
	/**
	 * Returns key, decrypted password and style, in that order. Missing Config values fall back to
	 * the in-memory fields, and the style falls back to an empty string. The password fallback is
	 * already encrypted, so both paths go through decrypt.
	 */
	public String[] getLoginConfig(){
		String[] login = {conifgShared.getString("loginkey", this.tempKey),
				AES256Encryption.getInstance().decrypt(conifgShared.getString("loginpassword", this.tempPassword),
				"AES_KEY_PLACEHOLDER"),conifgShared.getString("style", "")};
		return login;
	}
	
	/**
	 * True only for the exact style string "normal". Any other style, including none stored,
	 * counts as false.
	 */
	public Boolean getLoginStyle(){
		return conifgShared.getString("style", "").equals("normal");
	}
	
	/**
	 * Controls whether saveLoginKey and saveLoginPassword also mirror their values into APPConfig.
	 */
	public void saveUserState(Boolean state){
		Editor editor = appConfig.edit();
		editor.putBoolean("loginstate", state);
		editor.commit();	
	}
	
	/**
	 * Defaults to true when never saved, so credentials are mirrored into APPConfig until
	 * saveUserState(false) is called.
	 */
	public Boolean getUserState(){
		return appConfig.getBoolean("loginstate", true);
	}
	
	/**
	 * An empty password is stored as-is without encryption, so getUserConfig can tell that no
	 * password is remembered and skip decryption. Any other password is stored encrypted.
	 */
	public void saveUserConfig(String key, String password){
		Editor editor = appConfig.edit();
		editor.putString("userkey", key);		
		if(password.equals("")){
			editor.putString("userpassword", password);
		}else{
			editor.putString("userpassword", 
					AES256Encryption.getInstance().encrypt(password, "AES_KEY_PLACEHOLDER"));
		}
		editor.commit();		
	}
	
	/**
	 * Fills only slot 0 (the key) and slot 1 (the decrypted password, or empty) of the three-slot
	 * array. Slot 2 stays null, so callers must not read a style from it.
	 */
	public String[] getUserConfig(){
		String[] login = new String[3];
		login[0] = appConfig.getString("userkey", "");
		String pwdStr = appConfig.getString("userpassword", "");
		if(pwdStr.equals("")){
			login[1] = pwdStr;
		}else{
			login[1] = AES256Encryption.getInstance().decrypt(pwdStr,"AES_KEY_PLACEHOLDER");
		}
				
		return login;
	}
	
	/**
	 * Stores the current login key as the skipped id, or clears it when isClear is true. It reads
	 * the key with the same tempKey fallback that getSkipState uses.
	 */
	public void saveVerifySkip(Boolean isClear){
		Editor editor = appConfig.edit();
		if(isClear){
			editor.putString("skipuserid", "");
		}else{
			editor.putString("skipuserid", conifgShared.getString("loginkey", this.tempKey));
		}		
		editor.commit();		
	}
	
	/**
	 * True when the saved skip id equals the current login key, both read the same way as in
	 * saveVerifySkip.
	 */
	public boolean getSkipState(){
		return appConfig.getString("skipuserid", 
				"").equals(conifgShared.getString("loginkey", this.tempKey));
	}
	
	/**
	 * Stamps the moment the app stopped. It is kept in APPConfig so that a logout in between does
	 * not reset the resume logic.
	 */
	public void saveOnStopTime(){
		Editor editor = appConfig.edit();		
		Date curDate =new  Date(System.currentTimeMillis());   
		long curTime = curDate.getTime();
		
		editor.putLong("resumeTime", curTime);
		editor.commit();	    	
	}
	
	/**
	 * True when more than OnResumeTime has passed since saveOnStopTime, and the default of 0 makes
	 * it true if the app never stopped. Example: stopped at 5000000 ms and resumed at 5700000 ms
	 * gives 700000, which is over 600000, so screens reload.
	 */
	public boolean resumeRefresh(){
		Date curDate =new Date(System.currentTimeMillis());   
		long curTime = curDate.getTime();		
		long resuemTime = appConfig.getLong("resumeTime", 0);			
		return (curTime - resuemTime) > OnResumeTime;
	}	
	
	/**
	 * Fetches pre-login data without sending a cookie. The helper returns the body and the cookie,
	 * and the cookie is stored only when the server reports success; that cookie starts the
	 * session sent by later calls.
	 */
	public ResponsePreLogin requestPreLogin() throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/login/membership?company=guang";
			String[] preLoginResult = HttpProvider.getMessageWithReturnStatus(tempUrl);
			ResponsePreLogin response = JsonProvider.parseJson(preLoginResult[0], ResponsePreLogin.class);
			if(response.isDone()){
				saveSessionValue(preLoginResult[1]);
			}
			return response;
		} catch (Exception e) {
			// Every network method here maps failures the same way: an IOException becomes
			// AppException.getIoExp, and anything else, including a NullPointerException when
			// parsing yields null, becomes getNetworkExp.
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}				
		} 
	}
		
	/**
	 * Posts the credentials together with the pre-login session. On success with a user, it
	 * persists that user and stamps logintime, which restarts the window checked by isRefresh. The
	 * response is returned either way, so callers handle failure codes.
	 */
	public ResponseLogin requestLogin(RequestLogin request) throws AppException{
		try {	
			String tempUrl = "http://dev.notes.example/login/membership";
			String[] postResult = HttpProvider.postMessageWithStatus(tempUrl, request.requestLoginArgs(), getSessionValue());					
			ResponseLogin response = JsonProvider.parseJson(postResult[0], ResponseLogin.class);
			if(response.isDone() && response.getUser() != null){
				UserModel user = response.getUser();
				saveUserInfo(user);				
				saveLoginStatusTime();
			}			
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Registration's preliminary call reuses the existing cookie rather than saving a new one.
	 */
	public ResponseRegister requestPreRegist() throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/register/membership?company=guang";
			String postResult = HttpProvider.getMessageWithStatus(tempUrl, getSessionValue());
			ResponseRegister response = JsonProvider.parseJson(postResult, ResponseRegister.class);	
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * The registration reply is parsed as a ResponseLogin and handled like a login: the returned
	 * user is stored and the login time is stamped.
	 */
	public ResponseLogin requestRegist(RequestRegist request) throws AppException{
		try {	
			String tempUrl = "http://dev.notes.example/register/membership";
			String[] postResult = HttpProvider.postMessageWithStatus(tempUrl, request.requestRegistArgs(), getSessionValue());					
			ResponseLogin response = JsonProvider.parseJson(postResult[0], ResponseLogin.class);
			if(response.isDone() && response.getUser() != null){
				UserModel user = response.getUser();
				saveUserInfo(user);				
				saveLoginStatusTime();
			}			
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Posts the Weixin pre-login arguments without a cookie. On success it stores the cookie from
	 * the reply; no user is saved at this step.
	 */
	public ResponseLogin requestVerWxLogin(RequestPreWeixin request) throws AppException{
		try { 
			String tempUrl = "http://dev.notes.example/login/membership";
			String[] wxPreResult = HttpProvider.postMessageWithReturnStatus(tempUrl, request.requestWxLoginArgs());			
			ResponseLogin response = JsonProvider.parseJson(wxPreResult[0], ResponseLogin.class);			
			if(response.isDone()){
				saveSessionValue(wxPreResult[1]);
			}
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Unlike requestPreLogin, this sends the current cookie and does not replace it.
	 */
	public ResponsePreLogin requestPreWXLogin() throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/login/membership?company=guang";
			String preLoginResult = HttpProvider.getMessageWithStatus(tempUrl, getSessionValue());
			ResponsePreLogin response = JsonProvider.parseJson(preLoginResult, ResponsePreLogin.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}				
		} 
	}
	
	/**
	 * Checks only isDone() before saving, unlike requestLogin, so a successful reply without a
	 * user stores whatever getUser() returns and still stamps the login time.
	 */
	public ResponseLogin requestWeixinLogin(RequestWeixinLogin request) throws AppException{
		try {	
			String tempUrl = "http://dev.notes.example/login/membership";
			String[] preLoginResult = HttpProvider.postMessageWithStatus(tempUrl, request.requestWxLoginArgs(), getSessionValue());
			ResponseLogin response = JsonProvider.parseJson(preLoginResult[0], ResponseLogin.class);
			if(response.isDone()){
				UserModel user = response.getUser();
				saveUserInfo(user);				
				saveLoginStatusTime();
			}			
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Guards session-bound requests. Under loginStatusLock it does nothing until isRefresh reports
	 * that the five-minute window has passed. It then posts the stored user to the check endpoint.
	 * Code 0 re-stamps the login time. Any other code replays the saved credentials through
	 * LoginHandler.reLogin and stores the returned user when that succeeds.
	 */
	public void checkLoginStaus() throws AppException{
		synchronized (loginStatusLock) {
			try {
				if(isRefresh()){
					RequestCheck reqCheck = new RequestCheck();
					reqCheck.setUser(getUserInfo());
					String tempUrl = "http://dev.notes.example/login/check";
					String[] postResult = HttpProvider.postMessageWithStatus(tempUrl, reqCheck.requestCheck(), getSessionValue());
					ResponseLogin response = JsonProvider.parseJson(postResult[0], ResponseLogin.class);
					if(response.getCode() != 0){
						// Holds the key, the decrypted password and the style, in the order built
						// by getLoginConfig.
						String[] checkInfo = getLoginConfig();
						ResponseLogin reLogin = LoginHandler.getInstance().
								reLogin(checkInfo[0], checkInfo[1], checkInfo[2]);										
						if(reLogin!= null && reLogin.isDone()){
							saveUserInfo(reLogin.getUser());
						}
					}else if (response.getCode() == 0){
						saveLoginStatusTime();	
					}							
				}				
			} catch (Exception e) {
				if(e instanceof IOException){
					throw AppException.getIoExp(e);
				}else{
					throw AppException.getNetworkExp(e);
				}
			}	
		}		
	}
	
	/**
	 * Re-fetches the user from the check endpoint with neither the isRefresh gate nor the lock,
	 * and stores it when the reply is done. bindPhone and updateProfile call it after a change so
	 * the cached user matches the server.
	 */
	public void updateLogin() throws AppException{
		try {
			RequestCheck reqCheck = new RequestCheck();
			reqCheck.setUser(getUserInfo());		
			String tempUrl = "http://dev.notes.example/login/check";
			String[] postResult = HttpProvider.postMessageWithStatus(tempUrl, reqCheck.requestCheck(), getSessionValue());
			ResponseLogin response = JsonProvider.parseJson(postResult[0], ResponseLogin.class);
			if(response.isDone()){
				UserModel user = response.getUser();
				saveUserInfo(user);
			}			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Posts an empty body with the session cookie and reports only the done flag. Local state is
	 * cleared separately, by logout() or clearLogInfo.
	 */
	public Boolean requestLogout() throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/logout/app";
			String result = HttpProvider.postEmptyMessageWithSendStatus(tempUrl, getSessionValue());
			BaseResponse response = JsonProvider.parseJson(result, BaseResponse.class);
			return response.isDone();
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}	
	
	/**
	 * Requests the registration code with a plain GET and saves the cookie from a successful
	 * reply. The following registration calls then run in that session.
	 */
	public BaseResponse requestRegistVerify(RequestVerifyCode request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/register/verify" + request.requestGetCompanyCode();
			String[] verResult = HttpProvider.getMessageWithReturnStatus(tempUrl);			
			BaseResponse response = JsonProvider.parseJson(verResult[0], BaseResponse.class);
			if(response.isDone()){
				saveSessionValue(verResult[1]);
			}			
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Same flow for a password reset: the cookie saved here is the session that
	 * checkPasswordVerifyCode and setPassword(…, true) send back.
	 */
	public BaseResponse requestPasswordVerify(RequestVerifyCode request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/reset-password/send" + request.requestGetCompanyCode();
			String[] verResult = HttpProvider.getMessageWithReturnStatus(tempUrl);			
			BaseResponse response = JsonProvider.parseJson(verResult[0], BaseResponse.class);
			if(response.isDone()){
				saveSessionValue(verResult[1]);
			}			
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Returns the parsed reply without touching local state. Whether the code was accepted is read
	 * from the response by the caller.
	 */
	public BaseResponse checkPasswordVerifyCode(RequestCheckCode request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/reset-password/check";
			String result = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestCheck(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(result, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * isReset selects the flow. A reset runs in the verification session and skips
	 * checkLoginStaus, while a change for a logged-in user revalidates the session first. In both
	 * cases a returned user replaces the stored one.
	 */
	public ResponseLogin setPassword(RequestPassword request,Boolean isReset) throws AppException{
		try {
			if(!isReset){
				checkLoginStaus();
			}
			String tempUrl = isReset ? "http://dev.notes.example/reset-password/set"
					: "http://dev.notes.example/membership/self/password";
			String postResult = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestPassword(), getSessionValue());
			ResponseLogin response = JsonProvider.parseJson(postResult, ResponseLogin.class);			
			if(response.isDone() && response.getUser() != null){
				UserModel user = response.getUser();
				saveUserInfo(user);
			}
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}	
	}
	
	/**
	 * Asks the server to send a code for binding a new mobile number, after revalidating the
	 * session.
	 */
	public BaseResponse requestBindVerify(RequestVerifyCode request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/membership/mobile/update";
			String postResult = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestNormalCode(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(postResult, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * After a successful bind, updateLogin pulls the user again so the stored profile carries the
	 * new number. An exception there surfaces as this call's AppException even though the bind
	 * itself already succeeded.
	 */
	public BaseResponse bindPhone(RequestCheckCode request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/membership/mobile/check";
			String postResult = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestPhoneCheck(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(postResult, BaseResponse.class);
			if(response.isDone()){
				updateLogin();
			}
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Returns only the done flag. On success, updateLogin refreshes the stored user as well.
	 */
	public Boolean updateProfile(RequestProfile request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/membership/self/update";
			String postResult = HttpProvider.postMessageWithSendStatus(tempUrl,request.requestSet(),
					getSessionValue());
			BaseResponse response = JsonProvider.parseJson(postResult, BaseResponse.class);
			if(response.isDone()){
				updateLogin();
			}			
			return response.isDone();
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}	
	
	/**
	 * Returns null when the server reports failure. Unlike updateLogin, the fetched profile is not
	 * stored.
	 */
	public UserModel getSelfProfile() throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/login/employee/guang";
			String getResult = HttpProvider.getMessageWithStatus(tempUrl, getSessionValue());
			ResponseProfile response = JsonProvider.parseJson(getResult, ResponseProfile.class);
			return response.isDone() ? response.getProfile() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Posts the other user's id from the request and returns that profile, or null when not done.
	 * Nothing is cached.
	 */
	public UserModel getUserProfile(RequestProfile request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/membership/other/info";
			String postResult = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestOtherProfile(), getSessionValue());
			ResponseProfile response = JsonProvider.parseJson(postResult, ResponseProfile.class);
			return response.isDone() ? response.getProfile() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * request.getShield() picks whether the user is added to or removed from the block list.
	 */
	public Boolean setShield(RequestShield request) throws AppException {
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example";
			if(request.getShield()){
				tempUrl += "/membership/black/add";
			}else{
				tempUrl += "/membership/black/delete";
			}
			String tempStr = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestShield(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(tempStr, BaseResponse.class);
			return response.isDone();
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Unlike its neighbours, this swallows every failure, including a failed login check, and
	 * returns null. A null result therefore means either an error or a reply that was not done.
	 */
	public List<UserModel> getShieldList(){		
		List<UserModel> list = null;		
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/membership/black/list";
			String tempStr  = HttpProvider.postEmptyMessageWithSendStatus(tempUrl, getSessionValue());
			ResponseShieldList response = JsonProvider.parseJson(tempStr, ResponseShieldList.class);
			if(response.isDone()){				
				list = response.getShields();				
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Returns the raw BaseResponse, so the caller checks isDone; no local cache is updated here.
	 */
	public BaseResponse deleteNote(RequestNoteUpdate request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/article-save/delete";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestDelete(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public BaseResponse updateNote(RequestNoteUpdate request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/article-save/update";
			String tempStr = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestUpdate(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(tempStr, BaseResponse.class);
			return response;			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * GETs the create endpoint with UTF-8 and the session. uploadNote later POSTs the note body to
	 * the same path.
	 */
	public BaseResponse uploadNotePre(RequestNoteUpdate request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/article-save/create";
			String str = HttpProvider.getMessageWithStatus(tempUrl,"UTF-8", getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Posts the note built by request.requestUpload() with the session and returns the reply
	 * unchanged.
	 */
	public BaseResponse uploadNote(RequestNoteUpdate request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/article-save/create";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestUpload(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public list endpoint: there is no login check and no cookie, and the query string comes from
	 * the request object. Returns null when the reply is not done; the summary methods below
	 * follow the same rule.
	 */
	public List<BaseNote> getChoosenSummary(RequestSummaryDetails request) throws AppException{		
		try {
			String tempUrl = "http://dev.notes.example/client/article-save/list" 
					+ request.requestChoosenSummarys();
			ResponseSummaryDetails response = JsonProvider.parseJson(
					HttpProvider.getMessage(tempUrl), ResponseSummaryDetails.class);
			return response.isDone() ? response.getDetails() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public List<BaseNote> getLastedSummary(RequestSummaryDetails request) throws AppException{		
		try {
			String tempUrl = "http://dev.notes.example/client/article-save/list" 
					+ request.requestLastedSummarys();
			ResponseSummaryDetails response = JsonProvider.parseJson(
					HttpProvider.getMessage(tempUrl), ResponseSummaryDetails.class);
			return response.isDone() ? response.getDetails() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * The self list uses the authenticated article path and the session, so the login check runs
	 * first.
	 */
	public List<BaseNote> getSelfSummary(RequestSummaryDetails request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/article-save/list" 
					+ request.requestSelfSummarys();
			ResponseSummaryDetails response = JsonProvider.parseJson(
					HttpProvider.getMessageWithStatus(tempUrl, getSessionValue()), ResponseSummaryDetails.class);			
			return response.isDone() ? response.getDetails() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public List<BaseNote> getAllSummary(RequestSummaryDetails request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/article-save/list" 
					+ request.requestAllSummarys();
			ResponseSummaryDetails response = JsonProvider.parseJson(
					HttpProvider.getMessage(tempUrl), ResponseSummaryDetails.class);			
			return response.isDone() ? response.getDetails() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Authenticated like getSelfSummary; only the query built by requestBeaconSummarys differs.
	 */
	public List<BaseNote> getBeaconSummary(RequestSummaryDetails request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/article-save/list" 
					+ request.requestBeaconSummarys();
			ResponseSummaryDetails response = JsonProvider.parseJson(
					HttpProvider.getMessageWithStatus(tempUrl, getSessionValue()), ResponseSummaryDetails.class);			
			return response.isDone() ? response.getDetails() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public List<BaseNote> getUserSummary(RequestSummaryDetails request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/article-save/list" 
					+ request.requestOtherSummarys();
			ResponseSummaryDetails response = JsonProvider.parseJson(
					HttpProvider.getMessage(tempUrl), 
					ResponseSummaryDetails.class);						
			return response.isDone() ? response.getDetails() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * The request arguments are passed to HttpProvider.getMessage as a separate parameter rather
	 * than appended to the URL, and the exception is printed before it is mapped.
	 */
	public List<BaseNote> getListSummary(RequestSummaryDetails request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/article-save/list";
			String tmp = HttpProvider.getMessage(tempUrl, request.requestListSummarys());
			ResponseSummaryDetails response = JsonProvider.parseJson(
					tmp, ResponseSummaryDetails.class);			
			return response.isDone() ? response.getDetails() : null;
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Content files are bucketed by the last decimal digit of the id: id 1234 reads bucket 4 and
	 * the file 1234_content.json. The parsed NoteContent is returned as-is, with no done check.
	 */
	public NoteContent getNoteContent(int id) throws AppException{
		try {
			String tempUrl = String.format("http://dev.notes.example/art/save/%1$d/%2$d_content.json",
					id % 10, id);
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			NoteContent response = JsonProvider.parseJson(tmp, NoteContent.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * getCommand() true targets community likes and false targets article likes. The same switch
	 * selects the path in every like and comment method below.
	 */
	public ResponseLike excuteLike(RequestLike like) throws AppException{		
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example";
			if(like.getCommand()){
				tempUrl += "/article/community-like/like";
			}else{
				tempUrl += "/article/article-save-like/like";
			}
			String tempStr = HttpProvider.postMessageWithSendStatus(tempUrl, 
					like.requestLike(), getSessionValue());
			ResponseLike response = JsonProvider.parseJson(tempStr, ResponseLike.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}

	/**
	 * Anonymous variant: it uses the client path with no login check, no cookie and the
	 * requestAnonyLike arguments.
	 */
	public ResponseLike excuteAnonyLike(RequestLike like) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client";
			if(like.getCommand()){
				tempUrl += "/community-like/like";
			}else{
				tempUrl += "/article-save-like/like";
			}
			String tempStr = HttpProvider.postMessage(tempUrl, like.requestAnonyLike());
			ResponseLike response = JsonProvider.parseJson(tempStr, ResponseLike.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public list of likes for either kind, chosen by getCommand(). Returns null when the reply is
	 * not done.
	 */
	public List<BaseLike> getLikeList(RequestLike like) throws AppException{
		try {
			String tmpUrl = "";
			if(like.getCommand()){
				tmpUrl = "http://dev.notes.example/client/community-like/list";
			}else{
				tmpUrl = "http://dev.notes.example/client/article-save-like/list";
			}
			String tempUrl = tmpUrl
					+ like.requestGetLikes();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseLikeList response = JsonProvider.parseJson(tmp, ResponseLikeList.class);
			return response.isDone() ? response.getLikes() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Asks whether the current user has liked the item, using the authenticated check path and the
	 * session.
	 */
	public ResponseLike searchLikeState(RequestLike like) throws AppException {
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example";
			if(like.getCommand()){
				tempUrl += "/article/community-like/check";
			}else{
				tempUrl += "/article/article-save-like/check";
			}
			String tempStr = HttpProvider.postMessageWithSendStatus(tempUrl, 
					like.requestSearch(), getSessionValue());
			ResponseLike response = JsonProvider.parseJson(tempStr, ResponseLike.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Same check through the client path without a session or login check, sending the same
	 * requestSearch arguments.
	 */
	public ResponseLike searchAnonyLikeState(RequestLike like) throws AppException {
		try {
			String tempUrl = "http://dev.notes.example/client";
			if(like.getCommand()){
				tempUrl += "/community-like/check";
			}else{
				tempUrl += "/article-save-like/check";
			}
			String tempStr = HttpProvider.postMessage(tempUrl, like.requestSearch());
			ResponseLike response = JsonProvider.parseJson(tempStr, ResponseLike.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Returns the ids of notes the current user liked. It sends the session but does not call
	 * checkLoginStaus first.
	 */
	public List<Integer> getUserLikedNotes() throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/article/article-save-like/list?cmd=self";
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponseUserLikedNotes response = JsonProvider.parseJson(tmp, ResponseUserLikedNotes.class);
			return response.isDone() ? response.getLikedNotes() : null;
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Returns the full ResponseUpdateComment, so the caller can read both the done flag and the
	 * returned data.
	 */
	public ResponseUpdateComment publishComment(RequestComment comment) throws AppException{
		try {
			checkLoginStaus();			
			String tempUrl = "http://dev.notes.example";
			if(comment.getCommand()){
				tempUrl += "/article/community-comment/comment";
			}else{
				tempUrl += "/article/article-save-comment/comment";
			}
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, 
					comment.requestPublish(), getSessionValue());			
			ResponseUpdateComment response = JsonProvider.parseJson(str, ResponseUpdateComment.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Reduces the reply to its done flag, so the server's error code is not available to the
	 * caller.
	 */
	public Boolean deleteComment(RequestComment comment) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example";
			if(comment.getCommand()){
				tempUrl += "/article/community-comment/delete";
			}else{
				tempUrl += "/article/article-save-comment/delete";
			}
			String str = HttpProvider.postMessageWithSendStatus(tempUrl,
					comment.requestDelete(), getSessionValue()); 
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response.isDone();
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Both branches call the same public URL; a logged-in user's cookie is attached, while an
	 * anonymous reader's request goes without one. Unlike most methods here, a null parse result
	 * is guarded and yields null.
	 */
	public CommentContent getComments(RequestComment request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example";
			ResponseComment response = null;
			if(isLogin()){
				if(request.getCommand()){
					tempUrl += "/client/community-comment/list"
							+ request.requestComments();
				}else{
					tempUrl += "/client/article-save-comment/list"
							+ request.requestComments();
				}
				String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
				response = JsonProvider.parseJson(tmp, ResponseComment.class);
			}else{
				if(request.getCommand()){
					tempUrl += "/client/community-comment/list"
							+ request.requestComments();
				}else{
					tempUrl += "/client/article-save-comment/list"
							+ request.requestComments();
				}
				String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
				response = JsonProvider.parseJson(tmp, ResponseComment.class);	
			}
			return response != null && response.isDone() ? response.getComment() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * The request's random string is replaced by its MD5 before the arguments are built, so
	 * requestFeedback() sees the hashed value. Several statistics calls below repeat this step.
	 */
	public boolean feedback(RequestFeedback request) throws AppException{
		try {
			checkLoginStaus();
			request.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(request.getRandomStr()));			
			String tempUrl = "http://dev.notes.example/statis/feedback/save";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestFeedback(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response == null ? false : response.isDone();
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Two modes. With getSaveUpdateTime() false, the stored update time is appended after the
	 * request's query. With it true, 0 is appended and the server's reply time is saved. Example:
	 * a full fetch that saves time 900 makes the next incremental call end its URL with 900.
	 */
	public MessageDetails getMessages(RequestMessage request) throws AppException{
		try {
			checkLoginStaus();
			long time = 0;
			if(!request.getSaveUpdateTime()){
				time = getMessageUpdateTime();
			}			
			String tempUrl = "http://dev.notes.example/membership/self/message";
			String tmp = HttpProvider.getMessageWithStatus(tempUrl + 
					request.requestMessages() + time, "UTF-8", getSessionValue());
			ResponseMessage response = JsonProvider.parseJson(tmp, ResponseMessage.class);
			if(response.isDone()){
				if(request.getSaveUpdateTime()){
					saveMessageUpdateTime(response.getTime());
				}
				return response.getData();
			}else{
				return null;
			}			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public configuration list used for the splash data. Returns null when the reply is not done.
	 */
	public SplashSummary getSplashSummary(RequestSplash request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/application-config/list"
					+ request.requestSummary();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseSplashSummary response = JsonProvider.parseJson(tmp, ResponseSplashSummary.class);
			return response.isDone() ? response.getSummary() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Uses the same last-digit bucketing as getNoteContent: id 57 reads bucket 7 and the file
	 * 57.json.
	 */
	public SplashContent getSplashArticle(int id) throws AppException{
		try {
			String tempUrl = String.format("http://dev.notes.example/art/v1/%1$d/%2$d.json",
					id % 10, id);
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			SplashContent response = JsonProvider.parseJson(tmp, SplashContent.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Skips the work when time matches the stored splash time. Otherwise it downloads to a file
	 * named after the new time and, only after success, deletes the previous file and records the
	 * new time, so a failed download keeps the old splash. Example: stored 100, new 200 writes
	 * 200.jpg, removes 100.jpg and stores 200.
	 */
	public void downSplashPhoto(String url, long time) throws AppException{
		try {
			long exist = getSplashTime();
			if(exist != time){
				String downFolder = AppConfig.getInstance().getDownloadFolder();
				String downFileStr = downFolder + String.valueOf(time) + ".jpg";
				Boolean isDown = Downloader.getInstance().downFile(downFileStr, url);
				if(isDown){
					if(exist != 0){
						String oldFileStr = downFolder + String.valueOf(exist) + ".jpg";
						File oldFile = new File(oldFileStr);
						if(oldFile.exists()){
							oldFile.delete();
						}
					}
					saveSplashTime(time);	
				}
			}			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Fetches the text only when time differs from the stored one. A null parse leaves both the
	 * content and the time unchanged, so the next call tries again.
	 */
	public void downDynamicText(long time) throws AppException{
		try {
			long exist = getDynamicTextTime();
			if(exist != time){			 
				String tempUrl = "http://dev.notes.example/conf/guang/magazine_text.json";
				String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
				SplashTextContent response = JsonProvider.parseJson(tmp, SplashTextContent.class);
				if(response != null){
					saveDynamicText(response, time);
				}
			}			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Anonymous statistics post: no session, with the random string hashed first as in feedback.
	 */
	public BaseResponse updateInstall(RequestInstall request) throws AppException{
		try {
			request.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(request.getRandomStr()));
			String tempUrl = "http://dev.notes.example/statis/mobile/install";
			String str = HttpProvider.postMessage(tempUrl, request.requestInstall());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public BaseResponse updateActivate(RequestActivation request) throws AppException{
		try {
			request.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(request.getRandomStr()));
			String tempUrl = "http://dev.notes.example/statis/mobile/register";
			String str = HttpProvider.postMessage(tempUrl, request.requestActivate());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public BaseResponse updateNoteBrowse(RequestBrowse request) throws AppException{
		try {
			request.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(request.getRandomStr()));
			String tempUrl = "http://dev.notes.example/statis/read/articleSave";
			String str = HttpProvider.postMessage(tempUrl, request.requestBrowse());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Unlike the other statistics posts, this one sends no hashed random value and no session.
	 */
	public BaseResponse sendReport(RequestReport request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/statis/report/save";
			String str = HttpProvider.postMessage(tempUrl, request.requestReport());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Same hashed-random anonymous post as updateInstall, sent to the debug endpoint.
	 */
	public BaseResponse collectBug(RequestBug request) throws AppException{
		try {
			request.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(request.getRandomStr()));
			String tempUrl = "http://dev.notes.example/statis/debug/save";
			String str = HttpProvider.postMessage(tempUrl, request.requestBug());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Authenticated list that prints the exception before mapping it. Returns null when the reply
	 * is not done.
	 */
	public List<PublicNumberModel> getAuthorList() throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/weixin/open-account/list";
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponsePublicNumberList response = JsonProvider.parseJson(tmp, ResponsePublicNumberList.class);
			return response.isDone() ? response.getList() : null;
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Guards against a null parse result and reports false for it, instead of failing on the
	 * dereference.
	 */
	public Boolean activitePublicNumber(RequestPublicNumber request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/weixin/open-account/activate";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestAction(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);			
			return response == null ? false : response.isDone();					
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	public ResponsePublicNumber deletePublicNumber(RequestPublicNumber request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/weixin/open-account/delete";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestAction(), getSessionValue());
			ResponsePublicNumber response = JsonProvider.parseJson(str, ResponsePublicNumber.class);			
			return response;					
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}			
	}
	
	/**
	 * Query built by requestGetCheck, sent with the session. The raw response is returned for the
	 * caller to inspect.
	 */
	public BaseResponse checkSendStatus(RequestPublicNumber request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/weixin/article-save-news/check" + request.requestGetCheck();		
			String str = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}	
	
	/**
	 * Single and multiple sends post to the same endpoint; only the argument builder,
	 * requestSendSingle or requestSendMuti, differs.
	 */
	public BaseResponse sendSingleImageText(RequestSendImageText request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/weixin/article-save-news/send";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestSendSingle(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public BaseResponse sendMutiImageText(RequestSendImageText request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/weixin/article-save-news/send";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestSendMuti(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public List<ImageTextModel> getImageTextList() throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/weixin/article-save-news/list";
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponseImageTextList response = JsonProvider.parseJson(tmp, ResponseImageTextList.class);
			return response.isDone() ? response.getList() : null;
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * True only when the reply is done and lists at least one beacon. An empty or missing list
	 * means not bound.
	 */
	public Boolean checkBeaconBind(RequestBeaconList request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/device/beacon/list"
					+ request.requestCheck();
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponseBeaconList response = JsonProvider.parseJson(tmp, ResponseBeaconList.class);
			return response.isDone() && response.getList() != null && response.getList().size() > 0;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * The user's own bound beacons, sent with the session. Returns null when not done.
	 */
	public List<BeaconModel> getBindList(RequestBeaconList request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/device/beacon/list" 
					+ request.requestBySelf();
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponseBeaconList response = JsonProvider.parseJson(tmp, ResponseBeaconList.class);
			return response.isDone() ? response.getList() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public lookup by location, with no session or login check. The keyword variant below differs
	 * only in its query builder.
	 */
	public List<BeaconModel> getBindListByGPS(RequestBeaconList request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/beacon/list"
					+ request.requestByGps();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseBeaconList response = JsonProvider.parseJson(tmp, ResponseBeaconList.class);
			return response.isDone() ? response.getList() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public List<BeaconModel> getBindListByKeyword(RequestBeaconList request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/beacon/list"
					+ request.requestByKeyword();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseBeaconList response = JsonProvider.parseJson(tmp, ResponseBeaconList.class);
			return response.isDone() ? response.getList() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public lookup by beacon identifiers built by requestByBeacons, hitting the info path rather
	 * than the list path.
	 */
	public List<BeaconModel> searchBeacons(RequestBeaconList request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/beacon/info"
					+ request.requestByBeacons();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseBeaconList response = JsonProvider.parseJson(tmp, ResponseBeaconList.class);
			return response.isDone() ? response.getList() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Returns only the done flag of the note-to-beacon binding.
	 */
	public Boolean bindNoteWithBeacons(RequestNoteBind request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/article-save-beacon/bind";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestBind(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response.isDone();					
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	public Boolean unbindBeacon(RequestBeacon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/device/beacon/detach";
			String temStr = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestUnbind(), getSessionValue());
			BaseResponse response = JsonProvider.parseJson(temStr, BaseResponse.class);
			return response.isDone();					
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * bindBeacon returns the whole response, while updateBeacon below returns just the beacon, or
	 * null when the reply is not done.
	 */
	public ResponseBeacon bindBeacon(RequestBeacon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/device/beacon/attach";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestBind(), getSessionValue());
			ResponseBeacon response = JsonProvider.parseJson(str, ResponseBeacon.class);
			return response;					
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	public BeaconModel updateBeacon(RequestBeacon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/device/beacon/update";
			String temStr = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestUpdate(), getSessionValue());
			ResponseBeacon response = JsonProvider.parseJson(temStr, ResponseBeacon.class);
			return response.isDone() ? response.getBeacon() : null;					
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Authenticated read of the user's attendance state. The raw response is returned.
	 */
	public ResponseAttendance getSignState() throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/membership/attendance/get";
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponseAttendance response = JsonProvider.parseJson(tmp, ResponseAttendance.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Posts the attendance built by requestAttend. Any local bookkeeping, such as
	 * saveSignedBeacon, is left to the caller.
	 */
	public ResponseAttendance signIn(RequestAttendance request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/membership/attendance/register";
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, 
					request.requestAttend(), getSessionValue());
			ResponseAttendance response = JsonProvider.parseJson(tmp, ResponseAttendance.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public list of beacons that accept sign-ins for the given query. Returns null when not done.
	 */
	public List<BeaconModel> getSignBeaconList(RequestBeaconList request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/beacon/attendanceCheck"
					+ request.requestSignBeacons();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseBeaconList response = JsonProvider.parseJson(tmp, ResponseBeaconList.class);
			return response.isDone() ? response.getList() : null;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * A beacon matches when the uuid agrees ignoring case and major and minor are equal: uuid ABC
	 * with 3 and 7 matches abc with 3 and 7, but not abc with 3 and 8. The search covers the list
	 * from getSignedBeacons.
	 */
	public boolean isHasSigned(BeaconModel beacon){
		boolean isHas = false;
		List<BeaconModel> beacons = getSignedBeacons();
		if(beacons != null){
			for(BeaconModel beaconModel : beacons){
				if(beaconModel.getUuid().equalsIgnoreCase(beacon.getUuid()) 
						&& beaconModel.getMajor() == beacon.getMajor()
						&& beaconModel.getMinor() == beacon.getMinor()){
					isHas = true;
					break;
				}
			}
		}
		return isHas;
	}
	
	/**
	 * Applies the same matching rule to the list saved by saveSignBeacons instead of the signed
	 * list.
	 */
	public boolean isCanSign(BeaconModel beacon){
		boolean isHas = false;
		List<BeaconModel> beacons = getSignBeacons();
		if(beacons != null){
			for(BeaconModel beaconModel : beacons){
				if(beaconModel.getUuid().equalsIgnoreCase(beacon.getUuid()) 
						&& beaconModel.getMajor() == beacon.getMajor()
						&& beaconModel.getMinor() == beacon.getMinor()){
					isHas = true;
					break;
				}
			}
		}
		return isHas;
	}
	
	/**
	 * Returns the cached signed beacon matching by uuid (ignoring case), major and minor, or null
	 * when none matches.
	 */
	public BeaconModel searchSignedBeacon(BeaconModel beacon){		
		List<BeaconModel> beacons = getSignedBeacons();
		if(beacons != null){
			for(BeaconModel beaconModel : beacons){
				if(beaconModel.getUuid().equalsIgnoreCase(beacon.getUuid()) 
						&& beaconModel.getMajor() == beacon.getMajor()
						&& beaconModel.getMinor() == beacon.getMinor()){
					return beaconModel;					
				}
			}
		}
		return null;
	}
	
	/**
	 * Authenticated read of the point balance. updateSelfPoint copies a point value into the
	 * stored user.
	 */
	public ResponsePoint getSelfPoint() throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/membership/point/get";
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponsePoint response = JsonProvider.parseJson(tmp, ResponsePoint.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Writes the new point total into the stored user and saves it. It then calls onUpdate with
	 * arg true for id 2, and null for ids 15 and 8. Logged-out users are skipped entirely.
	 */
	public void updateSelfPoint(PointModel point){
		if(AppHandler.getInstance().isLogin()){
			UserModel user = AppHandler.getInstance().getUserInfo();
			if(user != null){
				user.getPiont().setPoint(point.getPoint());
				AppHandler.getInstance().saveUserInfo(user);
				enableUpdate(true, 2);
				enableUpdate(null, 15);
				enableUpdate(null, 8);
			}
		}		
	}
	
	/**
	 * Creating and changing a coupon use different endpoints and argument builders, and both
	 * return the raw ResponseCoupon.
	 */
	public ResponseCoupon createCoupon(RequestCreateCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/coupon/new";
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestCreate(), getSessionValue());
			ResponseCoupon response = JsonProvider.parseJson(tmp, ResponseCoupon.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseCoupon changeCoupon(RequestCreateCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/coupon/update";
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestChange(), getSessionValue());
			ResponseCoupon response = JsonProvider.parseJson(tmp, ResponseCoupon.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseCoupon getCouponInfo(RequestCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/coupon/info";
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestCouponInfo(), getSessionValue());
			ResponseCoupon response = JsonProvider.parseJson(tmp, ResponseCoupon.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * isOnline picks the online or offline endpoint. It is unboxed, so null throws and surfaces as
	 * a network exception.
	 */
	public ResponseCoupon onlineCoupon(RequestCoupon request, Boolean isOnline) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example";
			if(isOnline){
				tempUrl += "/goods/coupon/online";
			}else{
				tempUrl += "/goods/coupon/offline";
			}
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestOnline(), getSessionValue());
			ResponseCoupon response = JsonProvider.parseJson(tmp, ResponseCoupon.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseCouponList getCreateCouponList(RequestCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/coupon/list"
					+ request.requestCreateList();
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponseCouponList response = JsonProvider.parseJson(tmp, ResponseCouponList.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public coupon search with no session, unlike getCreateCouponList, which lists the user's own
	 * coupons.
	 */
	public ResponseCouponList getCouponList(RequestCoupon request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/coupon/find"
					+ request.requestCouponList();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseCouponList response = JsonProvider.parseJson(tmp, ResponseCouponList.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseUserCouponList getUserCouponList(RequestUserCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/user-coupon/list"
					+ request.requestUserCouponList();
			String tempStr = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponseUserCouponList response = JsonProvider.parseJson(tempStr, ResponseUserCouponList.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Posts the exchange with the session. The returned ResponseExchangeCoupon carries the
	 * outcome.
	 */
	public ResponseExchangeCoupon exchangeCoupon(RequestCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/user-coupon/get";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestExchange(), getSessionValue());
			ResponseExchangeCoupon response = JsonProvider.parseJson(str, ResponseExchangeCoupon.class);
			return response;			
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Send, use and recall all post to user-coupon endpoints with their own argument builders and
	 * return a ResponseUserCoupon.
	 */
	public ResponseUserCoupon sendCoupon(RequestUserCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/user-coupon/send";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestSend(), getSessionValue());
			ResponseUserCoupon response = JsonProvider.parseJson(str, ResponseUserCoupon.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseUserCoupon useCoupon(RequestUserCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/user-coupon/consume";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestUse(), getSessionValue());
			ResponseUserCoupon response = JsonProvider.parseJson(str, ResponseUserCoupon.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseUserCoupon recallCoupon(RequestUserCoupon request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/goods/user-coupon/unsend";
			String str = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestRecall(), getSessionValue());
			ResponseUserCoupon response = JsonProvider.parseJson(str, ResponseUserCoupon.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Anonymous statistics post with a hashed random value, as in updateNoteBrowse, but sent to
	 * the coupon endpoint.
	 */
	public BaseResponse updateCouponBrowse(RequestBrowse request) throws AppException{
		try {
			request.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(request.getRandomStr()));
			String tempUrl = "http://dev.notes.example/statis/read/coupon";
			String str = HttpProvider.postMessage(tempUrl, request.requestBrowse());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public, with no session. The parsed response is returned without a done check.
	 */
	public ResponseActivityUrl getActivityUrl() throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/activity/url";
			String url = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseActivityUrl response = JsonProvider.parseJson(url, ResponseActivityUrl.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}		
	}
	
	/**
	 * Create and change share the edit endpoint; only requestCreate versus requestChange differs.
	 */
	public ResponseCommunity createCommunity(RequestCreateCommunity request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/community/edit";
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestCreate(), getSessionValue());
			ResponseCommunity response = JsonProvider.parseJson(tmp, ResponseCommunity.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseCommunity changeCommunity(RequestCreateCommunity request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/community/edit";
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestChange(), getSessionValue());
			ResponseCommunity response = JsonProvider.parseJson(tmp, ResponseCommunity.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public community info, with no login check and no cookie.
	 */
	public ResponseCommunity getCommunityInfo(RequestCommunity request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/community/info"
					+ request.requestCommunityInfo();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseCommunity response = JsonProvider.parseJson(tmp, ResponseCommunity.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseCommunityList getCreateCommunityList(RequestCommunity request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/community/list"
					+ request.requestCommunityList();
			String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
			ResponseCommunityList response = JsonProvider.parseJson(tmp, ResponseCommunityList.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	public ResponseCommunityList getNearbyCommunityList(RequestCommunity request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/community/find"
					+ request.requestNearbyCommunity();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseCommunityList response = JsonProvider.parseJson(tmp, ResponseCommunityList.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Returns the whole response rather than the list, so callers check isDone themselves. As in
	 * getComments, login only decides whether the cookie is sent.
	 */
	public ResponseSummaryDetails getCommunityNotes(RequestCommunity request) throws AppException{
		try {
			String tempUrl;
			ResponseSummaryDetails response;
			if(isLogin()){
				tempUrl = "http://dev.notes.example/client/article-save/list"
						+ request.requestCommunityNotes();
				String tmp = HttpProvider.getMessageWithStatus(tempUrl, "UTF-8", getSessionValue());
				response = JsonProvider.parseJson(tmp, ResponseSummaryDetails.class);
			}else{
				tempUrl = "http://dev.notes.example/client/article-save/list"
						+ request.requestCommunityNotes();
				String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
				response = JsonProvider.parseJson(tmp, ResponseSummaryDetails.class);
			}
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Top and hide both build their arguments with requestSetTop; only the endpoint differs
	 * between them.
	 */
	public ResponseCommunityNote setCommunityTop(RequestCommunityNote request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/community/topArticle";
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestSetTop(), getSessionValue());
			ResponseCommunityNote response = JsonProvider.parseJson(tmp, ResponseCommunityNote.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}	
	
	public ResponseCommunityNote setCommunityHide(RequestCommunityNote request) throws AppException{
		try {
			checkLoginStaus();
			String tempUrl = "http://dev.notes.example/article/community/hideArticle";
			String tmp = HttpProvider.postMessageWithSendStatus(tempUrl, request.requestSetTop(), getSessionValue());
			ResponseCommunityNote response = JsonProvider.parseJson(tmp, ResponseCommunityNote.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Anonymous statistics post with a hashed random value, sent to the community endpoint.
	 */
	public BaseResponse updateCommunityBrowse(RequestBrowse request) throws AppException{
		try {
			request.setRandom(AES256Encryption.getInstance().stringToMD5WithNoKey(request.getRandomStr()));
			String tempUrl = "http://dev.notes.example/statis/read/community";
			String str = HttpProvider.postMessage(tempUrl, request.requestBrowse());
			BaseResponse response = JsonProvider.parseJson(str, BaseResponse.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public list, with no session; the query comes from requestNearbyBusiness.
	 */
	public ResponseBusinessList getNearbyBusinessList(RequestBusiness request) throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/business/list"
					+ request.requestNearbyBusiness();
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseBusinessList response = JsonProvider.parseJson(tmp, ResponseBusinessList.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Public banner list, returned unparsed apart from the JSON mapping. getNativeBanners and
	 * saveNativeBanners cache it.
	 */
	public ResponseBannerList getBannerList() throws AppException{
		try {
			String tempUrl = "http://dev.notes.example/client/banner/list?company_code=guang";
			String tmp = HttpProvider.getMessageWithEncode(tempUrl, "UTF-8");
			ResponseBannerList response = JsonProvider.parseJson(tmp, ResponseBannerList.class);
			return response;
		} catch (Exception e) {
			if(e instanceof IOException){
				throw AppException.getIoExp(e);
			}else{
				throw AppException.getNetworkExp(e);
			}
		}
	}
	
	/**
	 * Maps type to a cache file: 0 choosen_ids, 1 lasted_ids, and 2 and 3 per-user files suffixed
	 * with the url id. Any other type returns null. Types 2 and 3 require a stored user, because
	 * getUserInfo() is dereferenced directly. isFailure is passed straight to readListObject.
	 */
	public List<NoteSummary> getNativeSummary(int type,Boolean isFailure){
		String file = "";
		switch (type) {
		case 0:
			file = "choosen_ids";
			break;
		case 1:
			file = "lasted_ids";
			break;
		case 2:
			file = "user_ids" + getUserInfo().getUrlId();
			break;
		case 3:
			file = "beacon_ids" + getUserInfo().getUrlId();
			break;
		default:
			break;
		}
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().readListObject(file,isFailure);
		}		
	}
	
	/**
	 * Uses the same type-to-file mapping as getNativeSummary, so reads and writes meet. It returns
	 * null for unknown types, which a caller that unboxes the result must not treat as a boolean.
	 */
	public Boolean saveNativeSummary(List<NoteSummary> summarys, int type){
		String file = "";
		switch (type) {
		case 0:
			file = "choosen_ids";
			break;
		case 1:
			file = "lasted_ids";
			break;
		case 2:
			file = "user_ids" + getUserInfo().getUrlId();
			break;
		case 3:
			file = "beacon_ids" + getUserInfo().getUrlId();
			break;
		default:
			break;
		}
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().saveListObject(summarys, file);
		}
	}
	
	/**
	 * Parallel to the ids files: the list files hold the full BaseNote lists for the same four
	 * types, with the same per-user rule for types 2 and 3.
	 */
	public List<BaseNote> getNativeSummaryDetails(int type, Boolean isFailure){		
		String file = "";
		switch (type) {
		case 0:
			file = "choosen_list";
			break;
		case 1:
			file = "lasted_list";
			break;
		case 2:
			file = "user_list" + getUserInfo().getUrlId();
			break;
		case 3:
			file = "beacon_list" + getUserInfo().getUrlId();
			break;
		default:
			break;
		}
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().readListObject(file,isFailure);
		}
	}
	
	/**
	 * Writes to the same file that getNativeSummaryDetails reads for the given type, and returns
	 * null for unknown types.
	 */
	public Boolean saveNativeSummaryDetails(List<BaseNote> notes, int type){
		String file = "";
		switch (type) {
		case 0:
			file = "choosen_list";
			break;
		case 1:
			file = "lasted_list";
			break;
		case 2:
			file = "user_list" + getUserInfo().getUrlId();
			break;
		case 3:
			file = "beacon_list" + getUserInfo().getUrlId();
			break;
		default:
			break;
		}
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().saveListObject(notes, file);
		}
	}
	
	/**
	 * Returns null when no user is stored. Otherwise it reads the per-user shield_list file.
	 */
	public List<UserModel> getNativeShields(Boolean isFailure){
		List<UserModel> list = null;		
		if(getUserInfo() != null){
			String file = "shield_list" + getUserInfo().getUrlId();		
			if(file.equals("")){
				list = null;
			}else{
				list = CacheHelper.getInstance().readListObject(file,isFailure);
			}
		}		
		return list;
	}
	
	/**
	 * Requires a stored user, because getUserInfo() is dereferenced without a check here.
	 */
	public Boolean saveNativeShields(List<UserModel> ids){
		String file = "shield_list" + getUserInfo().getUrlId();
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().saveListObject(ids, file);
		}
	}
	
	/**
	 * Locally saved notes live in native_notes plus the user's url id. Under nativeNotesLock the
	 * list is read, the new note is inserted at index 0 so the newest comes first, and the whole
	 * list is written back.
	 */
	public Boolean saveNoteModel(NoteModel noteModel){
		synchronized (nativeNotesLock) {
			UserModel user = getUserInfo();
			if(user == null){
				return false;
			}
			String file = "native_notes" + getUserInfo().getUrlId();
			List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file,false);
			if(nativeNotes == null){
				nativeNotes = new ArrayList<Object>();
			}		
			nativeNotes.add(0, noteModel);
			return CacheHelper.getInstance().saveListObject(nativeNotes, file) ;
		}		
	}
	
	/**
	 * Notes are identified by creation time. The first note with an equal time is replaced; with
	 * no match, the loop ends with i equal to the size and the note goes to the front. Example:
	 * times 30, 20, 10 plus time 20 replaces index 1; time 40 gives 40, 30, 20, 10.
	 */
	public Boolean updateNativeNote(NoteModel noteModel){
		synchronized (nativeNotesLock) {
			UserModel user = getUserInfo();
			if(user == null){
				return false;
			}
			String file = "native_notes" + getUserInfo().getUrlId();
			List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file,false);
			if(nativeNotes == null){
				nativeNotes = new ArrayList<Object>();
			}
			int i = 0;
			for(;i < nativeNotes.size();i++){
				NoteModel note = (NoteModel) nativeNotes.get(i);
				if(note.getNoteCreateTime() == noteModel.getNoteCreateTime()){
					nativeNotes.set(i, noteModel);
					break;
				}
			}
			if(i >= nativeNotes.size()){
				nativeNotes.add(0, noteModel);
			}
			return CacheHelper.getInstance().saveListObject(nativeNotes, file) ;
		}		
	}
	
	/**
	 * Variant for an explicit user id, usable without a stored user. An unmatched note is appended
	 * at the end instead of the front, and any failure, such as a stored element that is not a
	 * NoteModel, returns false.
	 */
	public Boolean updateNativeNote(NoteModel noteModel, int userId){
		synchronized (nativeNotesLock) {
			try {
				String file = "native_notes" + userId;
				List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file,false);
				if(nativeNotes == null){
					nativeNotes = new ArrayList<Object>();
				}
				int i = 0;
				for(;i < nativeNotes.size();i++){
					NoteModel note = (NoteModel) nativeNotes.get(i);
					if(note.getNoteCreateTime() == noteModel.getNoteCreateTime()){
						nativeNotes.set(i, noteModel);
						break;
					}		
				}
				if(i >= nativeNotes.size()){
					nativeNotes.add(noteModel);
				}
				return CacheHelper.getInstance().saveListObject(nativeNotes, file);
			} catch (Exception e) {
				return false;
			}
		}		
	}
	
	/**
	 * Removes only the first note with the given creation time, then saves the list even when
	 * nothing matched. A missing file is saved as an empty list.
	 */
	public Boolean deleteNativeNote(long createTime){
		synchronized (nativeNotesLock) {
			UserModel user = getUserInfo();
			if(user == null){
				return false;
			}
			String file = "native_notes" + getUserInfo().getUrlId();
			List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file,false);
			if(nativeNotes == null){
				nativeNotes = new ArrayList<Object>();
			}	
			for(int i = 0; i < nativeNotes.size();i++){
				NoteModel note = (NoteModel) nativeNotes.get(i);
				if(note.getNoteCreateTime() == createTime){
					nativeNotes.remove(i);
					break;
				}
			}
			nativeNotes.size();
			return CacheHelper.getInstance().saveListObject(nativeNotes, file);
		}
		
	}
	
	/**
	 * Explicit user-id variant of the delete. Failures return false instead of propagating.
	 */
	public Boolean deleteNativeNote(long createTime, int userId){
		synchronized (nativeNotesLock) {
			try {
				String file = "native_notes" + userId;
				List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file,false);
				if(nativeNotes == null){
					nativeNotes = new ArrayList<Object>();
				}	
				for(int i = 0; i < nativeNotes.size();i++){
					NoteModel note = (NoteModel) nativeNotes.get(i);
					if(note.getNoteCreateTime() == createTime){
						nativeNotes.remove(i);
						break;
					}
				}
				return CacheHelper.getInstance().saveListObject(nativeNotes, file);
			} catch (Exception e) {
				return false;
			}
		}		
	}
	
	/**
	 * Returns the stored NoteModel whose creation time equals createTime, or null when there is no
	 * user, no file or no match.
	 */
	public NoteModel getNativeNote(long createTime){
		synchronized (nativeNotesLock) {
			UserModel user = getUserInfo();
			if(user == null){
				return null;
			}
			String file = "native_notes" + getUserInfo().getUrlId();
			List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file,false);
			if(nativeNotes != null){
				for(int i = 0; i < nativeNotes.size();i++){
					NoteModel note = (NoteModel) nativeNotes.get(i);
					if(note.getNoteCreateTime() == createTime){
						return note;
					}
				}
				return null;
			}else{
				return null;
			}			
		}
	}
	
	/**
	 * Unwraps each NoteModel into its BaseNote, keeping file order, with the most recently saved
	 * first. It returns null, not an empty list, when there is no user or no file.
	 */
	public List<BaseNote> getNativeNotes(){
		synchronized (nativeNotesLock) {
			List<BaseNote> noteList =  new ArrayList<BaseNote>();
			UserModel user = getUserInfo();
			if(user == null){
				return null;
			}
			String file = "native_notes" + getUserInfo().getUrlId();
			List<Object> nativeNotes = CacheHelper.getInstance().readListObject(file,false);		
			if(nativeNotes != null){
				for(Object tmp : nativeNotes){
					NoteModel note = (NoteModel) tmp;
					noteList.add(note.getNote());
				}
				return noteList;
			}else{
				return null;
			}			
		}		
	}
	
	/**
	 * Sorts the freshly built list in place with BaseNote.BaseNoteComparator. This happens outside
	 * nativeNotesLock, but the list belongs to this call alone.
	 */
	public List<BaseNote> getSortedNativeNotes(){
		List<BaseNote> notes = getNativeNotes();
		if(notes == null){
			return null;
		}else{
			BaseNote.BaseNoteComparator comparator = new BaseNote.BaseNoteComparator();
			Collections.sort(notes, comparator);
			return notes;
		}
	}
	
	/**
	 * Stores the message details in a per-user file. Returns false when no user is stored.
	 */
	public Boolean saveNativeMessage(MessageDetails message){
		UserModel tempUser = getUserInfo();
		if(tempUser == null){
			return false;
		}
		String file = "message_list" + tempUser.getUrlId();
		if(file.equals("")){
			return false;
		}else{
			return CacheHelper.getInstance().saveObject(message, file);
		}
	}
	
	/**
	 * Uses the three-argument readObject with 300000L, unlike the other reads here, which pass
	 * only the failure flag.
	 */
	public MessageDetails getNativeMessage(Boolean isFailure){
		MessageDetails details = null;
		UserModel tempUser = getUserInfo();
		if(tempUser != null){
			String file = "message_list" + tempUser.getUrlId();
			if(!file.equals("")){
				details = (MessageDetails) CacheHelper.getInstance()
						.readObject(file,isFailure, 300000L);
			}
		}
		return details;		
	}
	
	/**
	 * The community cache is shared by all users: its file name carries no url id.
	 */
	public Boolean saveNativeCommunity(List<BaseCommunity> community){
		String file = "community_list";
		if(file.equals("")){
			return false;
		}else{
			return CacheHelper.getInstance().saveListObject(community, file);
		}
	}
	
	public List<BaseCommunity> getNativeCommunity(Boolean isFailure){
		String file = "community_list";
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().readListObject(file,isFailure);
		}
	}
	
	/**
	 * Keeps a most-recent-first history. An entry whose address name equals the new one is
	 * removed, and the new entry goes to the front; for example, B, A plus a new A gives A, B. The
	 * removal inside the for-each is followed at once by break, so the iterator never advances
	 * after it.
	 */
	public Boolean saveBrowseAddress(BeaconModel address){
		String file = "browse_address_list";
		if(file.equals("")){
			return false;
		}else{
			List<BeaconModel> beacons = getBrowseAddress();
			if(beacons == null){
				beacons = new ArrayList<BeaconModel>();
			}
			for(BeaconModel beaconModel : beacons){
				if(beaconModel.getAddress().getName().equals(address.getAddress().getName())){
					beacons.remove(beaconModel);
					break;
				}
			}
			beacons.add(0, address);
			return CacheHelper.getInstance().saveListObject(beacons, file);
		}
	}
	
	/**
	 * Saves an empty list rather than deleting the file, so getBrowseAddress afterwards returns an
	 * empty list, not null.
	 */
	public Boolean clearBrowseAddress(){
		String file = "browse_address_list";
		if(file.equals("")){
			return false;
		}else{
			return CacheHelper.getInstance().saveListObject(new ArrayList<BeaconModel>(), file);
		}
	}
	
	public List<BeaconModel> getBrowseAddress(){
		String file = "browse_address_list";
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().readListObject(file,false);
		}
	}
	
	/**
	 * Appends to the per-user signed list read through getSignedBeacons. It returns null, not
	 * false, when no user is stored. No duplicate check is made here; isHasSigned can test for one
	 * first.
	 */
	public Boolean saveSignedBeacon(BeaconModel beacon){
		UserModel tempUser = getUserInfo();
		if(tempUser == null){
			return null;
		}
		String file = "signed_beacon_list" + tempUser.getUrlId();
		if(file.equals("")){
			return false;
		}else{
			List<BeaconModel> beacons = getSignedBeacons();
			if(beacons == null){
				beacons = new ArrayList<BeaconModel>();
			}			
			beacons.add(beacon);
			return CacheHelper.getInstance().saveListObject(beacons, file);
		}
	}
	
	/**
	 * Reads through readListWithDayCheck instead of readListObject, so what comes back depends on
	 * that helper's date rule.
	 */
	public List<BeaconModel> getSignedBeacons(){
		List<BeaconModel> list = null;
		UserModel tempUser = getUserInfo();
		if(tempUser != null){
			String file = "signed_beacon_list" + tempUser.getUrlId();
			if(!file.equals("")){
				list = CacheHelper.getInstance().readListWithDayCheck(file);
			}			
		}		
		return list;
	}
	
	/**
	 * Not per-user: every account on the device shares the sign-beacon list.
	 */
	public Boolean saveSignBeacons(List<BeaconModel> beacons){
		String file = "sign_beacon_list";
		if(file.equals("")){
			return false;
		}else{
			return CacheHelper.getInstance().saveListObject(beacons, file);
		}
	}
	
	public List<BeaconModel> getSignBeacons(){		
		String file = "sign_beacon_list";
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().readListObject(file,false);
		}
	}
	
	/**
	 * Asks CacheHelper.checkCacheData about the sign_beacon_list file, passing 60000L as its limit
	 * argument.
	 */
	public boolean checkSignBeaconCache(){
		String file = "sign_beacon_list";
		return CacheHelper.getInstance().checkCacheData(file, 60000L);
	}
	
	/**
	 * The banner cache is shared by all users and read with the caller's failure flag.
	 */
	public BannerDetail getNativeBanners(Boolean isFailure){
		String file = "banner_detail";
		if(file.equals("")){
			return null;
		}else{
			return (BannerDetail) CacheHelper.getInstance().readObject(file,isFailure);
		}
	}
	
	public Boolean saveNativeBanners(BannerDetail detail){
		String file = "banner_detail";
		if(file.equals("")){
			return false;
		}else{
			return CacheHelper.getInstance().saveObject(detail, file);
		}
	}
	
	/**
	 * The business list cache is not per-user and mirrors the banner methods.
	 */
	public List<BusinessModel> getNativeBusiness(Boolean isFailure){
		String file = "business_list";
		if(file.equals("")){
			return null;
		}else{
			return CacheHelper.getInstance().readListObject(file,isFailure);
		}
	}
	
	public Boolean saveNativeBusiness(List<BusinessModel> businesses){
		String file = "business_list";
		if(file.equals("")){
			return false;
		}else{
			return CacheHelper.getInstance().saveListObject(businesses, file);
		}
	}
	
	/**
	 * Returns null instead of throwing when the string cannot be parsed as a BaseNote.
	 */
	public BaseNote parseNote(String noteStr){
		BaseNote note = null;
		try {
			note = JsonProvider.parseJson(noteStr, BaseNote.class);
		} catch (Exception e) {
			
		}
		return note;
	}
	
	/**
	 * Only one listener is held; each call to setLoginListener replaces the previous one.
	 */
	public LoginListener mLoginListener;
	public void setLoginListener(LoginListener listener){
		this.mLoginListener = listener;
	}
	/**
	 * Acts only for a logged-in user. Codes 1002, 4000, 4001 and 4002 always call onRelogin(null,
	 * 2), and any other code calls it only when the response is not done. A logged-out user never
	 * triggers it.
	 */
	public void checkReLogin(ResponseLogin response){
		if(isLogin()){
			switch (response.getCode()) {
			case 1002:
			case 4000:
			case 4001:
			case 4002:
				if(mLoginListener != null){
					mLoginListener.onRelogin(null, 2);
				}
				break;
			default:
				if(!response.isDone() && mLoginListener != null){
					mLoginListener.onRelogin(null, 2);
				}
				break;
			}
		}		
	}
	
	/**
	 * Implemented by the screen that handles forced re-login. The id passed from checkReLogin is
	 * always 2.
	 */
	public interface LoginListener{
		public void onRelogin(Object arg, int id);
	}	
	
	/**
	 * The order runs as follows: close the message status and stop the message task, remove the
	 * alias through LoginHandler, sign off the analytics profile, and wipe Config. Only then are
	 * listeners told to reload id 13 with a Message whose arg1 is 3, so a listener calling
	 * isLogin() already sees a logged-out state.
	 */
	public void logout(Context context){
		MessageHandler.getInstance().closeMessageStatus();
		MessageHandler.getInstance().stopMessageTask();
		LoginHandler.getInstance().removeAlias(context);
		MobclickAgent.onProfileSignOff();
		AppHandler.getInstance().clearLogInfo();
		Message message = new Message();
		message.arg1 = 3;
		AppHandler.getInstance().enableReload(message, 13);		
	}
	
	
	/**
	 * Under beaconLock, returns a Message whose arg1 reports the outcome: 3 means already
	 * scanning, 2 means the scan started, 1 means not started with a tip string in obj, and 0
	 * means an exception or Error occurred. When isInterval is set, checkOpen() must also hold
	 * before scanning starts.
	 */
	public Message startScan(Context context, boolean isInterval){
		synchronized (beaconLock) {
			Message status = new Message();
			try {
				if(BeaconHelper.getInstance().getState()){
					status.arg1 = 3;
				}else{
					if(BeaconHelper.getInstance().checkEnable(context)){
						Message message = BeaconHelper.getInstance().openAdapter(context);
						if(message.arg1 == 0){
							status.arg1 = 2;
							BeaconHelper.getInstance().startScan(); 
						}else{ 
							// When openAdapter reports an arg1 other than 0, its obj must be a
							// Boolean saying whether the adapter is open. A null or non-Boolean
							// value throws and is reported as status 0.
							boolean isOpen = (Boolean) message.obj;
							if(isOpen){
								if(isInterval){
									if(BeaconHelper.getInstance().checkOpen()){
										status.arg1 = 2;
										BeaconHelper.getInstance().startScan(); 
									}else{
										status.arg1 = 1;
										status.obj = context.getResources().getString(R.string.beacon_manage_ble_start_tip_str);
									}
								}else{
									status.arg1 = 2;
									BeaconHelper.getInstance().startScan(); 
								}
							}else{
								status.arg1 = 1;
								status.obj = context.getResources().getString(R.string.beacon_manage_ble_forbid_tip_str);
							}
						}									
					}else{
						status.arg1 = 1;
						status.obj = context.getResources().getString(R.string.beacon_manage_search_check_tip_str);
					}
				}
			} catch (Exception e) {
				status.arg1 = 0;
				status.obj = context.getResources().getString(R.string.beacon_manage_search_check_tip_str);
			} catch (Error e) {
				status.arg1 = 0;
				status.obj = context.getResources().getString(R.string.beacon_manage_search_check_tip_str);
			}			
			return status;
		}			
	}
	
	 /**
	  * Adds three codes. 5 means hasChecked, and 4 means no broadcaster; both initialize and scan
	  * without checks. 6 means the adapter is still opening and the broadcaster stays registered
	  * for ACTION_STATE_CHANGED, so the caller owns unregistering it. On codes 2 and 1 after
	  * registration it is unregistered here, and a failed checkEnable registers nothing.
	  */
	 public Message startScanWithBroadcaster(Context context, boolean hasChecked,
			 BroadcastReceiver broadcaster){
		synchronized (beaconLock) {
			Message status = new Message();
			try {
				if(BeaconHelper.getInstance().getState()){
					status.arg1 = 3;
				}else{
					if(hasChecked){
						status.arg1 = 5;
						BeaconHelper.getInstance().initAdapter(context);
						BeaconHelper.getInstance().startScan(); 
					}else{
						if(broadcaster == null){
							status.arg1 = 4;
							BeaconHelper.getInstance().initAdapter(context);
							BeaconHelper.getInstance().startScan(); 
						}else{
							if(BeaconHelper.getInstance().checkEnable(context)){
								// The receiver is registered before openAdapter runs, so it is
								// already listening for the state change that opening the adapter
								// can produce.
								IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
								context.registerReceiver(broadcaster, stateFilter);
								Message message = BeaconHelper.getInstance().openAdapter(context);
								if(message.arg1 == 0){
									context.unregisterReceiver(broadcaster);
									status.arg1 = 2;
									BeaconHelper.getInstance().startScan(); 
								}else{
									boolean isOpen = (Boolean) message.obj;
									if(isOpen){
										status.arg1 = 6;
									}else{
										context.unregisterReceiver(broadcaster);
										status.arg1 = 1;
										status.obj = context.getResources().getString(R.string.beacon_manage_ble_forbid_tip_str);
									}
								}
							}else{
								status.arg1 = 1;
								status.obj = context.getResources().getString(R.string.beacon_manage_search_check_tip_str);
							}
						}					
					}
				}
			} catch (Exception e) {
				status.arg1 = 0;
				status.obj = context.getResources().getString(R.string.beacon_manage_search_check_tip_str);
			}  catch (Error e) {
				status.arg1 = 0;
				status.obj = context.getResources().getString(R.string.beacon_manage_search_check_tip_str);
			}			
			return status;
		}	
	}
	
	 /**
	  * Starts scanning if no scan is running, initializing the adapter first when checkInit()
	  * reports that it is not set up. Returns true also when a scan was already running, and false
	  * only on an exception or Error.
	  */
	 public boolean startScanWithoutCheck(Context context){
		synchronized (beaconLock) {
			boolean isBegin = true;
			try {
				if(!BeaconHelper.getInstance().getState()){
					if(!BeaconHelper.getInstance().checkInit()){
						BeaconHelper.getInstance().initAdapter(context);
					}					
					BeaconHelper.getInstance().startScan(); 
				}
			} catch (Exception e) {
				isBegin = false;
			} catch (Error e) {
				isBegin = false;
			}
			return isBegin;
		}	
	}
	
	/**
	 * Registers a beacon listener and, when isInterval is set, switches the helper to interval
	 * mode. stopScanWatch with the same flag undoes both.
	 */
	public boolean startScanWatch(BeaconHelper.OnBeaconListener listener, boolean isInterval){
		try {
			 BeaconHelper.getInstance().addListener(listener);
			 if(isInterval){
				 BeaconHelper.getInstance().setInterval(true);
			 }
		} catch (Exception e) {
			return false;
		} catch (Error e) {
			return false;
		}		
		return true;
	}
	
	/**
	 * Interval mode is turned off only when isInterval is passed, so a watcher added with interval
	 * mode should be removed with the same flag.
	 */
	public boolean stopScanWatch(BeaconHelper.OnBeaconListener listener, boolean isInterval){
		try {
			BeaconHelper.getInstance().removeListener(listener);
			if(isInterval){
				BeaconHelper.getInstance().setInterval(false);
			}
		} catch (Exception e) {
			return false;
		} catch (Error e) {
			return false;
		}		
		return true;
	}
	
	/**
	 * Drops every beacon listener before stopping, then posts reload id 13 with arg1 7. If
	 * anything throws, the method returns silently and the notification is skipped.
	 */
	public void stopScan(){
		try {
			BeaconHelper.getInstance().clearListeners();
			BeaconHelper.getInstance().stopScan();
			Message message = new Message();
			message.arg1 = 7;
			AppHandler.getInstance().enableReload(message, 13);
		} catch (Exception e) {
			return;
		} catch (Error e) {
			return;
		}
	}
	
	/**
	 * Reports scanning only when checkOpen() also holds. Any failure reads as not scanning.
	 */
	public boolean getScanStatus() {
		try {
			if(BeaconHelper.getInstance().checkOpen()){
				return BeaconHelper.getInstance().getState();
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		} catch (Error e) {
			return false;
		}		
	}
	
	/**
	 * Wraps BeaconHelper.checkEnable, turning any exception or Error into false.
	 */
	public boolean checkBle(Context context) {
		boolean isOk = false;
		try {
			isOk = BeaconHelper.getInstance().checkEnable(context);
		} catch (Exception e) {
			return false;
		} catch (Error e) {
			return false;
		}
		return isOk;
	}
	
	/**
	 * Wraps BeaconHelper.checkBle, a different check from checkEnable, with the same
	 * false-on-failure rule.
	 */
	public boolean getBleStatus(Context context){
		boolean isOk = false;
		try {
			isOk = BeaconHelper.getInstance().checkBle(context);
		} catch (Exception e) {
			return false;
		} catch (Error e) {
			return false;
		}
		return isOk;
	}
	
	/**
	 * Returns true when openBle returned without throwing. It does not wait for the adapter to
	 * report that it is on.
	 */
	public boolean openBle(Context context){
		try {				
			BeaconHelper.getInstance().openBle(context);
		} catch (Exception e) {
			return false;
		} catch (Error e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Shows at most one popup at a time, and none over a missing or finishing activity. Both
	 * buttons share the caller's listener and carry the PopupWindow as their tag, so the listener
	 * can tell them apart by view and dismiss the popup from the tag. The popup is centered on the
	 * content view's first child.
	 */
	public void openSignDialog(Activity content, String tipStr, View.OnClickListener listener){
		if(pop != null && pop.isShowing()){
			return;
		}
		if(content == null || content.isFinishing()){
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(content); 
		View view = inflater.inflate(R.layout.delete_note_dialog_layout, null); 
		Button btnShield = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
		Button btnCancel = (Button) view.findViewById(R.id.delete_note_dialog_btn_cancel);
		TextView tvInfo = (TextView)view.findViewById(R.id.delete_note_dialog_tip_tv);
		tvInfo.setText(tipStr);
		btnShield.setText(R.string.guangdian_sign_dialog_yes_str);
		btnCancel.setText(R.string.guangdian_sign_dialog_no_str);
		btnShield.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		pop = PopupMenu.getFullMenu(view, null, null);
		if(pop != null){
			btnShield.setTag(pop);
			btnCancel.setTag(pop);
			pop.showAtLocation(((ViewGroup)content.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
		}		
	}
	
	/**
	 * A raw HashSet of UpdateListener, created on the first add. A listener added twice is stored
	 * once, and notification order follows the set, not the order of registration.
	 */
	private Collection listeners = null;	
	public void addListener(UpdateListener listener) {
		if(listeners == null){
			listeners = new HashSet();
		}
		listeners.add(listener);
	}
	
	public void removeListener(UpdateListener listener) {
		if(listeners != null){
			listeners.remove(listener);
		}
	}
	
	public void notifyListeners() {
	}
	
	/**
	 * Calls onUpdate(arg, id) on every registered listener, on the caller's thread. Listeners must
	 * not add or remove listeners from inside the callback, because the loop walks the live set
	 * and its iterator would throw.
	 */
	public void enableUpdate(Object arg,int id){
		if(listeners != null){			
			for(Iterator iter = listeners.iterator(); iter.hasNext(); ){
				UpdateListener listener = (UpdateListener) iter.next();
				listener.onUpdate(arg, id);
			}
		}
	}
	
	/**
	 * Same loop as enableUpdate but calls onReLoad. In this class id 13 carries a Message with
	 * arg1 3 after logout and arg1 7 after stopScan, and resumeUpdate sends ids 2, 0 and 15 with
	 * null.
	 */
	public void enableReload(Object arg,int id){
		if(listeners != null){			
			for(Iterator iter = listeners.iterator(); iter.hasNext(); ){
				UpdateListener listener = (UpdateListener) iter.next();
				listener.onReLoad(arg, id);
			}
		}
	}
	
	/**
	 * id tells a listener which data set an event concerns, and arg may be null. Both callbacks
	 * run synchronously on whichever thread called enableUpdate or enableReload.
	 */
	public interface UpdateListener {
		public void onUpdate(Object arg,int id);
		public void onReLoad(Object arg,int id);
	}
}
