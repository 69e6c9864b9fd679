/*
 * Keeps the resultStatus and result entries of a payment result map exactly as given. A null map
 * or a missing key leaves the field null.
 */
package com.gx.xtcx;

import java.util.Map;

/**
 * 支付宝支付结果, 来自PayTask.payV2返回的Map
 */
public class PayResult
{
    private String resultStatus;    //结果码, 9000为成功
    private String result;          //需要到服务端验证的结果串

    public PayResult(Map<String, String> rawResult)
    {
        if (rawResult == null)
        {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus()
    {
        return resultStatus;
    }

    public String getResult()
    {
        return result;
    }
}
