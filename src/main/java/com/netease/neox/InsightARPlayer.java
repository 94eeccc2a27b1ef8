/*
 * Bridges an AR tracking session to native code: StartAR registers a callback and initializes the
 * session, and each tracking result is pushed into static native methods keyed by the handle set
 * through setHandle. Once the result state reaches 4, the RGBA camera frame is copied into a
 * reusable direct buffer and sent; above 4, the camera pose and camera parameters follow. StopAR
 * and destroy release the session and buffer, so StartAR must run again before more results
 * arrive.
 */
package com.netease.neox;

import android.app.Activity;

import com.netease.insightar.InsightARSession;
import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARCameraParam;
import com.netease.insightar.ar.InsightARCameraPose;
import com.netease.insightar.ar.InsightARMessage;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.callback.OnInsightARCallback;
import com.netease.insightar.utils.LogUtil;

import java.nio.ByteBuffer;

public class InsightARPlayer
{
	/**
	 * Null after StopAR; StartAR then builds a fresh session.
	 */
	private InsightARSession arSession = null;
	
	private final static String TAG = "InsightARPlayer";
	private Activity m_context = null;
	/**
	 * Direct buffer of width*height*4 bytes, allocated once on the first frame with nonzero size;
	 * StopAR drops it so the next session sizes it anew.
	 */
	private ByteBuffer m_buffer = null;
	private boolean m_is_running = false;
	/**
	 * Zero means no native target; destroy sets it to zero, after which onARError only logs.
	 */
	private long m_handle = 0;
	private int m_cam_buffer_width;
	private int m_cam_buffer_height;

	private OnInsightARCallback mARCallback = new OnInsightARCallback()
	{
		@Override
		public void onTracking(InsightARResult insightARResult)
		{
			if(insightARResult != null)
			{
				LogUtil.i(TAG, "onTracking: " + insightARResult.state);
				nativeOnTrackingState(m_handle, insightARResult.state);
				// Below 4 only the state is reported; from 4 on a frame is forwarded as well.
				if(insightARResult.state >= 4)
				{
					if(m_buffer == null)
					{
						m_cam_buffer_width = insightARResult.param.width;
						m_cam_buffer_height = insightARResult.param.height;
						// A zero dimension leaves the buffer null, so nativeOnUpdate below then
						// gets a null buffer; a 640x480 camera gives 640*480*4 = 1,228,800 bytes.
						if(m_cam_buffer_height != 0 && m_cam_buffer_width != 0)
							m_buffer = ByteBuffer.allocateDirect(m_cam_buffer_width * m_cam_buffer_height * 4);
					}
					
					if(insightARResult.videoBuffer.rgbaData != null && m_buffer != null)
					{
						// clear resets the destination position to 0 and rewind resets the source,
						// so put copies the whole frame from the start each time instead of
						// appending after the last one.
						m_buffer.clear();
						insightARResult.videoBuffer.rgbaData.rewind();
						m_buffer.put(insightARResult.videoBuffer.rgbaData);
					}
					// Called for every state of 4 or more, even when no new frame data was copied,
					// in which case the previous buffer contents are sent again.
					nativeOnUpdate(m_handle, m_cam_buffer_width, m_cam_buffer_height, m_buffer);
	
					if(insightARResult.state > 4)
					{
						/*and camera datas*/
						InsightARCameraPose cam_pose = insightARResult.camera;
						float[][] m44_rotation = cam_pose.rotation;
						float[] v3_translation = cam_pose.translation;
						float[] quat_u3d = cam_pose.quaternion_u3d;
						float[] v3_center_u3d = cam_pose.center_u3d;
						nativeOnUpdateCameraPose(m_handle, m44_rotation, v3_translation, quat_u3d, v3_center_u3d);
	
						InsightARCameraParam cam_param = insightARResult.param;
						int cam_width = cam_param.width;
						int cam_height =  cam_param.height;
						float[] v2_fov = cam_param.fov;
						float[] v2_focal_length = cam_param.focalLength;
						int orientation = cam_param.orientation;
						nativeOnUpdateCameraParam(m_handle, cam_width, cam_height, v2_fov, v2_focal_length, orientation);
					}
				}
			}
		}

		@Override
		public void on3DEventMessage(InsightARMessage insightARMessage)
		{
			if(insightARMessage.type == InsightARMessage.EVENT_NEW_MARKER)
				LogUtil.i(TAG, "Catch marker");
		}

		@Override
		public void onARError(int i, String s)
		{
			LogUtil.i(TAG, "onARError: " + s);
			// After destroy clears the handle, errors are logged but not forwarded.
			if(m_handle != 0)
				nativeOnError(m_handle, i);
		}
	};

	public InsightARPlayer(Activity context)
	{
		m_context = context;
		arSession = new InsightARSession();
	}

	// Native methods
	public static native void nativeOnUpdate(long handle, int width, int height, ByteBuffer buffer);
	/**
	 * All are static and take the handle from setHandle as their first argument.
	 */
	public static native void nativeOnARInit(long handle);
	public static native void nativeOnResume(long handle);
	public static native void nativeOnStop(long handle);
	public static native void nativeOnTrackingState(long handle, int state);
	public static native void nativeOnUpdateCameraPose(long handle, float[][] rotation, float[] translation, float[] quaternion, float[] center);
	public static native void nativeOnUpdateCameraParam(long handle, int width, int height, float[] fov, float[] focalLength, int orientation);
	public static native void nativeOnError(long handle, int error_code);
	public static native void nativeOnGetLastHitTest(long handle, String identifier, int type, int alignment, int isValid, float[] transform, float[] center);

	public void setHandle(long handle)
	{
		synchronized (this)
		{
			this.m_handle = handle;
		}
	}

	/**
	 * Clears the handle first, then stops the session through StopAR, so nothing more reaches the
	 * engine.
	 */
	void destroy()
	{
		LogUtil.i(TAG, "destroy==========================");
		setHandle(0);
		StopAR();
	}

	public void StartAR(String configSet)
	{
		if(arSession == null)
			arSession = new InsightARSession();
		// Registered before iarInit so the callback is in place when the session starts.
		arSession.registerInsightARListener(mARCallback);
		arSession.iarInit(m_context, configSet);
	}

	public void StopAR()
	{
		if(arSession != null)
		{
			arSession.iarStop();
			arSession.unregiseterInsightARListener(mARCallback);
		}
		// Nulling the session makes Reset and GetLastHitTest do nothing and makes StartAR create a
		// new one.
		arSession = null;
		if(m_buffer != null)
			m_buffer.clear();
		m_buffer = null;
	}

	public void Reset(String configSet)
	{
		// Does nothing when no session exists, such as after StopAR.
		if(arSession != null)
			arSession.iarReset(configSet);
	}

	/**
	 * The result goes to nativeOnGetLastHitTest instead of being returned. Without a session, or
	 * when the hit is not valid, nothing is sent.
	 */
	public void GetLastHitTest(float x, float y)
	{
		if(arSession == null)
			return;
		InsightARAnchorData anchor_data = arSession.iarGetLastHitTest(x, y);
		// Only a null anchor stops the call; isValid is passed on to native code as is.
		if(anchor_data == null)
			return;
		String identifier = anchor_data.identifier;
		int type = anchor_data.type;
		int alignment = anchor_data.alignment;
		int isValid = anchor_data.isValid;
		float[] transform = anchor_data.transform;
		float[] center = anchor_data.center;
		nativeOnGetLastHitTest(m_handle, identifier, type, alignment, isValid, transform, center);
	}
}
