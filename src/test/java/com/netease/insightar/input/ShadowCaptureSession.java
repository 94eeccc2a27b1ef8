package com.netease.insightar.input;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * Robolectric's capture session cannot abort or stop a repeating request; Camera2Interface's stop
 * does both. Its close also reports onClosed every time, so a session that the garbage collector
 * finalises (which closes it) would close the camera open now: finalising does nothing here.
 * Registered for every run in robolectric.properties.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
public class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {
    @Implementation
    protected void abortCaptures() {
    }

    @Implementation
    protected void stopRepeating() {
    }

    @Implementation
    protected void finalize() {
    }
}
