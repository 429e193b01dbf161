/*
 * Checks what the scan screen does with a decoded code. Each test encodes its text as a QR image
 * file, names that file in the stub.scan.image system property, starts HomePageScanActivity and
 * idles the main looper so the result is handled. Plain text must lead to ScanResultActivity,
 * which shows the text under the title 扫描结果. An http link must lead to MyBaseHtmlActivity, with
 * the link and that title as extras. The property is cleared after every test.
 */
package com.miletra.standard.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.misarix.zaozhuang.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// the legacy bitmaps read and write real PNG pixels; the native ones need java.io opened to read a file
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomePageScanActivityTest {
    /**
     * Each test gets a new folder that is deleted afterwards, so the next test can create code.png
     * again; newFile fails if the name already exists, which limits showCode to one call per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void noImage() {
        // Without this, a later test would point the scan at a file that its folder rule has
        // already deleted.
        System.clearProperty("stub.scan.image");
    }

    /** Puts a QR code of the text in front of the "camera": a PNG file named by stub.scan.image. */
    private void showCode(String text) throws Exception {
        // The UTF-8 hint keeps non-Latin text, such as the Chinese in the first test, intact in
        // the code.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // Set modules become black pixels and the rest white, one pixel per matrix cell.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File f = tmp.newFile("code.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(f.toPath(), png.toByteArray());
        // Set only after the PNG is fully written, so the named file is complete by the time the
        // screen starts.
        System.setProperty("stub.scan.image", f.getPath());
    }

    @Test
    public void scannedTextIsShownOnTheResultScreen() throws Exception {
        showCode("市民卡 3704001234");
        HomePageScanActivity scan = Robolectric.buildActivity(HomePageScanActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        // The scan screen closes itself once it has handed the text on.
        assertTrue(scan.isFinishing());
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, next).setup().get();
        assertEquals("市民卡 3704001234", ((TextView) result.findViewById(R.id.scan_result)).getText().toString());
        assertEquals("扫描结果", ((TextView) result.findViewById(R.id.mTitleTV)).getText().toString());
    }

    @Test
    public void scannedLinkOpensTheWebPage() throws Exception {
        showCode("http://portal.example:30283/web/views/activity/index.html?id=1");
        HomePageScanActivity scan = Robolectric.buildActivity(HomePageScanActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(MyBaseHtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://portal.example:30283/web/views/activity/index.html?id=1", next.getStringExtra("mURL"));
        assertEquals("扫描结果", next.getStringExtra("mTitle"));
    }
}
