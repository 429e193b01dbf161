/*
 * A screen with no layout of its own that gates on permissions through the activity lifecycle.
 * onCreate requires the extra that the static starter sets. Each checking onResume either finishes
 * at once as granted or shows the system dialog for the missing permissions. The dialog's answer
 * arrives in onRequestPermissionsResult, which sets the result code and finishes. isRequireCheck
 * is false after a denial, so an onResume that runs before the activity is gone does not request
 * again.
 */
package com.miletra.citybaobase.commoncomponents.Permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.miletra.citybaobase.base.utils.PermissionsChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限获取页面: asks the system for the permissions it was started with that are not granted yet,
 * then finishes with PERMISSIONS_GRANTED when all are granted, PERMISSIONS_DENIED otherwise.
 * Start it with startActivityForResult(activity, requestCode, permissions).
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限请求码
    private static final String EXTRA_PERMISSIONS = "com.miletra.citybaobase.permission.extra_permission";

    private PermissionsChecker mChecker;
    private boolean isRequireCheck; // 是否需要检查权限（系统对话框关闭后 onResume 不再检查）

    /**
     * The caller's onActivityResult later receives this requestCode together with
     * PERMISSIONS_GRANTED or PERMISSIONS_DENIED.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started any other way, the extra is missing and this throws, so the screen crashes
        // instead of returning a result.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            // When the checker reports anything lacking, requestPermissions narrows the list
            // before the dialog. Otherwise the granted result is set at once, without any dialog.
            if (mChecker.lacksPermissions(permissions)) {
                requestPermissions(permissions);
            } else {
                allPermissionsGranted();
            }
        } else {
            // This check was skipped, so the flag is reset and a later return to this screen
            // checks again.
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // getStringArrayExtra gives null when the extra holds another type. That case becomes an
        // empty array, so the loops do not throw.
        return permissions == null ? new String[0] : permissions;
    }

    /**
     * Only permissions the checker still reports as missing are passed to the system, so ones
     * already granted are not asked for again.
     */
    private void requestPermissions(String... permissions) {
        List<String> lacking = new ArrayList<String>();
        for (String permission : permissions) {
            if (mChecker.lacksPermissions(permission)) {
                lacking.add(permission);
            }
        }
        ActivityCompat.requestPermissions(this, lacking.toArray(new String[lacking.size()]), PERMISSION_REQUEST_CODE);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result for any other code is ignored, and the activity stays open.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            // False makes the next onResume skip its check, so the dialog is not shown again
            // before finish completes.
            isRequireCheck = false;
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // The system returns empty arrays when a request is interrupted, and that counts as
        // denied.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            // A single denial fails the whole request.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
