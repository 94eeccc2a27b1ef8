/*
 * Checks the data and lookup side of the AR result layer: code-to-text lookups in InsightARError
 * and Constants, InsightARResult's reset and copy, and the version an InsightARMessage records.
 * Each test builds and changes its own objects, except the last, which depends on a default
 * version that outlives the message that set it.
 */
package com.netease.insightar.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.netease.insightar.utils.Constants;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ResultDataTest {
    @Test
    public void errorAndCodeTexts() {
        // Codes 3 and 19 expect their named texts, while 0 and 20 both expect NONE, so code 20
        // gets no text of its own.
        assertEquals("ERROR_CAMERA_TIMEOUT.Opening camera is out of wait Time", InsightARError.getErrorMessage(3));
        assertEquals("WARNING_EXCESSIVEMOTION.Your movement was too fast", InsightARError.getErrorMessage(19));
        assertEquals("NONE", InsightARError.getErrorMessage(0));
        assertEquals("NONE", InsightARError.getErrorMessage(20));
        assertEquals("InsightAR Detecting", Constants.getCodeContent(Constants.AR_DETECTING));
        assertEquals("Time out to access Camera", Constants.getCodeContent(Constants.CAMERA_WAIT_TIME_OUT));
        assertEquals("Unknown Error", Constants.getCodeContent(Constants.PRODUCT_ID_ERROR));
    }

    @Test
    public void resetGivesIdentityQuaternionsAndDefaultOrientation() {
        // Every part of the result is first moved away from its default, so a reset that skipped
        // the scalars, camera pose, parameters or video buffer would fail below.
        InsightARResult result = new InsightARResult();
        result.state = 5;
        result.reason = 3;
        result.timestamp = 12.5;
        result.camera.rotation[2][1] = 4f;
        result.camera.translation[0] = 1f;
        result.camera.quaternion_u3d[3] = 0.5f;
        result.param.width = 1280;
        result.param.fov[1] = 40f;
        result.videoBuffer.rgbaData = ByteBuffer.allocate(4);

        result.reset();

        assertEquals(0, result.state);
        assertEquals(0, result.reason);
        assertEquals(0.0, result.timestamp, 0);
        assertEquals(0f, result.camera.rotation[2][1], 0);
        assertArrayEquals(new float[]{0, 0, 0}, result.camera.translation, 0);
        // Both quaternions come back as the identity (0, 0, 0, 1) with w last, not as all zeros
        // like the other arrays.
        assertArrayEquals(new float[]{0, 0, 0, 1}, result.camera.quaternion, 0);
        assertArrayEquals(new float[]{0, 0, 0, 1}, result.camera.quaternion_u3d, 0);
        assertEquals(0, result.param.width);
        assertEquals(0f, result.param.fov[1], 0);
        // Orientation resets to 3 rather than 0, and the buffer reference itself is dropped.
        assertEquals(3, result.param.orientation);
        assertNull(result.videoBuffer.rgbaData);
    }

    @Test
    public void makeCopyDeepCopiesPoseAndParamButSharesTheVideoBuffer() {
        InsightARResult result = new InsightARResult();
        result.state = 5;
        result.camera.rotation[0][2] = 7f;
        result.camera.quaternion_opengl[3] = 0.25f;
        result.camera.center_u3d[2] = 3f;
        result.param.focalLength[1] = 900f;
        result.param.orientation = 2;

        // Changing the original after the copy checks that rotation and focal length are separate
        // arrays, because the copy must still read 7 and 900.
        InsightARResult copy = result.makeCopy();
        result.camera.rotation[0][2] = 0f;
        result.param.focalLength[1] = 0f;

        assertEquals(5, copy.state);
        assertEquals(7f, copy.camera.rotation[0][2], 0);
        assertEquals(0.25f, copy.camera.quaternion_opengl[3], 0);
        assertEquals(3f, copy.camera.center_u3d[2], 0);
        assertEquals(900f, copy.param.focalLength[1], 0);
        assertEquals(2, copy.param.orientation);
        // The parameter arrays are distinct objects but the video buffer is the same one, so frame
        // data is shared between a result and its copy.
        assertNotSame(result.param.fov, copy.param.fov);
        assertSame(result.videoBuffer, copy.videoBuffer);
    }

    @Test
    public void theThreeArgumentMessageSetsTheSharedDefaultVersion() {
        assertEquals(601, new InsightARMessage(InsightARMessage.EVENT_NEW_MARKER, new String[]{"m"}).type);
        // The message built here is thrown away. Only its side effect matters: it sets 10500 as
        // the version that later two-argument messages take.
        new InsightARMessage(10500, InsightARMessage.EVENT_NEW_PLANE, null);
        assertEquals(10500, new InsightARMessage(InsightARMessage.EVENT_NEW_MARKER, null).version);
    }
}
