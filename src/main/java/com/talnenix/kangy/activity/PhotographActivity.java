/*
 * Full-screen camera page that takes square photos or records video into TMP_DIR, then hands the
 * file to PreviewActivity and finishes. The Camera is opened in onResume and released in onPause,
 * while the preview surface arrives on its own schedule. openCamera and surfaceCreated therefore
 * each start the preview only when the other half is ready, tracked through isSurfaceReady and
 * mCamera. The mode radio group sets isVideoMode, and the shutter button then takes a photo or
 * starts or stops recording. mVideoPath holds the current clip, and updateRecordButtons derives
 * the cancel and next buttons from isVideoMode and mVideoPath.
 */
package com.talnenix.kangy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.utils.FileUtils;
import com.talnenix.kangy.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照、录像页面：照片或视频存入TMP_DIR后打开编辑页面（PreviewActivity，type 1照片，2视频）
 */
public class PhotographActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		RadioGroup.OnCheckedChangeListener {

	private SurfaceHolder mSurfaceHolder;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; openCamera attaches the preview only
	 * while this is true, otherwise surfaceCreated does it later.
	 */
	private boolean isSurfaceReady;
	private Camera mCamera;
	/**
	 * Index passed to Camera.open; the switch button cycles it modulo the camera count, so with 2
	 * cameras 0 becomes 1 and 1 becomes 0.
	 */
	private int mCameraId = 0;
	/**
	 * Blocks a second takePicture call before the callback arrives; it is reset only when saving
	 * fails, because on success the activity finishes.
	 */
	private boolean isTakingPicture;

	private boolean isVideoMode;
	private MediaRecorder mMediaRecorder;
	private boolean isRecording;
	/**
	 * Path of the current clip, or null when there is none; non-null enables the cancel and next
	 * buttons, and the file is deleted on re-record or cancel.
	 */
	private String mVideoPath;

	private View mRecordCancelButton;
	private View mRecordNextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photograph);

		SurfaceView surfaceView = new SurfaceView(this);
		((RelativeLayout) findViewById(R.id.rl_surface)).addView(surfaceView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.addCallback(this);

		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.btn_camera_switch).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		mRecordCancelButton = findViewById(R.id.btn_record_cancel);
		mRecordNextButton = findViewById(R.id.btn_record_next);
		mRecordCancelButton.setOnClickListener(this);
		mRecordNextButton.setOnClickListener(this);

		// The record buttons are looked up and the listener is set before check(), because check
		// fires onCheckedChanged, which calls updateRecordButtons and dereferences those buttons.
		RadioGroup modeGroup = (RadioGroup) findViewById(R.id.rg_mode);
		modeGroup.setOnCheckedChangeListener(this);
		modeGroup.check(R.id.radio_photo);
		updateRecordButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recording must end before releaseCamera, because releaseRecorder calls mCamera.lock()
		// and would fail once mCamera is null; cancelling also deletes the unfinished clip.
		if (isRecording) {
			cancelRecord();
		}
		releaseCamera();
	}

	private Camera.CameraInfo getCameraInfo() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// An out-of-range id leaves the returned info at its defaults, so callers always get an
		// object.
		if (mCameraId < Camera.getNumberOfCameras()) {
			Camera.getCameraInfo(mCameraId, info);
		}
		return info;
	}

	private void openCamera() {
		try {
			mCamera = Camera.open(mCameraId);
			// The info supplies the facing and sensor orientation used below; for example, a front
			// camera reporting 270 gets (360 - 270) % 360 = 90, while a back camera reporting 90
			// keeps 90.
			Camera.CameraInfo info = getCameraInfo();
			// 竖屏预览，前置摄像头预览是镜像的
			mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (360 - info.orientation) % 360 : info.orientation);
			// When the surface does not exist yet, surfaceCreated starts the preview once it
			// appears.
			if (isSurfaceReady) {
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing on failure leaves mCamera null, which makes takePhoto and startRecord
			// return early.
			releaseCamera();
			ToastUtil.showShortToast(this, "无法打开相机");
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceReady = true;
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceReady = false;
		if (mCamera != null) {
			// Only the preview stops and the camera stays open; surfaceCreated restarts the
			// preview when the surface comes back.
			mCamera.stopPreview();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Changing mode stops and discards a recording in progress, but a finished clip stays in
		// mVideoPath.
		if (isRecording) {
			cancelRecord();
		}
		isVideoMode = checkedId == R.id.radio_video;
		updateRecordButtons();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			break;
		case R.id.btn_camera_switch:
			// Switching is refused while recording, because the recorder holds the unlocked
			// camera.
			if (!isRecording && Camera.getNumberOfCameras() > 1) {
				releaseCamera();
				mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
				openCamera();
			}
			break;
		case R.id.btn_camera:
			if (!isVideoMode) {
				takePhoto();
			} else if (!isRecording) {
				startRecord();
			} else {
				stopRecord();
			}
			break;
		case R.id.btn_record_cancel:
			cancelRecord();
			break;
		case R.id.btn_record_next:
			// Next first finalises a running recording; if stop failed on a too-short clip,
			// mVideoPath is now null and nothing opens.
			if (isRecording) {
				stopRecord();
			}
			if (mVideoPath != null) {
				startPreview(mVideoPath, 2);
			}
			break;
		default:
			break;
		}
	}

	private void takePhoto() {
		if (mCamera == null || isTakingPicture) {
			return;
		}
		isTakingPicture = true;
		// The orientation is read before the capture so that the callback rotates the photo for
		// the camera that was active at shutter time.
		final int rotation = getCameraInfo().orientation;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				String path = KanGYApplication.TMP_DIR + File.separator + "photo_" + System.currentTimeMillis() + ".jpg";
				if (savePhoto(data, rotation, path)) {
					startPreview(path, 1);
				} else {
					// Reset only on failure so that the user can try again; on success
					// startPreview finishes the activity.
					isTakingPicture = false;
					ToastUtil.showShortToast(PhotographActivity.this, "照片保存失败");
				}
			}
		});
	}

	/**
	 * 照片转正并从中间裁成正方形（编辑页面按正方形显示）
	 */
	private boolean savePhoto(byte[] data, int rotation, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that cannot be decoded are written unchanged, with no rotation or crop, and
			// the save still counts as a success.
			if (bitmap == null) {
				out.write(data);
				return true;
			}
			// The crop is centred: for a 1920x1080 image, size is 1080 and the square starts at x
			// = (1920 - 1080) / 2 = 420, y = 0. The matrix then rotates the crop by the sensor
			// orientation.
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap photo = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
					(bitmap.getHeight() - size) / 2, size, size, matrix, true);
			// The compress result is the return value, so a failed encode shows the save-failed
			// toast.
			return photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void startRecord() {
		if (mCamera == null) {
			return;
		}
		if (mVideoPath != null) {
			// 重新录制，丢弃上一段
			FileUtils.delFile(mVideoPath);
		}
		mVideoPath = KanGYApplication.TMP_DIR + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
		mMediaRecorder = new MediaRecorder();
		// The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
		// again.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		// MediaRecorder needs its sources, then the output format, then the encoders and
		// parameters, and the output file before prepare; reordering these calls throws
		// IllegalStateException.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// Fixed 640x480 at 2 * 1024 * 1024 = 2097152 bits per second.
		mMediaRecorder.setVideoSize(640, 480);
		mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
		// The orientation hint stores the sensor rotation in the file for players to apply, rather
		// than rotating the frames.
		mMediaRecorder.setOrientationHint(getCameraInfo().orientation);
		mMediaRecorder.setOutputFile(mVideoPath);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isRecording = true;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is released and the camera relocked, and the path is cleared
			// so no empty clip is offered.
			releaseRecorder();
			mVideoPath = null;
			ToastUtil.showShortToast(this, "无法录像");
		}
		updateRecordButtons();
	}

	private void stopRecord() {
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录制时间太短，没有数据
			FileUtils.delFile(mVideoPath);
			mVideoPath = null;
			ToastUtil.showShortToast(this, "录制时间太短");
		}
		// Runs on both outcomes, so the camera is relocked and can record again.
		releaseRecorder();
		updateRecordButtons();
	}

	private void cancelRecord() {
		// Only a running recorder is stopped; errors from stop are only logged, since the file is
		// deleted right after.
		if (isRecording) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			releaseRecorder();
		}
		if (mVideoPath != null) {
			FileUtils.delFile(mVideoPath);
			mVideoPath = null;
		}
		updateRecordButtons();
	}

	private void releaseRecorder() {
		// Cleared before the null check, so the flag is false even when no recorder exists.
		isRecording = false;
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			// lock needs mCamera to still be open, which is why onPause cancels the recording
			// before releasing the camera.
			mCamera.lock();
		}
	}

	/**
	 * 取消、下一步按钮只在录像模式显示，有录像时可用
	 */
	private void updateRecordButtons() {
		// INVISIBLE rather than GONE keeps the buttons' space in the layout while in photo mode.
		int visibility = isVideoMode ? View.VISIBLE : View.INVISIBLE;
		mRecordCancelButton.setVisibility(visibility);
		mRecordNextButton.setVisibility(visibility);
		mRecordCancelButton.setEnabled(mVideoPath != null);
		mRecordNextButton.setEnabled(mVideoPath != null);
	}

	private void startPreview(String path, int type) {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("type", type);
		startActivity(intent);
		// 上传完成后回到MainActivity的动态页
		finish();
	}
}
