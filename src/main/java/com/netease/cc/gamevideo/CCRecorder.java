package com.netease.cc.gamevideo;

/**
 * 云录屏引擎
 *
 */
public class CCRecorder {
    static {
    	// Runs once on first use of the class. If any library is missing, UnsatisfiedLinkError is
    	// thrown and the class cannot be used, including by CCRecordManager's static recorder.
    	System.loadLibrary("AudioCC");
    	System.loadLibrary("ccmixer");
    	System.loadLibrary("ccvideo");
    }
    
    /**
     * Values for SetVideoQuality.
     */
    public static final int CCVIDEO_QUALITY_LOW = 0;
    public static final int CCVIDEO_QUALITY_MEDIUM = 1;
    public static final int CCVIDEO_QUALITY_HIGH = 2;
    public static final int CCVIDEO_QUALITY_SUPER = 3;
    
    /**
     * Values for SetAudioSource.
     */
    public static final int CCVIDEO_AUDIO_SRC_NONE = 0;
    public static final int CCVIDEO_AUDIO_SRC_MIC = 1;
    
    /**
     * Values for the engine argument of Regist; CCRecordManager.regist passes its gameEngine
     * through unchanged.
     */
    public static final int CCVIDEO_GAMEENGINE_COCOA = 0;
    public static final int CCVIDEO_GAMEENGINE_UNITY = 1;
    
    /**
     * 设置视频长宽大小
     * @param x 视频宽度
     * @param y 视频长度
     * @return 视频尺寸是否合法:0:未初始化，1：已初始化
     */
    public native int Resize(int x, int y);
    
    /**
     * 设置视频质量
     * @param quality 视频质量枚举值
     * @return 设置是否成功：0:未初始化，1：已初始化
     */
    public native int SetVideoQuality(int quality);
    
    /**
     * 设置音频采集路数
     * @param audioSrc 音频采集路数枚举值
     * @return 设置是否成功：0:未初始化，M:参数错误
     */
    public native int SetAudioSource(int audioSrc);
    
    /**
     * 设置视频帧率
     * @param fps 视频帧率
     * @return 设置是否成功：0:未初始化，1：已初始化
     */
    public native int SetVideoFPS(int fps);
    
    /**
     * 设置视频文件保存路径
     * @param path 视频保存路径
     * @return 设置是否成功：0:参数错误，1：保存路径设置成功，M:正在录制中
     */
    public native int SetFilePath(String path);
    
    /**
     * 设置视频文件名称
     * @param filename 视频文件名称
     * @return 设置是否成功：0:参数错误，1：文件名设置成功，M:正在录制中
     */
    public native int SetFileName(String filename);

	/**
	 * 注册云录屏SDK
	 * @param appId 应用包Id
	 * @param appKey 密钥
	 * @param engine 游戏引擎类型
	 * @return int 注册结果
	 */
    public native int Regist(String appId, String appKey, int engine);
    
    /**
     * 启动视频录制
     * @return 启动是否成功：0:失败，1：成功
     */
    public native int Start();
    
    /**
     * 停止视频录制
     * @return 是否成功停止过：0:未启动录制，1：成功
     */
    public native int Stop();
    
    /**
     * touch消息投递
     * @param path 已存在的视频文件路径
     * @param actionCode 视频录制过程中，touch事件的类型
     * @param x touch事件发生的x坐标
     * @param y touch事件发生的y坐标
     * @param orient touch事件发生时的设备屏幕朝向
     * @param millis 视频开始录制到touch事件发生之间的时间差
     * @return 投递是否成功：0：路径不存在/其他情况请手动过滤，1：成功
     */
    public native int PostCaptrue(String path, int actionCode, int x, int y, int orient, int millis);
    
    /**
     * 获取当前视频录制过程，touch事件的类型
     * @return 事件类型 0:小灰点， 1:插图，2:拼接图片
     */
    public native int GetCaptureMS();
    
    /**
     * 获取当前视频录制过程的文件名称
     * @return FileName string
     * @note FileName不包含文件的路径，只包含名字和扩展名，如：cc.mp4
     */
    public native String GetVideoFileName();
}
