/*
 * Checks and requests the WRITE_EXTERNAL_STORAGE runtime permission for an Activity.
 * requestPermission does nothing when access is already granted. Otherwise, when the platform says
 * a rationale should be shown, it first shows an explanation dialog whose Yes button makes the
 * request; if not, it requests at once. Every request uses code 1001, so the answer reaches the
 * activity's onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
 */
package com.drasavik.ok.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.drasavik.ok.R;

public class PermissionUtility {
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1001 ;

    public static boolean hasPermission(final Activity inActivity)
    {
        boolean permitted = false;

        if (ContextCompat.checkSelfPermission(inActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permitted = true;
        }

        return permitted ;
    }

    public static void requestPermission(final Activity inActivity)
    {
        boolean permitted = false;

        if (ContextCompat.checkSelfPermission(inActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permitted = true;
        }

        if(!permitted)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(inActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale flag is true after the user has denied the permission once without
                // choosing not to be asked again, so the dialog explains before asking a second
                // time.
                showPermissionRequestDialog(inActivity);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(inActivity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * The title is a fixed string and the message comes from a resource. Choosing No makes no
     * request, so onRequestPermissionsResult is not called and the permission stays missing until
     * requestPermission is called again.
     */
    public static void showPermissionRequestDialog(final Activity inActivity) {
        new AlertDialog.Builder(inActivity)
                .setTitle("Please Provide Permission")
                .setMessage(R.string.msg_provide_permission)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(inActivity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }
}
