/*
 * A floating recording bar that is added to the WindowManager as an overlay, can be dragged, and
 * snaps to the nearest screen edge when released. It hit-tests its own buttons, because
 * onInterceptTouchEvent takes every touch away from its children. Its position is held in the
 * WindowManager.LayoutParams `params`. Drags, rotation and the edge-snap animation all rewrite
 * `params` and then push it through updatePosition, which clamps it in repairParams. The snap,
 * shrink and expand animations are TimerTasks on one Timer; they only post Messages to mHandler,
 * so the layout changes run on the thread that built the view. The bar cycles NORMAL, SHRINKING,
 * SHRINKED, EXPANDING and back to NORMAL.
 */
package com.netease.cc.record.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.cc.record.floatwindow.util.FloatWindowUtil;
import com.netease.cc.record.util.IdentifierUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制悬浮窗
 */
@SuppressLint("NewApi")
public class RecordFloatBarWindow extends LinearLayout {

	private Context mContext = null;

	private RelativeLayout mFloatBar;
	private RelativeLayout mButtonsLayout;
	private RelativeLayout mRecordLayout;

	private ImageButton mUploadBtn;
	private ImageButton mStopBtn;
	private ImageButton mRecordBtn;
	private ImageButton mSettingBtn;
	private ImageButton mRemoveBtn;

	/**
	 * Buttons in hit-test order. In checkClicked the first visible, enabled button that contains
	 * the point wins.
	 */
	private List buttonsArray = null;

	private WindowManager mWindowManager = null;
	/**
	 * Guards addView and removeView so each happens once per show/remove cycle. updatePosition and
	 * the handler do nothing while it is false.
	 */
	private boolean mHasAddedToWindowManager = false;
	private WindowManager.LayoutParams params = null;

	// 屏幕宽高
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	/**
	 * Bar size from the first layout pass in onSizeChanged. It is the clamp size in repairParams
	 * and the target height when expanding.
	 */
	private int mOriginalBarWidth = 0;
	private int mOriginalBarHeight = 0;

	private float mLastInScreenX = 0;
	private float mLastInScreenY = 0;
	/**
	 * Raw screen coordinates at ACTION_DOWN, used only to measure how far the finger has moved
	 * against the touch slop.
	 */
	private float mFirstInScreenX;
	private float mFirstInScreenY;
	/**
	 * Finger offset inside the bar at ACTION_DOWN. Subtracting it while dragging keeps the grabbed
	 * point under the finger.
	 */
	private float mFirstInViewX;
	private float mFirstInViewY;
	private boolean mHasMoved = false;
	private int mTouchPrecision = 0;

	private ShrinkWindowTask mShrinkWindowTask = null;
	private ExpandWindowTask mExpandWindowTask = null;
	private MoveToSideTask mMoveToSideTask = null;

	enum BAR_STATE {
		NORMAL, SHRINKED, SHRINKING, EXPANDING
	};

	/**
	 * Guards shrink and expand: each starts only from its matching rest state, and toggleShape
	 * ignores the two animating states.
	 */
	private BAR_STATE mBarShapeState = BAR_STATE.NORMAL;

	/**
	 * Built during construction, so it binds to the constructing thread's Looper; timer tasks
	 * route their UI work through it.
	 */
	public Handler mHandler = new FloatWindowHandler();

	private Timer mTimer = new Timer();

	/**
	 * Created lazily because cancelTimer nulls the field, and a cancelled Timer cannot schedule
	 * new tasks.
	 */
	private Timer getTimer() {
		if (null == mTimer) {
			mTimer = new Timer();
		}
		return mTimer;
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public RecordFloatBarWindow(Context context) {
		super(context);
		mContext = context;
		initView();
		initVariables();
	}

	private void initView() {
		// Layout and view ids are looked up by resource name through IdentifierUtil.
		LayoutInflater.from(mContext).inflate(IdentifierUtil.getLayoutId(mContext, "ccrecord__view_record_float_window"), this);

		mFloatBar = (RelativeLayout) findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_float_bar"));
		mButtonsLayout = (RelativeLayout) findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_float_buttons"));
		mRecordLayout = (RelativeLayout) findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_float_record_title"));

		mUploadBtn = (ImageButton) findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__uploadBtn"));
		mStopBtn = (ImageButton) findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__stopBtn"));
		mRecordBtn = (ImageButton) findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__recordBtn"));
		mSettingBtn = (ImageButton) findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__settingBtn"));
		mRemoveBtn = (ImageButton) findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__removeBtn"));

		buttonsArray = new ArrayList();
		buttonsArray.add(mUploadBtn);
		buttonsArray.add(mStopBtn);
		buttonsArray.add(mRecordBtn);
		buttonsArray.add(mSettingBtn);
		buttonsArray.add(mRemoveBtn);
	}

	private void initVariables() {
		mWindowManager = FloatWindowUtil.getWindowManager(mContext);
		mHasAddedToWindowManager = false;
		params = FloatWindowUtil.getParams();

		mScreenWidth = FloatWindowUtil.getScreenWidth(mContext);
		mScreenHeight = FloatWindowUtil.getScreenHeight(mContext);

		mTouchPrecision = ViewConfiguration.get(mContext).getScaledTouchSlop();
	}

	/**
	 * Keeps the bar's relative place across a rotation. Example: x=900 on a 1080-wide screen is
	 * 0.83, so after rotation x goes to the new right edge, and y is scaled by the same fraction
	 * of the new height. The orientation is read from mContext, so show() can call this with null.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// 暂存当前悬浮条位置（参数）的比例
		Configuration currentConfiguration = mContext.getResources().getConfiguration();
		Float oldXPercent = (float) params.x / (float) mScreenWidth;
		Float oldYPercent = (float) params.y / (float) mScreenHeight;

		// 重新获取手机宽高
		mScreenWidth = FloatWindowUtil.getScreenWidth(mContext);
		mScreenHeight = FloatWindowUtil.getScreenHeight(mContext);

		// 保证mScreenWidth、mScreenHeight与当前屏幕方向一致
		if ((currentConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && mScreenHeight > mScreenWidth)
				|| (currentConfiguration.orientation != Configuration.ORIENTATION_LANDSCAPE && mScreenHeight < mScreenWidth)) {
			int temp = mScreenWidth;
			mScreenWidth = mScreenHeight;
			mScreenHeight = temp;
		}

		// 重新设置悬浮条位置（参数）
		params.x = oldXPercent > 0.5 ? mScreenWidth - getWidth() : 0;
		params.y = (int) (mScreenHeight * oldYPercent);

		updatePosition();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 只有在首次加载布局的情况下才更新悬浮条位置（参数）
		if (oldw == 0 && oldh == 0) {
			mOriginalBarWidth = w;
			mOriginalBarHeight = h;

			// 首次加载时设置悬浮条到右侧
			params.x = mScreenWidth - mOriginalBarWidth;
			params.y = mScreenHeight / 5;

			// 这里确保用mOriginalBarWidth和mOriginalBarHeight来同时初始化params.width和params.height
			params.width = mOriginalBarWidth;
			params.height = mOriginalBarHeight;

			updatePosition();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 将小悬浮窗显示到屏幕上。
	 */
	public void show() {
		if (!mHasAddedToWindowManager) {
			// x=0 gives a ratio of 0 in the onConfigurationChanged call below, so a freshly shown
			// bar lands on the left edge.
			params.x = 0;
			params.y = mScreenHeight / 5;
			mWindowManager.addView(this, params);
			mHasAddedToWindowManager = true;
		}
		setVisibility(View.VISIBLE);
		// Recomputes the screen size for the current orientation and snaps the bar to an edge.
		onConfigurationChanged(null);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 */
	public void remove() {
		if (mHasAddedToWindowManager) {
			mWindowManager.removeView(this);
			mHasAddedToWindowManager = false;
			// Cancelling the Timer stops every pending snap, shrink and expand task along with the
			// window.
			cancelTimer();
		}
	}

	private void updatePosition() {
		// updateViewLayout needs an attached view, so before show() any changes stay only in
		// params.
		if (mHasAddedToWindowManager) {
			repairParams();
			mWindowManager.updateViewLayout(this, params);
		}
	}

	// 保证params的数值正确
	private void repairParams() {
		// X的修正
		if (params.x < 0) {
			params.x = 0;
		} else if (params.x > mScreenWidth - mOriginalBarWidth) {
			params.x = mScreenWidth - mOriginalBarWidth;
		}

		int statusBarHeight = getStatusBarHeight();

		// Y的修正
		if (params.y < 0) {
			params.y = 0;
		} else if (mBarShapeState == BAR_STATE.SHRINKED) {
			params.y = params.y > (mScreenHeight - mRecordLayout.getHeight()) ? (mScreenHeight - mRecordLayout.getHeight() - statusBarHeight)
					: params.y;
		} else {
			params.y = params.y > (mScreenHeight - mOriginalBarHeight) ? (mScreenHeight - mOriginalBarHeight - statusBarHeight) : params.y;
		}
	}

	/**
	 * 开始移动悬浮窗到屏幕边缘
	 */
	public void startMoveToSide() {
		// Takes one step at once, then repeats every 8 ms. Any previous snap task is cancelled
		// first so only one runs.
		moveToSide();
		if (params.x > 0 || params.x < (mScreenWidth - getWidth())) {
			if (mMoveToSideTask != null) {
				mMoveToSideTask.cancel();
			}
			mMoveToSideTask = new MoveToSideTask();
			getTimer().schedule(mMoveToSideTask, 8, 8);
		}
	}

	// 移动悬浮窗至屏幕边缘
	private void moveToSide() {
		// Compares the bar's centre with the screen's centre and moves 30 px per step. Example:
		// screen 1080, bar 200, x=300 gives centre 400 < 540, so x goes 270, 240, and so on down
		// to 0, where the task stops.
		if (params.x + getWidth() / 2 < mScreenWidth / 2) { // 靠左停泊
			params.x -= 30;
			if (params.x <= 0) {
				params.x = 0;
				stopMoveToSide();
			}
		} else {
			int rightSideX = mScreenWidth - getWidth(); // 靠右停泊时的x坐标
			params.x += 30;
			if (params.x >= rightSideX) {
				params.x = rightSideX;
				stopMoveToSide();
			}
		}
		updatePosition();
	}

	private void stopMoveToSide() {
		if (mMoveToSideTask != null) {
			mMoveToSideTask.cancel();
			mMoveToSideTask = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Takes every touch from the child buttons; onTouchEvent decides presses and clicks by
		// coordinates.
		return true;
	}

	private int getStatusBarHeight() {
		// The top of the visible display frame is used as the status bar height.
		Rect frame = new Rect();
		this.getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	// 使得小悬浮窗可以拖动
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mFirstInScreenX = event.getRawX();
			mFirstInScreenY = event.getRawY();
			mFirstInViewX = event.getX();
			mFirstInViewY = event.getY();
			mHasMoved = false;

			// Highlights whichever button lies under the finger.
			checkPressed((int) mFirstInViewX, (int) mFirstInViewY);

			// 一旦手指落下就停止变扁
			RecordFloatWindowManager.getInstance().stopScheduleShrink();
			break;

		case MotionEvent.ACTION_MOVE:
			mLastInScreenX = event.getRawX();
			mLastInScreenY = event.getRawY();

			if (mHasMoved) {
				params.x = (int) (mLastInScreenX - mFirstInViewX);
				// Window y is measured below the status bar, so its height is subtracted as well
				// as the in-bar offset.
				params.y = (int) (mLastInScreenY - getStatusBarHeight() - mFirstInViewY);
				updatePosition();
			} else {
				float xOffsetFromFirst = mLastInScreenX - mFirstInScreenX;
				float yOffsetFromFirst = mLastInScreenY - mFirstInScreenY;
				// Dragging starts only once either axis passes the touch slop; smaller jitter
				// still counts as a tap on release.
				if (Math.abs(xOffsetFromFirst) > mTouchPrecision || Math.abs(yOffsetFromFirst) > mTouchPrecision) {
					mHasMoved = true;
					params.x = (int) (mLastInScreenX - mFirstInViewX);
					params.y = (int) (mLastInScreenY - getStatusBarHeight() - mFirstInViewY);
					updatePosition();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!mHasMoved) {
				View clickedView = checkClicked((int) event.getX(), (int) event.getY());
				// Tapping the remove button skips the edge snap and the rescheduled shrink.
				if (clickedView == mRemoveBtn) { // 点了右上角就不需要进行后续动作了
					setAllUnpressed();
					break;
				}
			}

			startMoveToSide();
			RecordFloatWindowManager.getInstance().startScheduleShrink();
			setAllUnpressed();
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The record title area is checked first. Buttons are checked only while the button row is
	 * visible, which it is not once shrunk. The hit view gets performClick, and null is returned
	 * when nothing was hit.
	 */
	private View checkClicked(int x, int y) {

		View clickedView = null;

		boolean isTouched = checkIfTouched(mRecordLayout, x, y);
		if (isTouched) {
			clickedView = mRecordLayout;
		}

		if (!isTouched && mButtonsLayout.getVisibility() == View.VISIBLE) {
			for (int i = 0; i != buttonsArray.size(); i++) {
				View oneButton = (View) buttonsArray.get(i);
				isTouched = checkIfTouched(oneButton, x, y);
				if (isTouched) {
					clickedView = oneButton;
					break;
				}
			}
		}

		if (clickedView != null) {
			clickedView.performClick();
		}

		return clickedView;
	}

	private void checkPressed(int x, int y) {
		for (int i = 0; i != buttonsArray.size(); i++) {
			View oneButton = (View) buttonsArray.get(i);
			boolean isTouched = checkIfTouched(oneButton, x, y);
			oneButton.setPressed(isTouched);
		}
	}

	private void setAllUnpressed() {
		for (int i = 0; i != buttonsArray.size(); i++) {
			View oneButton = (View) buttonsArray.get(i);
			oneButton.setPressed(false);
		}
	}

	private boolean checkIfTouched(View view, int x, int y) {
		// Hidden or disabled views never count as touched. The point is compared with the view's
		// global visible rect.
		if (view.getVisibility() == View.VISIBLE && view.isEnabled()) {
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			if (rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	public class FloatWindowHandler extends Handler {

		public static final int UPDATE_FLOAT_WINDOW_HEIGHT = 1003;

		public static final int STOP_SHRINK_TASK = 1004;
		public static final int STOP_EXPAND_TASK = 1005;

		public static final int MOVE_TO_SIDE = 1006;
		public static final int STOP_MOVE_TO_SIDE = 1007;

		@Override
		public void handleMessage(Message msg) {
			// Messages from tasks that fire after remove() are dropped, so no layout changes
			// happen on a detached view.
			if (!mHasAddedToWindowManager) {
				super.handleMessage(msg);
				return;
			}

			switch (msg.what) {
			case UPDATE_FLOAT_WINDOW_HEIGHT:
				ViewGroup.LayoutParams barParams = mFloatBar.getLayoutParams();
				// Re-lays out the inner bar only when the height actually changes.
				if (barParams.height != msg.arg1) {
					barParams.height = msg.arg1;
					mFloatBar.setLayoutParams(barParams);
				}
				break;

			case STOP_SHRINK_TASK:
				cancelShrink();
				break;

			case STOP_EXPAND_TASK:
				cancelExpand();
				break;

			case MOVE_TO_SIDE:
				moveToSide();
				break;

			case STOP_MOVE_TO_SIDE:
				stopMoveToSide();
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	public class MoveToSideTask extends TimerTask {

		@Override
		public void run() {
			mHandler.obtainMessage(FloatWindowHandler.MOVE_TO_SIDE).sendToTarget();
		}
	}

	/** 自动缩小音量型悬浮窗方法 */
	public class ShrinkWindowTask extends TimerTask {
		/**
		 * Runs every 1 ms and lowers the bar by 40 px, never below the title height. Example: 300
		 * with min 100 gives 260, 220, 180, 140, 100, then a stop is posted.
		 */
		@Override
		public void run() {
			int currentHeight = mFloatBar.getHeight();
			int minHeight = mRecordLayout.getHeight();

			int newHeight;
			if (currentHeight - 40 > minHeight) {
				newHeight = currentHeight - 40;
			} else {
				newHeight = minHeight;
			}

			// 设置音量型的特定大小，在handler中真正完成大小更改
			mHandler.obtainMessage(FloatWindowHandler.UPDATE_FLOAT_WINDOW_HEIGHT, newHeight, 0).sendToTarget();

			if (newHeight == minHeight) {
				mHandler.obtainMessage(FloatWindowHandler.STOP_SHRINK_TASK).sendToTarget();
			}
		}
	}

	/** 自动放大音量型悬浮窗方法 */
	public class ExpandWindowTask extends TimerTask {

		/**
		 * Mirror of the shrink step: it grows by 40 px up to mOriginalBarHeight, then posts
		 * STOP_EXPAND_TASK.
		 */
		@Override
		public void run() {

			int currentHeight = mFloatBar.getHeight();
			int newHeight;
			if (currentHeight + 40 < mOriginalBarHeight) {
				newHeight = currentHeight + 40;
			} else {
				newHeight = mOriginalBarHeight;
			}

			// 设置音量型的特定大小，在handler中真正完成大小更改
			mHandler.obtainMessage(FloatWindowHandler.UPDATE_FLOAT_WINDOW_HEIGHT, newHeight, 0).sendToTarget();

			if (newHeight == mOriginalBarHeight) {
				mHandler.obtainMessage(FloatWindowHandler.STOP_EXPAND_TASK).sendToTarget();
			}
		}
	}

	public void toggleShape() {
		if (mBarShapeState == BAR_STATE.SHRINKED) {
			expand();
		} else if (mBarShapeState == BAR_STATE.NORMAL) {
			shrink();
		}
	}

	/** 缩小音频条 */
	public void shrink() {
		// Returns if not NORMAL or a shrink is already scheduled, so repeated calls never stack
		// tasks.
		if (mBarShapeState != BAR_STATE.NORMAL || mShrinkWindowTask != null) {
			return;
		}

		mShrinkWindowTask = new ShrinkWindowTask();
		getTimer().schedule(mShrinkWindowTask, 0, 1);

		mBarShapeState = BAR_STATE.SHRINKING;
		// Resets the manager's static CancelClickCount each time a shrink begins.
		RecordFloatWindowManager.CancelClickCount = 0;
	}

	/** 放大音频条 */
	public void expand() {
		if (mBarShapeState != BAR_STATE.SHRINKED || mExpandWindowTask != null) {
			return;
		}

		// The button row and full window height come back before the animation, so the inner bar
		// has room to grow inside the window.
		mButtonsLayout.setVisibility(View.VISIBLE);
		params.height = mOriginalBarHeight;

		mWindowManager.updateViewLayout(this, params);

		mExpandWindowTask = new ExpandWindowTask();
		getTimer().schedule(mExpandWindowTask, 0, 1);

		mBarShapeState = BAR_STATE.EXPANDING;
	}

	/** 完成音频条缩小过程 */
	private void cancelShrink() {
		// Hides the buttons and cuts the window to the title height only when a shrink task was
		// running. The state still becomes SHRINKED either way.
		if (mShrinkWindowTask != null) {
			mShrinkWindowTask.cancel();
			mShrinkWindowTask = null;

			mButtonsLayout.setVisibility(View.GONE);
			params.height = mRecordLayout.getHeight();

			mWindowManager.updateViewLayout(this, params);
		}
		mBarShapeState = BAR_STATE.SHRINKED;
	}

	/** 完成音频条放大过程 */
	private void cancelExpand() {
		if (mExpandWindowTask != null) {
			mExpandWindowTask.cancel();
			mExpandWindowTask = null;

			// A finished expand schedules the next automatic shrink, and the position is clamped
			// again at full height.
			RecordFloatWindowManager.getInstance().startScheduleShrink();

			mBarShapeState = BAR_STATE.NORMAL;

			updatePosition();
		} else {
			mBarShapeState = BAR_STATE.NORMAL;
		}
	}
}
