/*
 * Sends HTTP POST requests off the main thread and hands back the response text on it. The two
 * public entry points differ only in how the body is made: connServerThread form-encodes a map
 * into bytes at once, and PostMayAndByteToThread defers to a MultipartEntity. Each wraps its body
 * in a BodyWriter and passes it with its content type to post. post runs doPost on a new thread,
 * then posts the result to the main looper, where the callback runs. Every failure, HTTP error
 * statuses included, reaches the callback as an empty string.
 */
package com.gx.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 异步网络请求: 在后台线程POST, 在主线程回调
 */
public class AsyncThread
{
    /**
     * A stalled server yields "" after up to about 15 s for the connect and again for the read.
     */
    private static final int TIMEOUT = 15000;      //连接/读取超时(毫秒)

    /**
     * 请求返回回调, 在主线程执行; 网络错误时result为""
     */
    public interface AsyncCallback
    {
        /**
         * A successful empty reply and a failure both arrive as "".
         */
        void GetPostReturnProc(String result);
    }

    /** 请求体的写入方式 */
    private interface BodyWriter
    {
        /**
         * Called once per request on the worker thread; doPost closes the stream afterwards.
         */
        void writeTo(OutputStream out) throws IOException;
    }

    /**
     * 以表单(application/x-www-form-urlencoded, UTF-8)方式POST参数
     * @param flag 未使用
     * @param context 未使用, 可为null
     * @param url 请求地址
     * @param params 参数, null表示无参数
     * @param callback 返回回调
     */
    public static void connServerThread(int flag, Context context, String url,
                                        Map<String, String> params, AsyncCallback callback)
    {
        //在调用线程中编码, 之后参数表的改动不影响请求
        final byte[] body = encodeParams(params);
        // The declared charset matches the UTF-8 used by encodeParams.
        post(url, "application/x-www-form-urlencoded; charset=UTF-8", new BodyWriter()
        {
            @Override
            public void writeTo(OutputStream out) throws IOException
            {
                out.write(body);
            }
        }, callback);
    }

    /**
     * 以multipart/form-data方式POST字符串和文件
     * @param flag 未使用
     * @param context 未使用, 可为null
     * @param url 请求地址
     * @param entity 请求体
     * @param callback 返回回调
     */
    public static void PostMayAndByteToThread(int flag, Context context, String url,
                                              final MultipartEntity entity, AsyncCallback callback)
    {
        // The entity is written later, on the worker thread, so its files are read at send time
        // and parts added after this call may still be sent.
        post(url, entity.getContentType(), new BodyWriter()
        {
            @Override
            public void writeTo(OutputStream out) throws IOException
            {
                entity.writeTo(out);
            }
        }, callback);
    }

    /** 参数编码为 name=value&name=value */
    private static byte[] encodeParams(Map<String, String> params)
    {
        StringBuilder sb = new StringBuilder();
        if (params != null)
        {
            try
            {
                // Order follows the map's iteration order. For {a="1 2", b=null} the body is
                // a=1+2&b=, because URLEncoder turns a space into '+'.
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    // Puts a separator before every entry except the first.
                    if (sb.length() > 0)
                    {
                        sb.append('&');
                    }
                    String value = (entry.getValue() == null) ? "" : entry.getValue();
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            catch (IOException e)
            {
                //UTF-8总是支持的
                throw new IllegalStateException(e);
            }
        }
        // A null or empty map gives a zero-length body.
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** 后台线程发送请求, 主线程回调 */
    private static void post(final String url, final String contentType,
                             final BodyWriter body, final AsyncCallback callback)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Blocks this worker thread for the whole exchange.
                final String result = doPost(url, contentType, body);
                // The callback runs on the main thread, so it may update views. A null callback
                // throws there.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.GetPostReturnProc(result);
                    }
                });
            }
        }).start();
    }

    /** 执行POST, 返回应答文本; 出错时返回"" */
    private static String doPost(String url, String contentType, BodyWriter body)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Needed before getOutputStream can be used to send the body.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);

            // The body is written and closed in full before the response is read.
            OutputStream out = conn.getOutputStream();
            try
            {
                body.writeTo(out);
            }
            finally
            {
                out.close();
            }

            //HTTP错误码时getInputStream抛出IOException
            InputStream in = conn.getInputStream();
            try
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int len;
                // Buffers the whole response in memory.
                while ((len = in.read(chunk)) != -1)
                {
                    buffer.write(chunk, 0, len);
                }
                // Decodes as UTF-8 whatever charset the server declares.
                return buffer.toString("UTF-8");
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            if (conn != null)
            {
                // Releases the connection on both the success path and the error path.
                conn.disconnect();
            }
        }
    }
}
