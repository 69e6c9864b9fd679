/*
 * Turns server JSON replies into plain holder objects for session checks, login and registration.
 * Each parse method builds a new holder and fills it from the JSON. On a JSONException it prints
 * the error and returns the holder as filled so far, so callers should go by fStatus, which starts
 * false. A result value of 1 means success in all three methods.
 */
package com.gx.lvAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class userJsonPacker 
{

	
	/**
	 * 用户登录信息及打包类
	 */
	public static class LoginHolder{
		public boolean fStatus = false;
		public String fUserID;					//User ID返回字符值
		public String fSessionID;              //sessionID
		public String fUserName;               //用户账号
		public String fConsignee;              //用户姓名
		public String fMobile;                 //电话
		public String fEMail;                  //邮箱
		public String fAddress;                //默认地址
	}
	
	/**
	 * Session状态打包类
	 */
	public static class SessionHolder{
		public boolean fStatus = false;
		public String Info;                    //返回信息
	}
	
	/**
	 * 获取Session状态
	 * @param strJsonResult Json字符串结果 
	 * @return Session状态信息
	 */
	public static SessionHolder CheckedSessionStatus(String strJsonResult)
	{
		SessionHolder sessionHolder = new SessionHolder();
		
		try
		{
			JSONObject jsonObject = new JSONObject(strJsonResult);
			
			// The session counts as live only when sessionout equals 1. Then result and
			// Information decide the outcome; otherwise the msg field is returned as the info.
			sessionHolder.fStatus = (( jsonObject.getInt("sessionout")==1)?true:false);       //状态
			sessionHolder.Info = "";
			
			if( sessionHolder.fStatus==true)
			{
				// If result is missing, getInt throws and fStatus stays true from the sessionout
				// check, with Info left empty.
				sessionHolder.fStatus = (( jsonObject.getInt("result")==1)?true:false);       //状态
				sessionHolder.Info = jsonObject.getString("Information");					  //返回信息
			}
			else
			{
				sessionHolder.Info = jsonObject.getString("msg");					  //返回信息
			}
		}
		catch( JSONException e) 
		{
			System.out.println( "Json parse error");
			e.printStackTrace();
		}
		
		return sessionHolder;
	}
	
	/**
	 * 获取会员登录信息
	 * @param strJsonResult Json字符串结果
	 * @return 返回登录的用户信息
	 */
	public static LoginHolder GetLoginStatus(String strJsonResult)
	{
		LoginHolder loginHolder = new LoginHolder(); 
		
		try
		{
			JSONObject jsonObject = new JSONObject(strJsonResult);
			
			// fStatus is set before Information is read, so a reply with result 1 but no
			// Information still reports true with every user field null. Each field looks
			// Information up again, and the first missing key leaves all later fields null.
			loginHolder.fStatus = (( jsonObject.getInt("result")==1)?true:false);       //登录状态
			loginHolder.fUserID = jsonObject.getJSONObject("Information").getString("user_id");					      //User ID返回字符值
			loginHolder.fSessionID = jsonObject.getJSONObject("Information").getString("session_id");                 //sessionID
			loginHolder.fUserName = jsonObject.getJSONObject("Information").getString("user_name");                   //用户账号
			loginHolder.fConsignee = jsonObject.getJSONObject("Information").getString("consignee");                  //用户姓名
			loginHolder.fMobile = jsonObject.getJSONObject("Information").getString("mobile");                        //电话
			loginHolder.fEMail = jsonObject.getJSONObject("Information").getString("email");                	  	  //邮箱
			loginHolder.fAddress = jsonObject.getJSONObject("Information").getString("address");                      //默认地址			
		}
		catch( JSONException e) 
		{
			System.out.println( "Json parse error");
			e.printStackTrace();
		}
		
		return loginHolder;
	}
	
	/**
	 * 会员注册返回数据打包类
	 */
	public static class RegisterHolder
	{
		public boolean fStatus = false;
		public String fUserID;                    //新注册客户的ID
		public String fInfo;
	}
	
	/**
	 * 新用户注册
	 * @param strJsonResult Json字符串结果
	 * @return 返回注册结果信息的打包类
	 */
	public static RegisterHolder setUserRegister(String strJsonResult)
	{
		RegisterHolder registerHolder = new RegisterHolder();
		
		try
		{
			JSONObject jsonObject = new JSONObject(strJsonResult);
			
			// On success, Information must be an object holding user_id; on failure, it is read as
			// a plain string with the error text. Both fields start empty, so the branch not taken
			// leaves an empty string rather than null.
			registerHolder.fStatus = (( jsonObject.getInt("result")==1)?true:false);       //注册状态
			registerHolder.fUserID = "";
			registerHolder.fInfo = "";
			
			if( registerHolder.fStatus==true)
			{
				registerHolder.fUserID = jsonObject.getJSONObject("Information").getString("user_id");    //新建客户的ID值
			}
			else
			{
				registerHolder.fInfo = jsonObject.getString("Information");                         //错误的信息值
			}
		}
		catch( JSONException e) 
		{
			System.out.println( "Json parse error");
			e.printStackTrace();
		}
		
		return registerHolder;
	}
	
	
}
