/*
 * Builds a multipart/form-data request body from text and file fields, kept in the order they were
 * added. The add methods only record a name with a value or a file. writeTo streams every part,
 * reading each file only then, and ends with the closing boundary. getContentType returns the
 * header carrying the same boundary, so a request must take its content type and its body from one
 * instance.
 */
package com.gx.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * multipart/form-data 请求体: 字符串和文件按添加顺序写出
 */
public class MultipartEntity
{
    private static final String CRLF = "\r\n";

    /**
     * The fixed prefix followed by the 32 hex digits of a random UUID with its dashes removed.
     */
    private final String boundary;                          //随机分隔符
    private final List<Part> parts = new ArrayList<Part>();

    /** 一个表单项: file为null时是字符串项 */
    private static class Part
    {
        String name;
        String value;
        /**
         * Only file parts set this; value stays unused for them.
         */
        File file;
    }

    public MultipartEntity()
    {
        boundary = "----xtcx" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 添加字符串项, null按""发送
     */
    public void addStringPart(String name, String value)
    {
        Part part = new Part();
        part.name = name;
        // Null is stored as "", giving a part with empty content.
        part.value = (value == null) ? "" : value;
        parts.add(part);
    }

    /**
     * 添加文件项, 在发送时才读取文件
     */
    public void addFilePart(String name, File file)
    {
        Part part = new Part();
        part.name = name;
        // The file is not checked here; a missing file makes writeTo throw.
        part.file = file;
        parts.add(part);
    }

    /** 请求头Content-Type */
    public String getContentType()
    {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * 写出整个请求体; 文件读取失败时抛出IOException
     */
    public void writeTo(OutputStream out) throws IOException
    {
        for (Part part : parts)
        {
            StringBuilder head = new StringBuilder();
            // Every part opens with the delimiter line, and its headers end with a blank line.
            head.append("--").append(boundary).append(CRLF);
            if (part.file == null)
            {
                head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"').append(CRLF);
                head.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
                head.append(CRLF);
                // The trailing CRLF ends the content before the next delimiter.
                head.append(part.value).append(CRLF);
                write(out, head.toString());
            }
            else
            {
                head.append("Content-Disposition: form-data; name=\"").append(part.name)
                        .append("\"; filename=\"").append(part.file.getName()).append('"').append(CRLF);
                // The type is chosen from the file name's extension only.
                head.append("Content-Type: ").append(getFileType(part.file.getName())).append(CRLF);
                head.append(CRLF);
                write(out, head.toString());

                // An IOException from opening or reading the file propagates out of writeTo and
                // leaves the body written so far incomplete. The stream is closed either way.
                InputStream in = new FileInputStream(part.file);
                try
                {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, len);
                    }
                }
                finally
                {
                    in.close();
                }
                // Separates the raw file bytes from the next delimiter.
                write(out, CRLF);
            }
        }
        // With no parts, the body is just this closing line.
        write(out, "--" + boundary + "--" + CRLF);
    }

    private static void write(OutputStream out, String text) throws IOException
    {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** 按扩展名取文件类型 */
    private static String getFileType(String fileName)
    {
        String lower = fileName.toLowerCase(Locale.US);
        // "Photo.JPG" lowercases to "photo.jpg" and maps to image/jpeg, while "a.gif" falls
        // through to application/octet-stream. Locale.US keeps the lowercasing independent of the
        // device language.
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
        {
            return "image/jpeg";
        }
        if (lower.endsWith(".png"))
        {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
