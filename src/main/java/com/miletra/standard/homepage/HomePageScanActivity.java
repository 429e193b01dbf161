/*
 * A camera QR scan screen built on a capture base class. onCreate inflates the layout and keeps
 * the preview surface and the scanner overlay. onResume hands the base class's cameraManager to
 * the overlay. The base class gets the surface through getSurfaceView and passes each decode to
 * dealDecode. Text starting with "http" opens in an HTML activity, any other non-null text opens
 * in ScanResultActivity, and either way this screen closes.
 */
package com.miletra.standard.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Toast;

import com.misarix.zaozhuang.R;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;

public class HomePageScanActivity extends BaseCaptureActivity {

    private SurfaceView surfaceView;
    private AutoScannerView autoScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_scan_layout);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        autoScannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume(), so the overlay receives cameraManager as the base class
        // holds it at that point.
        autoScannerView.setCameraManager(cameraManager);
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Falls back to a fresh lookup if called before onCreate has assigned the field.
        return surfaceView == null ? (SurfaceView) findViewById(R.id.preview_view) : surfaceView;
    }

    @Override
    public void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        playBeepSoundAndVibrate(true, false);
        String url = rawResult.getText();
        if (url != null){
            if (url.startsWith("http")) {
                Intent i = new Intent();
                i.setClass(HomePageScanActivity.this, MyBaseHtmlActivity.class);
                i.putExtra("mTitle", "扫描结果");
                i.putExtra("mURL", url);
                startActivity(i);
                // finish removes the scanner from the back stack, so Back from the result does not
                // reopen the camera.
                finish();
            } else {
                Intent i = new Intent();
                i.setClass(HomePageScanActivity.this, ScanResultActivity.class);
                // The "result" key is the one ScanResultActivity reads in findView.
                i.putExtra("result", url);
                startActivity(i);
                finish();
            }
        } else {
            // With no text, a short failure toast is shown and reScan keeps the camera scanning.
            Toast.makeText(this, "识别二维码失败", Toast.LENGTH_SHORT).show();
            reScan();
        }
    }
}
