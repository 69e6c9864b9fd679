/*
 * Holds three values from an authorisation result map: the status under resultStatus, and
 * result_code and auth_code parsed from the ampersand-separated result string. All parsing happens
 * once, in the constructor. A null map, or a missing result string, leaves the affected fields
 * null.
 */
package com.gx.xtcx;

import java.util.Map;

/**
 * 支付宝授权结果, 来自AuthTask返回的Map
 * result形如: success="true"&auth_code="xxx"&result_code="200"&user_id="xxx"
 */
public class AuthResult
{
    private String resultStatus;    //结果码, 9000为成功
    private String resultCode;      //result中的result_code, 200为授权成功
    private String authCode;        //result中的auth_code

    /**
     * @param rawResult 授权返回的Map
     * @param removeBrackets 是否去掉值两边的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets)
    {
        if (rawResult == null)
        {
            return;
        }
        resultStatus = rawResult.get("resultStatus");

        String result = rawResult.get("result");
        if (result == null)
        {
            return;
        }
        // Splits at the first '=' only, so a value may itself contain '='. With removeBrackets,
        // success="true"&auth_code="A1"&result_code="200" gives authCode A1 and resultCode 200.
        // Other keys are ignored, and pairs without '=' are skipped.
        for (String pair : result.split("&"))
        {
            int pos = pair.indexOf('=');
            if (pos < 0)
            {
                continue;
            }
            String key = pair.substring(0, pos);
            String value = pair.substring(pos + 1);
            if (removeBrackets)
            {
                value = stripBrackets(value);
            }
            // If a key repeats, the last value wins.
            if (key.equals("result_code"))
            {
                resultCode = value;
            }
            else if (key.equals("auth_code"))
            {
                authCode = value;
            }
        }
    }

    /** 去掉两边成对的引号或花括号 */
    private static String stripBrackets(String value)
    {
        // Values shorter than 2 characters, or with unmatched ends such as {x", are returned
        // unchanged.
        if (value.length() >= 2)
        {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '"' && last == '"') || (first == '{' && last == '}'))
            {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus()
    {
        return resultStatus;
    }

    public String getResultCode()
    {
        return resultCode;
    }

    public String getAuthCode()
    {
        return authCode;
    }
}
