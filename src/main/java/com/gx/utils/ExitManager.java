/*
 * Shows a confirmation dialog before leaving an activity: the positive button dismisses the dialog
 * and finishes the activity, the negative one only dismisses it.
 */
package com.gx.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 退出确认
 */
public class ExitManager
{
    /**
     * 弹出退出确认框, 确定时关闭activity
     */
    public static void Exitdialog(final Activity activity)
    {
        // The activity is the dialog's context, so call this on the main thread while the activity
        // is running.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定要退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog is closed before the activity that hosts it finishes.
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
