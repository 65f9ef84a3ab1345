/*
 * Starts Regjistrimi on its own and follows its scan button into ScanActivity. The test feeds the
 * shadow camera two preview frames: a blank one, which keeps scanning, and one carrying a QR code,
 * which finishes with the decoded text. That result is then handed back to Regjistrimi's article
 * field.
 */
package com.privalio.netmobile;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void scanFromRegjistrimiReturnsTheCodeOfTheFrame() throws Exception {
        Regjistrimi regjistrimi = Robolectric.buildActivity(Regjistrimi.class).setup().get();
        regjistrimi.findViewById(R.id.buttonscan).performClick();
        Intent scanIntent = shadowOf(regjistrimi).getNextStartedActivity();

        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup();
        ScanActivity scan = controller.get();
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // a frame without a code: nothing is returned and scanning goes on
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scan.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("4001", BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane, written row by row at y × width + x, gets the code: dark
                // modules become 0 and light ones 255. (byte) 255 is stored as -1 but reads back
                // as luma 255.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        ShadowActivity shadowScan = shadowOf(scan);
        assertEquals(Activity.RESULT_OK, shadowScan.getResultCode());

        controller.pause();
        // Pausing the activity releases the camera.
        assertTrue(shadowOf(camera).isReleased());

        shadowOf(regjistrimi).receiveResult(scanIntent, shadowScan.getResultCode(), shadowScan.getResultIntent());
        assertEquals("4001", ((EditText) regjistrimi.findViewById(R.id.editText)).getText().toString());
    }
}
