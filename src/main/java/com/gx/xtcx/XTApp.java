/*
 * Holds process-wide login and key state for the app: the device token, a locally generated RSA
 * key pair, the server public key, the transmit key, login status and the current user's profile.
 * InitAppData fills the token and keys, starts an asynchronous fetch of the server key and resets
 * the user data; screens then read this state through the getters. LoadUserInfo signs and
 * AES-encrypts a request using Token, UserUUID and TransmitKey, and its callback copies the reply
 * into the shared user holder. ClearAppData resets the session fields on logout but keeps the
 * token and keys.
 */
package com.gx.xtcx;

import android.app.Application;
import android.os.Build;
import android.util.Base64;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.RSAUtils;
import com.gx.utils.SHA256Utils;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

public class XTApp extends Application
{
    /**
     * aPrivateKey and aPublicKey hold Base64 text of the key pair's encoded bytes, set by
     * setAppRsaKey.
     */
    private String aPrivateKey;
    private String aPublicKey;
    /**
     * Empty until the server replies to readSPublicKeyFromServer, and stays empty if that reply
     * fails to parse.
     */
    private String SPublicKey;

    private String Token;              //登录用户凭证
    private String UserUUID;           //登录用户UUID
    private boolean fStatus;           //登录状态
    private String TransmitKey;        //传输秘钥

    /**
     * getUserHolder hands out this single holder. The setters and setUserHolder change its fields
     * in place, so callers keep seeing the current values.
     */
    private xtcxJsonPacker.UserHolder fUserData = new xtcxJsonPacker.UserHolder();    //登录用户信息

    /**
     * 获得设备的ID
     * @return 设备的ID
     */
    private String getDeviceSerial()
    {
        // Returned unchanged when any reflection step throws, so callers get an empty string
        // rather than an exception.
        String serial = "";

        try
        {
            Class<?> c = Class.forName("android.os.Build");
            Method get = c.getDeclaredMethod("getString", Class.forName("java.lang.String"));

            if (!get.isAccessible())
            {
                get.setAccessible(true);
            }
            // Reads the ro.serialno system property through Build's non-public getString method.
            serial = (String)get.invoke(new Build(), "ro.serialno");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return serial;
    }

    private void readSPublicKeyFromServer()
    {
        // Cleared before the request, so getSPublicKey returns an empty string rather than a stale
        // key until the asynchronous reply arrives.
        SPublicKey = "";

        AsyncThread.AsyncCallback callback = new AsyncThread.AsyncCallback()
        {
            @Override
            public void GetPostReturnProc(String result)
            {
                try
                {
                    SPublicKey = xtcxJsonPacker.getSPublicKey(result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        // Passes no context and no parameters. The result comes back only through the callback, so
        // this method returns before SPublicKey is set.
        AsyncThread.connServerThread(0, null,
                NetInterface.getSPublicKeyUrl, null, callback);
    }

    private void setAppRsaKey()
    {
        KeyPair keyPair = RSAUtils.generateRSAKeyPair();

        // Base64.DEFAULT inserts line breaks into the output, so these strings can span several
        // lines.
        aPublicKey = new String(Base64.encode(keyPair.getPublic().getEncoded(), Base64.DEFAULT));
        aPrivateKey = new String(Base64.encode(keyPair.getPrivate().getEncoded(), Base64.DEFAULT));
    }

    private void setToken()
    {
        Token = "";

        // Build.SERIAL exists from API level 9 on; older releases fall back to the reflective
        // property read.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            Token = android.os.Build.SERIAL;
        }
        else
        {
            Token = getDeviceSerial();
        }
    }

    //退出登录，清除用户数据
    public void ClearAppData()
    {
        // Token, the RSA keys and SPublicKey are left untouched here, so they survive a logout.
        fStatus = false;
        UserUUID = "";
        TransmitKey = "";

        fUserData.nickname = "";               //用户昵称
        fUserData.photo = "";                  //用户头像
        fUserData.trip = 0;                    //里程数
        fUserData.points = 0;                  //积分
        fUserData.couponCount = 0;             //优惠券张数
        fUserData.infoAuditState = 0;          //个人信息审核状态
        fUserData.deposit = 0;                 //押金
        fUserData.creditScore = 0;             //用户分数
        fUserData.leaseCarOrderCode = "";      //用户租赁车辆订单编号
        fUserData.leaseCarOrderFlag = false;   //是否存在正在租赁的车辆订单

        fUserData.sex = "";                    //性别
        fUserData.telephone = "";              //电话
        fUserData.IDCode = "";                 //身份证号码
        fUserData.drivingLicenseCode = "";     //驾驶证号码
        fUserData.ZMCreditScore = 0;           //芝麻分
        fUserData.ZMCreditFlag = false;        //芝麻分是否已获得
        fUserData.depositState = 0;            //押金状态
    }

    //程序启动初始化
    public void InitAppData()
    {
        // The server key request runs asynchronously, so SPublicKey may still be empty after
        // InitAppData returns. ClearAppData runs last and leaves the session logged out.
        setToken();                              //获得手机Token
        setAppRsaKey();                          //产生RSA所需密钥
        readSPublicKeyFromServer();              //获得服务器端公钥
        ClearAppData();                          //清除用户数据
    }

    //加载用户信息
    public void LoadUserInfo()
    {
        // Uses Token from InitAppData together with UserUUID and TransmitKey, which are set
        // through setUserUUID and setTransmitKey.
        String time = PubVoidUtil.getCurrentMillis();
        String tokenValue = this.Token;
        String userUUIDValue = this.UserUUID;
        String typeValue = "123456";
        // The signed text joins key names and plain values in key-name order, followed by a fixed
        // suffix. For time 1000, token T and UUID U it is time1000tokenTuserUUIDU123456. The hash
        // covers the plain values, while the request carries the encrypted token and UUID.
        String strEnditValue = "time" + time + "token" + tokenValue + "userUUID" + userUUIDValue + typeValue;
        String verifyCode = SHA256Utils.getVerifyCode(strEnditValue);

        String EncryptTokenValue = AESUtils.AESEncrypt(tokenValue, TransmitKey);
        String EncryptUserUUID = AESUtils.AESEncrypt(userUUIDValue, TransmitKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", EncryptTokenValue);
        params.put("time", time);
        params.put("userUUID", EncryptUserUUID);
        params.put("verifyCode", verifyCode);

        AsyncThread.AsyncCallback callback = new AsyncThread.AsyncCallback()
        {
            @Override
            public void GetPostReturnProc(String result)
            {
                try
                {
                    // A null holder from the parser leaves the stored profile unchanged; parse
                    // exceptions are only printed.
                    xtcxJsonPacker.UserHolder userHolder = xtcxJsonPacker.getUser(result, TransmitKey);
                    if(userHolder != null)
                    {
                        setUserHolder(userHolder);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        AsyncThread.connServerThread(0, this,
                NetInterface.getUserUrl, params, callback);
    }

    //获得应用程序私钥
    public String getAppPrivateKey()
    {
        return aPrivateKey;
    }

    //获得应用程序公钥
    public String getAppPublicKey()
    {
        return aPublicKey;
    }

    //获得服务器端公钥
    public String getSPublicKey()
    {
        return SPublicKey;
    }

    //获得登录状态
    public boolean getStatus()
    {
        return fStatus;
    }

    //获得登录用户凭证
    public String getToken()
    {
        return Token;
    }

    //获得传输秘钥
    public String getTransmitKey()
    {
        return TransmitKey;
    }

    //获得用户信息
    public xtcxJsonPacker.UserHolder getUserHolder()
    {
        // Returns the live holder, not a copy, so callers that edit it change the shared profile.
        return fUserData;
    }

    //获得登录用户UUID
    public String getUserUUID()
    {
        return UserUUID;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    //设置用户积分
    public void setPoints(int points)
    {
        fUserData.points = points;
    }

    //设置状态
    public void setStatus(boolean flag)
    {
        fStatus = flag;
    }

    //设置传输秘钥
    public void setTransmitKey(String key)
    {
        TransmitKey = key;
    }

    //设置用户信息
    public void setUserHolder(xtcxJsonPacker.UserHolder UserObj)
    {
        // Fields are copied one by one into the existing holder instead of replacing it, so
        // references obtained from getUserHolder stay current.
        this.fUserData.nickname = UserObj.nickname;               //用户昵称
        // The photo path from the server is prefixed with NetInterface.strMainUrlPort, whereas
        // setUserPhoto stores its argument as given.
        this.fUserData.photo = NetInterface.strMainUrlPort +
                UserObj.photo;                                    //用户头像
        this.fUserData.trip = UserObj.trip;                       //里程数
        this.fUserData.points = UserObj.points;                   //积分
        this.fUserData.couponCount = UserObj.couponCount;         //优惠券张数

        this.fUserData.infoAuditState = UserObj.infoAuditState;   //个人信息审核状态
        this.fUserData.deposit = UserObj.deposit;                 //押金金额
        this.fUserData.creditScore = UserObj.creditScore;         //用户分数
        this.fUserData.leaseCarOrderCode = UserObj.leaseCarOrderCode;       //用户出行车辆订单编号
        this.fUserData.leaseCarOrderFlag = UserObj.leaseCarOrderFlag;       //正在出行车辆订单标志

        this.fUserData.sex = UserObj.sex;                       //性别
        this.fUserData.telephone = UserObj.telephone;           //电话
        this.fUserData.IDCode = UserObj.IDCode;                 //身份证号码
        this.fUserData.drivingLicenseCode = UserObj.drivingLicenseCode;     //驾驶证号码
        this.fUserData.ZMCreditScore = UserObj.ZMCreditScore;   //芝麻分
        this.fUserData.ZMCreditFlag = UserObj.ZMCreditFlag;     //芝麻分是否已获得
        this.fUserData.depositState = UserObj.depositState;     //押金状态
    }

    //设置用户个人信息
    public void setUserPersonalInfo(String nickname, String sex)
    {
        this.fUserData.nickname = nickname;
        this.fUserData.sex = sex;
    }

    //设置用户头像
    public void setUserPhoto(String UserPhoto)
    {
        this.fUserData.photo = UserPhoto;
    }

    //设置用户UUID
    public void setUserUUID(String UserUUID)
    {
        this.UserUUID = UserUUID;
    }

    //设置用户租赁车辆订单编号
    public void setleaseCarOrderCode(String leaseCarOrderCode)
    {
        this.fUserData.leaseCarOrderCode = leaseCarOrderCode;
    }

    //设置正在出行车辆订单标志
    public void setleaseCarOrderFlag(boolean leaseCarOrderFlag)
    {
        this.fUserData.leaseCarOrderFlag = leaseCarOrderFlag;
    }
}
