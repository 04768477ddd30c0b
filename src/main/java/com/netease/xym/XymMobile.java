/*
 * Hosts the game's Cocos2d-x activity and connects it to Android lifecycle events, the SDK and ad
 * helpers, a gallery image picker and the GL surface. onCreate runs init() either at once or after
 * the APK expansion file has been processed, and also starts push notifications and the
 * environment SDK. Most lifecycle callbacks are forwarded to SdkController and AdController. Game
 * logic resumes only once the GL surface exists, tracked by flags that the surface callbacks set.
 * A picked image's path is sent to Lua as a thumbnail path and a size-capped path, tagged with the
 * caller's pickTag.
 */
package com.netease.xym;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxWebView;

public class XymMobile extends Cocos2dxActivity implements SurfaceHolder.Callback, OnShareListener{

	private ImageView splashImageView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume and onStart call
	 * resumeGameLogic only while it is true.
	 */
	private boolean isSurfaceViewValid = false;
	/**
	 * Set when onResume had to skip resuming because no surface existed yet, so the next
	 * surfaceChanged does the resume once.
	 */
	private boolean isNeedResumeCallback = false;

	static {
		// Runs when the class is initialized, so these native libraries are loaded before any
		// native game code is called from this activity.
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("game");
	}

	/**
	 * Set to the activity in onCreate; static helpers such as deleteFile and playVideo depend on
	 * it and fail with a null context if called earlier.
	 */
	private static Context appContext;
	public static Context getContext() {
		return appContext;
	}

	/**
	 * Lua callback tag for the current image pick. It is kept across the permission request and
	 * the picker round trip, and reset to "" once a pick has been handled.
	 */
	private String pickTag;
	private static final int REQUEST_CODE_PICK_IMAGE = 2000;

	/**
	 * Created on the first getMemInfo call and reused after that.
	 */
	private ActivityManager am = null;

	private ApkExpansionFileHelper apkExtHelper=new ApkExpansionFileHelper(this);

	//原生log输出
	private String TAG = "XymMobile";

	//sdk模式开关
	private final static boolean sdkMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDumpController.init(this);
		setContentView(R.layout.main);
		appContext = this;
		Efunction.getInstance().setContext(this);
		pickTag = "";

		// Init is deferred while the expansion file is processed; a non-zero ret from processDone
		// means init() never runs for this launch.
		if (apkExtHelper.isNeedExpansionFile()){
			class InitAfterExpansionFile implements ApkExtProcessCallback
			{
				@Override
				public void processDone(int ret)
				{
					if (ret==0) {
						init();
					}
				}	
			}

			apkExtHelper.processApkExpansionFile(new InitAfterExpansionFile());
		}
		else{
			init();
		}

		Log.i(TAG, "----start to init PushManager---");
		// Push setup runs whether or not init() has run yet; all push configuration happens inside
		// the success callback.
		PushManager.init(this, new PushManager.PushManagerCallback() {
			@Override
			public void onInitSuccess()
			{
				Log.i(TAG, "onInitSuccess");
				PushManager.startService();
				// 传入当前环境的application
				PushManager.applicationLifeListen(XymMobile.this.getApplication());

				PushManager.enableSound(false);
				// 开启震动
				PushManager.enableVibrate(true);

				// 重复的push是否通知
				PushManager.enableRepeatProtect(false);
				//注册成功后获取devId
				final String devId = PushManager.getDevId();
				Log.d(TAG, "devId="+devId);
			}

			@Override
			public void onInitFailed(String errMsg)
			{
					Log.e(TAG, "onInitFailed:" + errMsg);
			}
		});

		initScreenParms();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Stored statically so the static playVideo can start VideoActivity; it is only set once
		// onCreate has run.
		intent = new Intent(this, VideoActivity.class);

		EnvManager.initSDK(this, "YOUR_GAME_ID", "YOUR_APP_KEY", "optsdk.example");
		EnvManager.enableLog(true);

		CleanPatchController.getInst().register(this);
	}

	public static Intent intent;

	/**
	 * jsonPara is not read; the same prebuilt intent is started every time.
	 */
	public static void playVideo(String jsonPara)
	{
		appContext.startActivity(intent);
	}

	private void initScreenParms()
	{

		try {
			int currentApiLevel = android.os.Build.VERSION.SDK_INT;
			if (currentApiLevel >= android.os.Build.VERSION_CODES.KITKAT) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// The field is looked up by reflection, so where LayoutParams lacks it the
				// exception is swallowed and the window keeps its default cutout handling.
				Field layoutInDisplayCutoutMode = lp.getClass().getField("layoutInDisplayCutoutMode");
				layoutInDisplayCutoutMode.setInt(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
				getWindow().setAttributes(lp);
			}
		}catch (Exception e) {

		}
	}

	
	/**
	 * Called from onCreate, either directly or from the expansion-file callback. It registers this
	 * activity for surface events before the SDK, ad and recorder setup.
	 */
	public void init(){
		super.init();
		//监听surface状态
		Cocos2dxGLSurfaceView.getInstance().getHolder().addCallback(this);

        SdkController.initSdk(sdkMode, apkExtHelper.getProductInfo());

        AdController.setupAdEventCustomId();
        AdController.logAdEventInstall();
        AdController.logAdEventOpen();

		CcrecorderController.getInst().init(this, Cocos2dxGLSurfaceView.getInstance());

	}
	
	/**
	 * Each call fills a new MemoryInfo, so values are a fresh snapshot and are not cached.
	 */
	public MemoryInfo getMemInfo(){
		
		if(am == null)
		am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi); 
		return mi;
	}

	 /**
	  * Returns true only for an existing regular file that was deleted. A null argument, a missing
	  * file or a directory gives false, and a missing file also shows a toast.
	  */
	 public static boolean deleteFile(File f) {

	        if (f == null) {            //删除文件时， 该对象为空
	            return false;
	        }

	        if (!f.exists()) { //文件不存在时
	            Toast.makeText(getContext(), "删除文件失败：" + f.getName() + "不存在", Toast.LENGTH_SHORT).show();
	            return false;
	        } else {
	            if (f.isFile()) { //文件是文件的时候
	                if (f.delete()) {
	                    Log.e("DEBUG", "删除单个文件：" + f.getName() + "成功！");
	                    return true;
	                } else {
	                    Log.e("DEBUG", "删除单个文件：" + f.getName() + "失败！");
	                    return false;
	                }
	            } else {
	                Log.e("DEBUG", "删除失败，" + f.getName() + "是一个目录！");
	                return false;
	            }
	        }
	    }

	/**
	 * Streams the content at uri into dstFile in 4 KB chunks and returns true on success; any
	 * IOException is printed and gives false.
	 */
	public static boolean copyFile(Context ctx, Uri uri, File dstFile) {

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {

			// An existing destination is removed first; if it is a directory, deleteFile refuses
			// and the FileOutputStream below then fails with an IOException.
			if (dstFile.exists()) {
				XymMobile.deleteFile(dstFile);
			}

			inputStream = ctx.getContentResolver().openInputStream(uri);
			outputStream = new FileOutputStream(dstFile);

			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at end of stream, which ends the loop.
			while ((count = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, count);
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns a path to an image fitting within 100x100. A smaller original is returned as-is;
	 * otherwise a scaled PNG copy is written to internal storage.
	 */
	private String genThumbImage(String filePath) throws IOException {
		InputStream inputStream = null;
		try {

			 inputStream = new FileInputStream(filePath);
			Bitmap originalImage = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			int width = originalImage.getWidth();
			int height = originalImage.getHeight();

			// If decoding failed, originalImage is null and the exception lands in the catch
			// below, which returns the original path.
			if (width <= 100 && height <= 100) {
				return filePath;
			}

			int thumbnailWidth;
			int thumbnailHeight;

			// The long side becomes 100 and the other keeps the aspect ratio, e.g. 400x300 gives
			// 100x75 and 200x800 gives 25x100.
			if (width > height) {
				thumbnailWidth = 100;
				thumbnailHeight = (int) (100.0 / width * height);
			} else {
				thumbnailHeight = 100;
				thumbnailWidth = (int) (100.0 / height * width);
			}

			Bitmap thumbnail = Bitmap.createScaledBitmap(originalImage, thumbnailWidth, thumbnailHeight, false);

			File file = new File(filePath);
			String fileName = file.getName();

			// Named after the source file, so picking another image with the same file name
			// overwrites the earlier thumbnail.
			File thumbnailFile = new File(getFilesDir(), String.format("tmp_thumb_%s", fileName));
			FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();

			return thumbnailFile.getAbsolutePath();

		} catch (Exception e) {

			if (inputStream != null) {
				inputStream.close();
			}
			e.printStackTrace();
		}

		return filePath;
	}

	/**
	 * Same flow as genThumbImage but capped at 1024 on the long side, e.g. 2048x1536 gives
	 * 1024x768; images within 1024x1024 keep their original path.
	 */
	private String genTargetImage(String filePath) throws IOException {
		InputStream inputStream = null;
		try {

			inputStream = new FileInputStream(filePath);
			Bitmap originalImage = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			int width = originalImage.getWidth();
			int height = originalImage.getHeight();

			if (width <= 1024 && height <= 1024) {
				return filePath;
			}

			int imageWidth;
			int imageHeight;

			if (width > height) {
				imageWidth = 1024;
				imageHeight = (int) (1024.0 / width * height);
			} else {
				imageHeight = 1024;
				imageWidth = (int) (1024.0 / height * width);
			}

			Bitmap image = Bitmap.createScaledBitmap(originalImage, imageWidth, imageHeight, false);

			File file = new File(filePath);
			String fileName = file.getName();

			File imageFile = new File(getFilesDir(), String.format("tmp_target_%s", fileName));
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();

			return imageFile.getAbsolutePath();

		} catch (Exception e) {

			if (inputStream != null) {
				inputStream.close();
			}
			e.printStackTrace();
		}

		return filePath;
	}

	// 转义Lua单引号字符串中的特殊字符
	private static String escapeLua(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the backslashes added for quotes are not doubled, e.g.
		// a'b\c becomes a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Resolves the picked content URI to a file path through the MediaStore DATA column, makes the
	 * two resized variants, and calls the Lua function onSelectingPhoto with tag, thumbnail path
	 * and target path.
	 */
	private void onPickingImage(Uri uri) {

		try {

			if (uri == null) {
				pickTag = "";
				return;
			}

			String[] filePaths = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(uri, filePaths, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(filePaths[0]));
				cursor.close();

				String thumbnailPath = genThumbImage(path);
				String targetPath = genTargetImage(path);

				// Each argument sits in single quotes in the Lua source, which is why each one is
				// escaped first.
				String code = String.format("onSelectingPhoto('%s', '%s', '%s')",
						escapeLua(pickTag), escapeLua(thumbnailPath), escapeLua(targetPath));
				SdkController.getInst().executeLuaString(code);
			} else if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after success, a failed query or an exception, so the tag is cleared in each of
		// these cases.
		pickTag = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful pick is handled; a cancelled picker leaves pickTag set until the next
		// openGallery call.
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				if (data == null) {
					Log.v("DEBUG", "Invalid intent data");
				} else {
					onPickingImage(data.getData());
				}
			}
			break;
		default:
			break;
		}

		// The web view and the SDK controller also see every result, including the picker's.
		if (webInst != null) {
            webInst.onActivityResult(requestCode, resultCode, data);
		}

		// The flag is cleared on any result code, so one scanner launch is answered once, and only
		// an OK result is passed on.
		if (scannerShow) {
			scannerShow = false;
			if (resultCode == android.app.Activity.RESULT_OK) {
				Cocos2dxHelper.setScannerResult(data.getExtras().getString("result"));
			}
		}

		SdkController.handleOnActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SdkController.handleOnWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SdkController.handleOnConfigurationChanged(newConfig);
	}

	/**
	 * Kept so activity results can be routed to the open web view; releaseWebInst clears it.
	 */
	protected Cocos2dxWebView webInst=null;

	public void setWebInst(Cocos2dxWebView inst) {
		webInst = inst;
	}

	public void releaseWebInst() {
		webInst = null;
	}

	protected Boolean scannerShow=false;
	public void setScannerShow(Boolean val) {
		scannerShow = val;
	}
	
	//退出应用
	private long exitTime = 0;
	/**
	 * Back press is always consumed here. When no SDK exit view is shown and more than 2 s have
	 * passed since the last tip, the exit tip is shown and exitTime is reset, opening the 2 s
	 * window that onKeyDown checks.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if(SdkController.hasExitView()==false){
				if ((System.currentTimeMillis() - exitTime) > 2000) {

					Toast.makeText(this, getContext().getResources().getString(R.string.text_exit_tip),
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				}
			}
			  return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * With exitTime at 0, the first back press does nothing here, and onKeyUp then shows the tip.
	 * A second press within 2000 ms of that tip calls exitApp. An SDK exit view takes priority
	 * over both.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(SdkController.openExitView() )return true;

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				return true;
			}else{
				SdkController.getInst().exitApp();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		//判断当前activity销毁是否是activity的销毁
		if(isFinishing()){
			//SDK销毁
			SdkMgr.destroyInst();
			// The process ends here when the activity is finishing, so the lines below run only
			// for a destroy that is not finishing.
			System.exit(0);
		}

		apkExtHelper.onHandleDestroy();

		AdController.trackChartboostEvent("AD_SDK_ON_DESTROY");
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkController.handleOnPause();
		AdController.trackChartboostEvent("AD_SDK_ON_PAUSE");
	}

	/**
	 * Set in onStop from the process importance; false means the app went to the background, and
	 * onResume then opens the pause view once.
	 */
	private boolean isAppForeground = true;

	/** 游戏被其他activity挡住之后恢复游戏*/
	@Override
	protected void onResume() {
		super.onResume();
		SdkController.handleOnResume();

		// Without a live surface, resuming is deferred to surfaceChanged through
		// isNeedResumeCallback.
		if(isSurfaceViewValid)
		{
			isNeedResumeCallback = false;
			resumeGameLogic();
		}
		else
		{
			isNeedResumeCallback = true;
		}

		if(isAppForeground == false){
			SdkController.openPauseView();
			isAppForeground = true;
		}

		AdController.trackChartboostEvent("AD_SDK_ON_RESUME");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SdkController.handleOnRestart();
	}

	@Override
	protected void onStart() {
		// The expansion helper gets onStart and onStop before the superclass call, unlike the
		// other forwards, which come after it.
		apkExtHelper.onHandleStart();
		super.onStart();
		// As in onResume, game logic resumes only on a live GL surface.
		if(isSurfaceViewValid)
			resumeGameLogic();

		AdController.trackChartboostEvent("AD_SDK_ON_START");

		SdkController.handleOnStart();
	}

	@Override
	protected void onStop() {
		apkExtHelper.onHandleStop();
		super.onStop();
		stopGameLogic();
		SdkMgr.getInst().handleOnStop();

		// Checked after stopGameLogic, so a stop caused by another activity of this app stays
		// foreground and does not trigger the pause view on return.
		isAppForeground = isAppOnForeground();

		AdController.trackChartboostEvent("AD_SDK_ON_STOP");

		SdkController.handleOnStop();
	}

	/**
	 * True only when a running process whose name equals the package name has foreground
	 * importance; a null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (appProcesses == null){
		    return false;
        }

		for (RunningAppProcessInfo appProcess : appProcesses){
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
			    return true;
            }
		}
		return false;
	}

	/**
	 * Only the first surfaceChanged after a deferred onResume resumes the game; the flag is
	 * cleared so later size changes do nothing here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(isNeedResumeCallback)
		{
			isNeedResumeCallback = false;
			resumeGameLogic();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceViewValid = true;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceViewValid = false;
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkController.handleOnNewIntent(intent);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SdkController.handleOnSaveInstanceState(outState);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AdController.trackChartboostEvent("AD_SDK_ON_BACKPRESSED");
		
		SdkController.handleOnBackPressed();
	}
	
	//sdk环境入口
	public static void hasNotification(String para){
		SdkMgr.getInst().ntIsDarenUpdated();
	}
	
	public static void setToolBarState(int status){
		// Only status 1 shows the floating button; any other value hides it.
		boolean bShow = (status == 1) ? true : false;
		SdkMgr.getInst().ntSetFloatBtnVisible(bShow);
	}
	
	//昵称和文本审核
	public static String reviewNickname(String name)
	{
		// Passes the nickname to the environment SDK's check and returns its result string
		// unchanged.
		return EnvManager.reviewNicknameV2(name);
	}
	
	public static String reviewWords(String text, String name, String userId)
	{
		return EnvManager.reviewWordsV2(text, name, userId);
	}
	
	/**
	 * The gallery permission code retries openGallery with the stored tag after a grant; all other
	 * codes go to the push manager and then to SdkController.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_PERMISSIONS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// An empty or null tag means no pick is pending, so a grant alone does not
					// open the picker.
					if (pickTag != null && !pickTag.equals("")) {
						openGallery(pickTag);
					}
				} else {
					Toast.makeText(this, "请授权以访问相册", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
				SdkController.getInst().on_request_permissions_result(requestCode, permissions, grantResults);
				break;
		}
	}

	public boolean hasReadExternalStoragePermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private static final int REQUEST_CODE_PERMISSIONS = 2001;

    /**
     * With read permission, the picker starts under request code 2000 and its result goes to
     * onPickingImage. Without it, the tag is stored and the permission is requested under 2001,
     * and onRequestPermissionsResult reopens the gallery.
     */
    public void openGallery(String callbacktag) {

		if (hasReadExternalStoragePermission()) {
			if(callbacktag==null){
				pickTag="";
			}
			else {
				pickTag=callbacktag;
			}

			Intent gallery = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(gallery, REQUEST_CODE_PICK_IMAGE);

		} else {
			// Stored as given, so a null tag here means the gallery is not reopened after the
			// grant.
			pickTag = callbacktag;
			String[] permissions = {
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
			ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
		}
    }

    /**
     * Share results are received but not acted on.
     */
    @Override
    public void onShareFinished(boolean isSucceed) {

    }
}
