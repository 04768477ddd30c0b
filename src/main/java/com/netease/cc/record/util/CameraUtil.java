package com.netease.cc.record.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.widget.Toast;

public class CameraUtil {

	private static final String Tag = CameraUtil.class.getSimpleName();

	/** Check if this device has a camera */
	public static boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/** Find the ID of the front facing camera */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int findFrontCamera() {
		// -1 means no front camera was found; getFrontCameraInstance checks for it.
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		// One CameraInfo is reused, and getCameraInfo overwrites it for each index.
		CameraInfo info = new CameraInfo();

		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				// When several cameras face the same way, the lowest index wins.
				break;
			}
		}

		return cameraId;
	}

	/** Find the ID of the back facing camera */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int findBackCamera() {
		// -1 means no back camera was found.
		int cameraId = -1;
		// Search for the back facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		CameraInfo info = new CameraInfo();

		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}

		return cameraId;
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance(Context context, int cameraId) {
		// Camera.open throws when the camera is in use or the id is invalid. That case is logged
		// and toasted, and null is returned. The caller must release a returned camera.
		Camera c = null;
		try {
			c = Camera.open(cameraId); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			LogUtils.error(Tag, e.getMessage(), e);
			UIHelper.makeToast(context,
					context.getResources().getString(IdentifierUtil.getStringId(context, "ccrecord__camera_disable")),
					Toast.LENGTH_SHORT);
		}
		return c; // returns null if camera is unavailable
	}

	public static Camera getFrontCameraInstance(Context context) {
		Camera c = null;
		int cameraId = findFrontCamera();
		// With no front camera the same toast is shown and null is returned, without trying to
		// open anything.
		if (cameraId == -1) {
			UIHelper.makeToast(context,
					context.getResources().getString(IdentifierUtil.getStringId(context, "ccrecord__camera_disable")),
					Toast.LENGTH_SHORT);
		} else {
			c = getCameraInstance(context, cameraId);
		}
		return c;
	}
}
