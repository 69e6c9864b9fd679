/*
 * Stateless static helpers for toasts, time stamps, photo file names, phone masking, bitmap
 * scaling and external storage checks. The date helpers build a new SimpleDateFormat on every
 * call, so no formatter is shared between threads.
 */
package com.gx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公用小函数
 */
public class PubVoidUtil
{
    /**
     * 显示短提示
     */
    public static void ShowToastMessage(Context context, String message)
    {
        // Must be called on a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前毫秒数(字符串)
     */
    public static String getCurrentMillis()
    {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 当前时间, 格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDateTime()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * 隐藏手机号中间四位: 13812345678 -> 138****5678; 不足11位原样返回
     */
    public static String PhoneNumberEn(String phone)
    {
        if (phone == null || phone.length() < 11)
        {
            return phone;
        }
        // Longer input keeps its first 3 and last 4 characters, so "8613812345678" becomes
        // "861****5678".
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 读取图片并缩放到指定大小; 无法解码时返回null
     * 宽或高不大于0(如MATCH_PARENT)时不缩放
     */
    public static Bitmap cropImage(String path, int width, int height)
    {
        // Returns null before any decoding if the path is null or is not a regular file.
        if (path == null || !new File(path).isFile())
        {
            return null;
        }
        if (width <= 0 || height <= 0)
        {
            // Decodes at full size with no sampling and no scaling.
            return BitmapFactory.decodeFile(path);
        }

        //先只读尺寸, 计算采样率
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            return null;
        }

        int sampleSize = 1;
        // The sample size doubles while halving again would still cover the target in both
        // dimensions. For 4000x3000 to 500x500, the sizes tried are 2 and then 4; 8 would give 375
        // high, so the result is 4, which decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height)
        {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
        {
            return null;
        }
        // Stretches to exactly width x height, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 拍照文件名, 如 IMG_20240101_120000.jpg
     */
    public static String getPhotoFileName()
    {
        // The quoted IMG is literal text. The _SSS field adds milliseconds, so calls within the
        // same second still get different names.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US);
        return format.format(new Date()) + ".jpg";
    }

    /**
     * 外部存储根目录
     */
    public static String getSDPath()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 外部存储是否可用
     */
    public static boolean hasSdcard()
    {
        // Only a read-write mount counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
