/*
 * Shared constants; here a single enum of payment outcomes.
 */
package com.gx.xtcx;

/**
 * 公共常量
 */
public class Constants
{
    /**
     * 微信支付结果(通过EventBus发给DepositActivity)
     */
    public enum WxPayResult
    {
        success, fail, cancle, error
    }
}
