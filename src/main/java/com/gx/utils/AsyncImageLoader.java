/*
 * Fetches images from web addresses on a new background thread per request and keeps each decoded
 * one in a per-loader map keyed by address. getDrawable answers from the map when it can.
 * Otherwise it starts a thread that calls loadBitmap, and on success posts to the main thread,
 * which stores the drawable and sets it on the given view. A cache miss therefore returns null at
 * once, and the caller sees the image only through the view.
 */
package com.gx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片, 加载后放入ImageView并缓存
 */
public class AsyncImageLoader
{
    /**
     * Milliseconds, applied to both the connect and the read.
     */
    private static final int TIMEOUT = 15000;

    //图片缓存: 地址 -> 图片, 只在主线程读写
    private final Map<String, Drawable> imageCache = new HashMap<String, Drawable>();

    /**
     * 取图片: 已缓存时直接返回; 否则在后台加载, 加载成功后在主线程放入imageView, 本次返回null
     * @param loader 保存缓存的加载器
     * @param address 图片地址, 为空时什么都不做
     * @param imageView 显示图片的控件
     */
    public static Drawable getDrawable(final AsyncImageLoader loader, final String address, final ImageView imageView)
    {
        // Returns before touching the cache or starting a thread.
        if (address == null || address.length() == 0)
        {
            return null;
        }
        Drawable cached = loader.imageCache.get(address);
        if (cached != null)
        {
            return cached;
        }

        // Two misses for the same address each start a download; the later store replaces the
        // earlier entry.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bitmap = loadBitmap(address);
                // A failed download leaves the cache and the view unchanged, so the next call
                // tries again.
                if (bitmap == null)
                {
                    return;
                }
                // Both the map and the view are touched only here, on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
                        loader.imageCache.put(address, drawable);
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        }).start();
        return null;
    }

    /** 下载并解码图片, 地址为地址的JSON数组时取第一张; 失败时返回null */
    private static Bitmap loadBitmap(String address)
    {
        HttpURLConnection conn = null;
        try
        {
            // A JSON array text such as ["x","y"] is reduced to its first element, x.
            if (address.startsWith("["))
            {
                address = new JSONArray(address).getString(0);
            }
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            InputStream in = conn.getInputStream();
            try
            {
                // Undecodable data gives null, which run treats as a failure.
                return BitmapFactory.decodeStream(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (conn != null)
            {
                // Runs on success and on every exception alike.
                conn.disconnect();
            }
        }
    }
}
