/*
 * Checks that ScanQRcodeActivity fetches the app's QR code image for Config.APPID, saves it as a
 * PNG under external storage, and shows it. It also checks that the saved file decodes with ZXing
 * to the app's download link, and that a manual save asks for the storage permission before
 * writing. The second test runs with native graphics and points the app record's qrCode at an
 * address that answers with no image, so the save fails.
 */
package com.miletra.citybaobase.setting.ui;

import android.Manifest;
import android.widget.ImageView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.miletra.testsupport.ServerTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQRcodeActivityTest extends ServerTest {

    @Test
    public void appQrCodeIsShownAndSavedAsPng() throws Exception {
        Config.APPID = "zz01";
        // External storage is marked mounted so the save path under it can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScanQRcodeActivity a = Robolectric.buildActivity(ScanQRcodeActivity.class).setup().get();
        String name = a.getString(R.string.app_name);
        // The expected path joins the app name from resources with the folder names exactly as the
        // activity writes them.
        File png = new File(Environment.getExternalStorageDirectory(), "CityBao/" + name + "/Pirtures/zz01.png");
        // the app's QR code (app/info → qrCode) is saved as soon as it arrives
        waitFor(() -> ("已保存到" + png.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        // Only the first four bytes are read: 0x89 followed by PNG opens the PNG file signature.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        // a real QR code of the app's link
        Bitmap b = BitmapFactory.decodeFile(png.getPath());
        // getPixels fills a row-major ARGB array of width*height entries. RGBLuminanceSource turns
        // it into luminance, and HybridBinarizer splits that into black and white for
        // QRCodeReader.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals("http://portal.example:30283/web/views/download/index.html?appId=zz01", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText());
        ImageView shown = a.findViewById(R.id.pic_code);
        waitFor(() -> shown.getDrawable() != null);

        // saving again needs the storage grant first
        png.delete();
        a.findViewById(R.id.save_image).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Without the grant, the tap only requests the permission and writes nothing.
        assertTrue(!png.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Toasts are reset so the wait below can only be met by the toast from the granted save.
        ShadowToast.reset();
        a.findViewById(R.id.save_image).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(png.exists());
    }

    /** Native graphics decode as a phone does: a body that is no image gives no bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAddressThatGivesNoImageFailsToSave() {
        Config.APPID = "zz01";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the address answers an error page, not an image
        server.store.find("apps", "appId", "zz01").addProperty("qrCode", "http://img.example/qrcode/zz01.html");
        Robolectric.buildActivity(ScanQRcodeActivity.class).setup();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
