/*
 * Checks runtime permissions, requests missing ones, and shows a dialog that sends the user to the
 * app settings screen. grantedPermission only checks the permission; on a miss it starts a request
 * through callRequestPermission, and the outcome arrives later through the activity's
 * permission-result callback. callRequestPermission uses the caller's request code, or one from
 * requestP_Code when none is given. The three switch helpers map the same permission set
 * (GET_ACCOUNTS, the two external storage permissions and the provider READ/WRITE) to an icon, a
 * group label and a request code. The static permissionDlg keeps a second dialog from opening over
 * one that is still showing.
 */
package com.samsung.android.snote.library.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.snoteextended.R;

public class PermissionUtil {

    /**
     * Shared by every activity that calls showProhibitionDialog, which reads it to avoid stacking
     * a second dialog while one is showing.
     */
    public static AlertDialog permissionDlg = null;

    public static boolean grantedPermission(final Activity act, final String permission){

        // -1 means the caller supplies no request code, so callRequestPermission derives one from
        // the permission.
        return grantedPermission(act, permission, -1);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean grantedPermission(final Activity act, final String permission, final int p_ResultCode){

        // A false result means the request was only started. The caller must wait for the
        // permission result before using the feature.
        if(ContextCompat.checkSelfPermission(act.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED){
            callRequestPermission(act, permission, p_ResultCode);
            return false;
        }else{
            return true;
        }
    }

    private static void callRequestPermission(final Activity act, final String permission, final int p_ResultCode){
        int r_permission = p_ResultCode;
        if(p_ResultCode == -1){
            // Example: WRITE_EXTERNAL_STORAGE with -1 is requested with code 253, and an unlisted
            // permission falls through to 0.
            r_permission = requestP_Code(permission);
        }
        ActivityCompat.requestPermissions(act, new String[]{permission}, r_permission);
    }

    public static void showProhibitionDialog(final Activity act, final String permission) {

        // check if the dialog is displayed or not.
        if (permissionDlg != null && permissionDlg.isShowing()){
            return;
        }

        // The message always names the feature from one fixed string resource, whatever permission
        // is passed in; only the icon and the group label vary.
        final String featureName = act.getString(R.string.string_google_drive);

        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        LayoutInflater inflater = LayoutInflater.from(act.getApplicationContext());
        View permissionLayout = inflater.inflate(R.layout.permission_alert_dialog, null);
        TextView permissionText = (TextView) permissionLayout.findViewById(R.id.permission_alert_dialog_text);
        ImageView permissionImage = (ImageView) permissionLayout.findViewById(R.id.permission_alert_dialog_image);
        TextView permissionName = (TextView) permissionLayout.findViewById(R.id.permission_alert_dialog_name);
        String p_text = act.getString(R.string.string_denied_permission_width_never_ask_again_feature, featureName);
        permissionText.setText(p_text);
        Drawable p_image = act.getDrawable(getPermissionImageId(permission));
        permissionImage.setImageDrawable(p_image);
        String p_name = getPermissionGroupName(act.getApplicationContext(), permission);
        permissionName.setText(p_name);

        builder.setView(permissionLayout);
        builder.setPositiveButton(R.string.string_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the app-details settings screen for a fixed package name. For GET_ACCOUNTS
                // the calling activity is also finished; for other permissions it stays open
                // behind the settings screen.
                act.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.samsung.android.snoteextended")));
                if(permission.equals(Manifest.permission.GET_ACCOUNTS)){ // google drive
                  act.finish();
                }
            }
        }).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel finishes the calling activity in every case.
                act.finish();
            }
        });
        permissionDlg = builder.create();
        // The back key and outside taps cannot dismiss the dialog, so the user must pick one of
        // its two buttons.
        permissionDlg.setCancelable(false);
        permissionDlg.setCanceledOnTouchOutside(false);
        permissionDlg.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getPermissionImageId(final String permission) {
        // 0 is returned for any permission not listed below.
        int imageId = 0;
        switch(permission){
            case Manifest.permission.GET_ACCOUNTS:
                imageId = R.drawable.perm_group_contacts;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                imageId = R.drawable.perm_group_storage;
                break;
            case "samsung.android.snoteprovider.permission.READ":
            case "samsung.android.snoteprovider.permission.WRITE":
                imageId = R.drawable.perm_group_contacts;
                break;
            default:
                break;
        }

        return imageId;
    }

    public static String getPermissionGroupName(final Context context, final String permission){

        // Unlisted permissions get an empty label. The provider permissions get the literal
        // "provider" rather than a string resource.
        String permissionName = "";
        switch(permission){
            case Manifest.permission.GET_ACCOUNTS:
                permissionName = context.getString(R.string.actionlink_contacts_btn);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionName = context.getString(R.string.string_storage);
                break;
            case "samsung.android.snoteprovider.permission.READ":
            case "samsung.android.snoteprovider.permission.WRITE":
                permissionName = "provider";
                break;
            default:
                break;
        }
        return permissionName;
    }

    public static int requestP_Code(final String permission){

        // The code only lets the result callback match its request. READ and WRITE external
        // storage share 253, so the callback cannot tell those two apart by code.
        int requestPcode = 0;

        switch(permission){
            case Manifest.permission.GET_ACCOUNTS:
                requestPcode = 255;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                requestPcode = 253;
                break;
            case "samsung.android.snoteprovider.permission.READ":
            case "samsung.android.snoteprovider.permission.WRITE":
                requestPcode = 256;
                break;
            default:
                break;
        }

        return requestPcode;
    }
}
