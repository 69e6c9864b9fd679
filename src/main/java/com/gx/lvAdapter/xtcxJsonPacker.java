/*
 * Turns JSON response strings into result holders, plain strings, or lists of maps whose keys copy
 * the JSON field names. Nearly every parser reads status.code first and reads payload fields only
 * when that code is 1; getWxPayReq alone reads its fields without a status check. Some payload
 * fields arrive AES-encrypted and are decoded with a transmit key. UserLogin produces that key by
 * RSA-decrypting it with the caller's private key, so it has to succeed before any method that
 * takes a transmitKey argument. A JSONException is caught, printed, and leaves whatever defaults
 * were already set, and getErrorCodeString turns status codes into user-facing message text.
 */
package com.gx.lvAdapter;

import android.widget.TextView;

import com.gx.utils.AESUtils;
import com.gx.utils.NetInterface;
import com.gx.utils.RSAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The nested holders are mutable result objects whose field initializers
 * are exactly what callers receive when parsing stops early or status.code is not 1.
 */
public class xtcxJsonPacker {

	/**
	 * Default code is -1, so a reply without a readable status keeps code -1 together with an
	 * empty strInfo, because the message lookup is never reached.
	 */
	public static class standardHolder {
		public int code = -1;
		public String strInfo = "";
	}

	/**
	 * On a successful login, transmitKey holds the already RSA-decrypted AES key, and callers pass
	 * it as the transmitKey argument of the later parsers.
	 */
	public static class LoginHolder {
		public int code = 0;
		public String strInfo = "";
		public String transmitKey = "";
		public String userUUID = "";
	}

	/**
	 * Filled by getCar; fields stay at their zero, false or empty defaults when status.code is not
	 * 1.
	 */
	public static class CarHolder {
		public double longitude = 0;
		public double latitude = 0;
		/**
		 * Holds the serialized text of the carImgs JSON array, for example ["a.jpg","b.jpg"], not
		 * a parsed list.
		 */
		public String carImgs = "";
		public String carNumber = "";
		public String address = "";
		public String carBrand = "";
		public String carType = "";
		public int carState = 0;
		public double electricity = 0.0;
		/**
		 * Boxed Boolean, but getCar assigns it from a primitive boolean, so it is false or true
		 * after parsing and never null.
		 */
		public Boolean carCollectionFlag = false;
	}

	/**
	 * getUser fills these fields; many of them are AES-decrypted, and a value that is absent or
	 * fails to decrypt or parse ends as 0, 0.0, false or "".
	 */
	public static class UserHolder {
		public String nickname = "";
		public String photo = "";
		public double trip = 0.0;
		public int points = 0;
		public int couponCount = 0;
		public int infoAuditState = 0;
		public double deposit = 0.0;
		public int creditScore = 0;
		public String leaseCarOrderCode = "";
		public Boolean leaseCarOrderFlag = false;
		public String sex = "";
		public String telephone = "";
		public String IDCode = "";
		public String drivingLicenseCode = "";
		public int ZMCreditScore = 0;
		public Boolean ZMCreditFlag = false;
		public int depositState = 0;
		public Boolean hasUnreadMsg = false;
	}

	public static class CompanyHolder {
		public String companyName = "";
		public String companyFullName = "";
		public String logo = "";
		public String weixinPublicNumber = "";
		public String phone400 = "";
		public String email = "";
		public String companyDescription = "";
	}

	/**
	 * Result of createLeaseCarOrder; leaseCarOrderCode is decrypted only when code is 1.
	 */
	public static class LeaseCarOrderHolder {
		public int code = 0;
		public String strInfo = "";
		public String leaseCarOrderCode = "";
	}

	public static class UserLeaseCarHolder {
		public String duration = "";
		public int carId = 0;
		public String carType = "";
		public String carBrand = "";
		public double electricity = 0.0;
		public String carImgs = "";
		public String beginLeaseTime = "";
		public String leaseAddress = "";
	}

	/**
	 * code starts at -1 like standardHolder; totalAmount is read unencrypted from the reply.
	 */
	public static class LeaseCarOrderPayHolder {
		public int code = -1;
		public String strInfo = "";
		public String leaseCarOrderPayCode = "";
		public double totalAmount = 0.00;
	}

	/**
	 * cost is read as a plain double, while returnCarOrderCode is AES-decrypted.
	 */
	public static class ReturnCarOrderHolder {
		public int code = -1;
		public String strInfo = "";
		public String returnCarOrderCode = "";
		public double cost = 0.00;
	}

	/**
	 * code and strInfo are written only on success, so any other reply leaves code 0 and strInfo
	 * empty.
	 */
	public static class DepositOrder {
		public int code = 0;
		public String strInfo = "";
		public String depositOrderCode = "";
		public double amount = 0;
	}

	/**
	 * Same rule as DepositOrder: code stays 0 unless the reply's status.code is 1.
	 */
	public static class DepositOrderString {
		public int code = 0;
		public String strInfo = "";
		public String alipayOrderString = "";
		public String wxPayOrderString = "";
	}

	/**
	 * result is read only when code is 1, otherwise it stays 0.
	 */
	public static class CheckPayStatusHolder {
		public int code = 0;
		public int result = 0;
		public String strInfo = "";
	}

	/**
	 * These fields have no initializers, so they stay null if the JSON string itself fails to
	 * parse; otherwise getWxPayReq sets each one, falling back to "" for a missing key.
	 */
	public static class WxPayReq {
		public String partnerId;
		public String prepayId;
		public String packageValue;
		public String nonceStr;
		public String timeStamp;
		public String sign;
	}

	/**
	 * code and strInfo are written only on success, so a failed reply keeps -1 and "" rather than
	 * the server's code.
	 */
	public static class ZMXYHolder {
		public int code = -1;
		public String strInfo = "";
		public int ZMXYCreditScore = 0;
	}

	/**
	 * Same success-only rule as ZMXYHolder; ZMXYUserInfo is AES-decrypted text.
	 */
	public static class ZMXYUserHolder {
		public int code = -1;
		public String strInfo = "";
		public String ZMXYUserInfo = "";
	}

	/**
	 * The status message goes into strUpdate rather than strInfo, and photo holds the server path
	 * prefixed with NetInterface.strMainUrlPort.
	 */
	public static class UserPhotoHolder {
		public int code = -1;
		public String strUpdate = "";
		public String photo = "";
	}

	/**
	 * points is reset to 0 and is decrypted only when code is 1.
	 */
	public static class ExchangeHolder {
		public int code = -1;
		public String strInfo = "";
		public int points = 0;
	}

	// ++++++++++++++++++++++++++++++++
	// The function that handles json

	public static LoginHolder UserLogin(String json, String privateKey) throws Exception {
		// The transmit key is decrypted first because userUUID is AES-encrypted with it. Only
		// JSONException is caught here; anything else thrown inside the block reaches the caller,
		// as the throws clause allows.
		LoginHolder holder = new LoginHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				holder.code = code;
				holder.strInfo = getErrorCodeString(code);

				// Explicit resets make a non-success reply return empty strings for both key and
				// UUID.
				holder.transmitKey = "";
				holder.userUUID = "";

				if (code == 1) {
					String encryptTransmitKey = getJsonValueOfString(jsonObject, "transmitKey");
					// RSA-decrypts the top-level transmitKey field with the caller's private key;
					// the result is kept in the holder for every later encrypted parse.
					holder.transmitKey = RSAUtils.RSADecrypt(encryptTransmitKey, privateKey);

					holder.userUUID = StringAESDecrypt(jsonObject, "userUUID", holder.transmitKey);
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Returns the raw status code; -1 means the reply had no readable status object.
	 */
	public static int UserLogout(String json) throws Exception {
		int code = -1;

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				code = status.getInt("code");
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return code;
	}

	/**
	 * Returns only the message text for status.code; when parsing fails the result is "" rather
	 * than a message.
	 */
	public static String Sign(String json) throws Exception {
		String strInfo = "";

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				strInfo = getErrorCodeString(code);
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return strInfo;
	}

	/**
	 * This method and the others down to sendCarControlCommand only need the status code, so each
	 * one delegates to doStandardHolderCode.
	 */
	public static standardHolder UserRegistry(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder sendRegistCode(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder resetPassword(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder sendResetPasswordCode(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder verifyCode(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder addCarCollection(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder deleteCarCollection(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder submitRepairOrder(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder setMsgReadStatus(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder updateBaseInfo(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder returnDeposit(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder sendReturnDepositCode(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder submitDrivingLicense(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	public static standardHolder sendCarControlCommand(String json) throws Exception {
		return doStandardHolderCode(json);
	}

	/**
	 * Example: {"status":{"code":-1002}} gives code -1002 and the matching registered-phone
	 * message; a string with no status object throws JSONException, which is caught, leaving code
	 * -1 and strInfo "".
	 */
	private static standardHolder doStandardHolderCode(String json) throws Exception {
		standardHolder holder = new standardHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				holder.code = status.getInt("code");
				holder.strInfo = getErrorCodeString(holder.code);
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	public static String updatePassword(String json) throws Exception {
		// Unlike Sign, a parse failure here returns the unknown-error text, because the catch
		// block assigns strInfo, so the method never returns an empty string.
		String strInfo;

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				strInfo = getErrorCodeString(code);
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
			strInfo = "未知错误";
		}

		return strInfo;
	}

	/**
	 * The status code is not stored in UserHolder, so a failed reply and a user with all-default
	 * values look the same to the caller. Fields are read in order, each through a helper that
	 * falls back to its default on its own.
	 */
	public static UserHolder getUser(String json, String transmitKey) throws Exception {
		UserHolder holder = new UserHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				if (code == 1) {
					holder.nickname = StringAESDecrypt(jsonObject, "nickname", transmitKey);
					// photo, infoAuditState, leaseCarOrderFlag, sex and hasUnreadMsg are read
					// unencrypted; the other fields go through the AES helpers with transmitKey.
					holder.photo = getJsonValueOfString(jsonObject, "photo");
					holder.trip = DoubleAESDecrypt(jsonObject, "trip", transmitKey);
					holder.points = IntegerAESDecrypt(jsonObject, "points", transmitKey);

					holder.couponCount = IntegerAESDecrypt(jsonObject, "couponCount", transmitKey);
					holder.infoAuditState = getJsonValueOfInteger(jsonObject, "infoAuditState");
					holder.deposit = DoubleAESDecrypt(jsonObject, "deposit", transmitKey);
					holder.creditScore = IntegerAESDecrypt(jsonObject, "creditScore", transmitKey);
					holder.leaseCarOrderCode = StringAESDecrypt(jsonObject, "leaseCarOrderCode", transmitKey);
					holder.leaseCarOrderFlag = getJsonValueOfBoolean(jsonObject, "leaseCarOrderFlag");
					holder.sex = getJsonValueOfString(jsonObject, "sex");
					holder.telephone = StringAESDecrypt(jsonObject, "telephone", transmitKey);
					holder.IDCode = StringAESDecrypt(jsonObject, "IDCode", transmitKey);
					holder.drivingLicenseCode = StringAESDecrypt(jsonObject, "drivingLicenseCode", transmitKey);
					holder.ZMCreditScore = IntegerAESDecrypt(jsonObject, "ZMCreditScore", transmitKey);
					holder.ZMCreditFlag = BooleanAESDecrypt(jsonObject, "ZMCreditFlag", transmitKey);
					holder.depositState = IntegerAESDecrypt(jsonObject, "depositState", transmitKey);
					holder.hasUnreadMsg = getJsonValueOfBoolean(jsonObject, "hasUnreadMsg");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	public static UserPhotoHolder updatePhoto(String json) throws Exception {
		// code and strUpdate are set before photo is read, so a success reply lacking photo still
		// returns code 1, with photo left "".
		UserPhotoHolder holder = new UserPhotoHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				holder.code = status.getInt("code");
				holder.strUpdate = getErrorCodeString(holder.code);

				if (holder.code == 1) {
					// getString throws JSONException when photo is absent, unlike the
					// getJsonValueOf helpers, and that exception ends the block.
					holder.photo = NetInterface.strMainUrlPort + jsonObject.getString("photo");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Same parsing as wxpayResultCheck; result is read without decryption and only when code is 1.
	 */
	public static CheckPayStatusHolder alipayResultCheck(String json) throws Exception {
		CheckPayStatusHolder holder = new CheckPayStatusHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				holder.code = code;
				holder.strInfo = getErrorCodeString(code);

				if (code == 1) {
					holder.result = getJsonValueOfInteger(jsonObject, "result");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	public static CheckPayStatusHolder wxpayResultCheck(String json) throws Exception {
		CheckPayStatusHolder holder = new CheckPayStatusHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				holder.code = code;
				holder.strInfo = getErrorCodeString(code);

				if (code == 1) {
					holder.result = getJsonValueOfInteger(jsonObject, "result");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Reads the six payment fields from the top level with no status check; each missing key
	 * becomes "".
	 */
	public static WxPayReq getWxPayReq(String json) throws Exception {
		WxPayReq req = new WxPayReq();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			req.partnerId = getJsonValueOfString(jsonObject, "partnerId");
			req.prepayId = getJsonValueOfString(jsonObject, "prepayId");
			// The JSON key is package, which cannot be a Java field name, so its value is stored
			// in packageValue.
			req.packageValue = getJsonValueOfString(jsonObject, "package");
			req.nonceStr = getJsonValueOfString(jsonObject, "nonceStr");
			req.timeStamp = getJsonValueOfString(jsonObject, "timeStamp");
			req.sign = getJsonValueOfString(jsonObject, "sign");
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return req;
	}

	/**
	 * Returns the top-level URL only when code is 1, otherwise "". getInstructionsURL and
	 * getChargingURL follow the same steps.
	 */
	public static String getLawInfoURL(String json) throws Exception {
		String strResult = "";
		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// 获取某节点下某属性
			JSONObject status = jsonObject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				strResult = getJsonValueOfString(jsonObject, "URL");
			}
		}

		catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return strResult;
	}

	public static String getInstructionsURL(String json) throws Exception {
		String strResult = "";
		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// 获取某节点下某属性
			JSONObject status = jsonObject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				strResult = getJsonValueOfString(jsonObject, "URL");
			}
		}

		catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return strResult;
	}

	public static String getChargingURL(String json) throws Exception {
		String strResult = "";
		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// 获取某节点下某属性
			JSONObject status = jsonObject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				strResult = getJsonValueOfString(jsonObject, "URL");
			}
		}

		catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return strResult;
	}

	/**
	 * Fields are assigned in order, so a reply missing carImgs throws after longitude and latitude
	 * are set and leaves the rest at their defaults.
	 */
	public static CarHolder getCar(String json) throws Exception {
		CarHolder holder = new CarHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				if (code == 1) {
					holder.longitude = getJsonValueOfDouble(jsonObject, "longitude");
					holder.latitude = getJsonValueOfDouble(jsonObject, "latitude");

					// getJSONArray requires the key to be present and to hold an array; otherwise
					// JSONException ends the block.
					JSONArray carImgs = jsonObject.getJSONArray("carImgs");
					holder.carImgs = carImgs.toString();

					holder.carNumber = getJsonValueOfString(jsonObject, "carNumber");

					holder.address = getJsonValueOfString(jsonObject, "address");

					holder.carType = getJsonValueOfString(jsonObject, "carType");

					holder.carBrand = getJsonValueOfString(jsonObject, "carBrand");

					holder.carState = getJsonValueOfInteger(jsonObject, "carState");

					holder.electricity = getJsonValueOfDouble(jsonObject, "electricity");
					holder.carCollectionFlag = getJsonValueOfBoolean(jsonObject, "carCollectionFlag");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * duration is read first with getString, which throws when it is absent, so a reply without
	 * duration leaves every field at its default.
	 */
	public static UserLeaseCarHolder getLeaseCarOrder(String json) throws Exception {
		UserLeaseCarHolder holder = new UserLeaseCarHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				if (code == 1) {
					holder.duration = jsonObject.getString("duration");

					holder.carId = getJsonValueOfInteger(jsonObject, "carId");
					holder.carType = getJsonValueOfString(jsonObject, "carType");
					holder.carBrand = getJsonValueOfString(jsonObject, "carBrand");
					holder.electricity = getJsonValueOfDouble(jsonObject, "electricity");

					// carImgs is required here as in getCar; beginLeaseTime and leaseAddress are
					// read only when it parses.
					JSONArray carImgs = jsonObject.getJSONArray("carImgs");
					holder.carImgs = carImgs.toString();

					holder.beginLeaseTime = getJsonValueOfString(jsonObject, "beginLeaseTime");
					holder.leaseAddress = getJsonValueOfString(jsonObject, "leaseAddress");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Reads the company fields only when code is 1; none of them is encrypted.
	 */
	public static CompanyHolder getCompany(String json) throws Exception {
		CompanyHolder holder = new CompanyHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				if (code == 1) {
					holder.companyName = getJsonValueOfString(jsonObject, "companyName");
					holder.companyFullName = getJsonValueOfString(jsonObject, "companyFullName");
					// The prefix is added even when logo is missing, so the result is then
					// NetInterface.strMainUrlPort alone.
					holder.logo = NetInterface.strMainUrlPort + getJsonValueOfString(jsonObject, "logo");
					holder.weixinPublicNumber = getJsonValueOfString(jsonObject, "weixinPublicNumber");

					holder.phone400 = getJsonValueOfString(jsonObject, "phone400");
					holder.email = getJsonValueOfString(jsonObject, "email");
					holder.companyDescription = getJsonValueOfString(jsonObject, "companyDescription");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Builds one HashMap per row. Its values are boxed: carId is an Integer, longitude, latitude
	 * and electricity are Doubles, and the other values are Strings, so callers cast accordingly.
	 */
	public static List<Map<String, Object>> findCarList(String json) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				// total, not rows.length(), bounds the loop. If total is 3 but rows has 2 entries,
				// the third getJSONObject throws, the exception is caught, and the two maps
				// already added are returned. If total is smaller, the extra rows are ignored.
				int total = jsonobject.getInt("total");

				// rows comes from a fresh parse of the same string, which yields the same content
				// as the first object.
				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");

				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);
					int carId = getJsonValueOfInteger(row, "carId");
					double longitude = getJsonValueOfDouble(row, "longitude");
					double latitude = getJsonValueOfDouble(row, "latitude");
					// carImgs is required in every row; a row without it stops the loop at that
					// row.
					JSONArray carImgs = row.getJSONArray("carImgs");
					String carImgString = carImgs.toString();
					String carNumber = getJsonValueOfString(row, "carNumber");
					String address = getJsonValueOfString(row, "address");
					String carType = getJsonValueOfString(row, "carType");
					String carBrand = getJsonValueOfString(row, "carBrand");
					double electricity = getJsonValueOfDouble(row, "electricity");

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("carId", carId);
					rowData.put("longitude", longitude);
					rowData.put("latitude", latitude);
					rowData.put("carImgs", carImgString);
					rowData.put("carNumber", carNumber);
					rowData.put("address", address);
					rowData.put("carType", carType);
					rowData.put("carBrand", carBrand);
					rowData.put("electricity", electricity);

					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Same row shape and the same total-driven loop as findCarList.
	 */
	public static List<Map<String, Object>> findNearbyCarList(String json) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				int total = jsonobject.getInt("total");

				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");

				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);
					int carId = getJsonValueOfInteger(row, "carId");
					double longitude = getJsonValueOfDouble(row, "longitude");
					double latitude = getJsonValueOfDouble(row, "latitude");
					JSONArray carImgs = row.getJSONArray("carImgs");
					String carImgString = carImgs.toString();
					String carNumber = getJsonValueOfString(row, "carNumber");
					String address = getJsonValueOfString(row, "address");
					String carType = getJsonValueOfString(row, "carType");
					String carBrand = getJsonValueOfString(row, "carBrand");
					double electricity = getJsonValueOfDouble(row, "electricity");

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("carId", carId);
					rowData.put("longitude", longitude);
					rowData.put("latitude", latitude);
					rowData.put("carImgs", carImgString);
					rowData.put("carNumber", carNumber);
					rowData.put("address", address);
					rowData.put("carType", carType);
					rowData.put("carBrand", carBrand);
					rowData.put("electricity", electricity);

					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Same total-driven loop. carState is read here as a String, unlike the int in CarHolder, so
	 * callers must cast it to String.
	 */
	public static List<Map<String, Object>> findCarCollectionList(String json, String transmitKey) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);

			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				int total = jsonobject.getInt("total");
				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");

				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);

					int carCollectionId = getJsonValueOfInteger(row, "carCollectionId");
					String carBrand = getJsonValueOfString(row, "carBrand");
					String carType = getJsonValueOfString(row, "carType");
					String carImgs = row.getJSONArray("carImgs").toString();
					// getJsonValueOfString turns a numeric carState into its text form, for
					// example 2 becomes "2".
					String carState = getJsonValueOfString(row, "carState");
					String address = getJsonValueOfString(row, "address");
					double electricity = getJsonValueOfDouble(row, "electricity");
					String carNumber = getJsonValueOfString(row, "carNumber");
					int carId = getJsonValueOfInteger(row, "carId");

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("carCollectionId", carCollectionId);
					rowData.put("carBrand", carBrand);
					rowData.put("carType", carType);
					rowData.put("carImgs", carImgs);
					rowData.put("carState", carState);
					rowData.put("address", address);
					rowData.put("electricity", electricity);
					rowData.put("carNumber", carNumber);
					rowData.put("carId", carId);

					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Each row map holds chargingId as an Integer, longitude and latitude as Doubles, and the code
	 * and address as Strings.
	 */
	public static List<Map<String, Object>> findChargingPointList(String json) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				int total = jsonobject.getInt("total");

				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");

				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);

					int chargingId = getJsonValueOfInteger(row, "chargingId");
					double longitude = getJsonValueOfDouble(row, "longitude");
					double latitude = getJsonValueOfDouble(row, "latitude");
					String chargingPointCode = getJsonValueOfString(row, "chargingPointCode");
					String address = getJsonValueOfString(row, "address");

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("chargingId", chargingId);
					rowData.put("longitude", longitude);
					rowData.put("latitude", latitude);
					rowData.put("chargingPointCode", chargingPointCode);
					rowData.put("address", address);

					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * freeParkingCount and parkingCount are Integers that default to 0 when a row lacks them.
	 */
	public static List<Map<String, Object>> findReturnCarPointList(String json) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				int total = jsonobject.getInt("total");

				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");

				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);

					int returnCarPointId = getJsonValueOfInteger(row, "returnCarPointId");
					double longitude = getJsonValueOfDouble(row, "longitude");
					double latitude = getJsonValueOfDouble(row, "latitude");
					String returnCarPointName = getJsonValueOfString(row, "returnCarPointName");
					String address = getJsonValueOfString(row, "address");
					int freeParkingCount = getJsonValueOfInteger(row, "freeParkingCount");
					int parkingCount = getJsonValueOfInteger(row, "parkingCount");

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("returnCarPointId", returnCarPointId);
					rowData.put("longitude", longitude);
					rowData.put("latitude", latitude);
					rowData.put("returnCarPointName", returnCarPointName);
					rowData.put("address", address);
					rowData.put("freeParkingCount", freeParkingCount);
					rowData.put("parkingCount", parkingCount);

					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Writes the top-level points value into the given TextView before reading any rows, so the
	 * view is updated even if a later row fails to parse.
	 */
	public static List<Map<String, Object>> findCouponList(String json, String transmitKey, TextView points)
			throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);

			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {

				int inPoints = getJsonValueOfInteger(jsonobject, "points");
				// setText touches an Android view, so this method has to run on the thread that
				// owns that view.
				points.setText(String.valueOf(inPoints));

				int total = jsonobject.getInt("total");
				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");
				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);

					// couponId is AES-decrypted with transmitKey; a value that fails to decrypt or
					// parse becomes 0 in the map.
					int couponId = IntegerAESDecrypt(row, "couponId", transmitKey);

					String couponName = getJsonValueOfString(row, "couponName");
					double money = getJsonValueOfDouble(row, "money");
					int costPoints = getJsonValueOfInteger(row, "costPoints");
					int serviceDays = getJsonValueOfInteger(row, "serviceDays");

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("couponId", couponId);
					rowData.put("couponName", couponName);
					rowData.put("money", money);
					rowData.put("costPoints", costPoints);
					rowData.put("serviceDays", serviceDays);

					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Like findCouponList but with no view update; only couponId is encrypted, and the dates are
	 * kept as raw strings.
	 */
	public static List<Map<String, Object>> findPersonalCouponList(String json, String transmitKey) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);

			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				int total = jsonobject.getInt("total");
				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");
				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);

					String couponName = getJsonValueOfString(row, "couponName");
					int couponId = IntegerAESDecrypt(row, "couponId", transmitKey);
					double money = getJsonValueOfDouble(row, "money");
					String createTime = getJsonValueOfString(row, "createTime");
					String expireTime = getJsonValueOfString(row, "expireTime");
					int serviceDays = getJsonValueOfInteger(row, "serviceDays");
					int couponState = getJsonValueOfInteger(row, "couponState");

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("couponName", couponName);
					rowData.put("couponId", couponId);
					rowData.put("money", money);
					rowData.put("createTime", createTime);
					rowData.put("expireTime", expireTime);
					rowData.put("serviceDays", serviceDays);
					rowData.put("couponState", couponState);

					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * This loop is bounded by the array's own length. Each element must be a JSON object,
	 * otherwise getJSONObject throws, and that object is stored as its JSON text.
	 */
	public static List<String> findFaultReasonList(String json) throws Exception {
		List<String> FaultReasonList = new ArrayList<String>();

		try {
			JSONObject jsonobject = new JSONObject(json);
			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				jsonobject = new JSONObject(json);
				JSONArray reason = jsonobject.getJSONArray("faultReason");
				int length = reason.length();
				for (int i = 0; i < length; ++i) {
					String reasonInfo = reason.getJSONObject(i).toString();
					FaultReasonList.add(reasonInfo);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return FaultReasonList;
	}

	/**
	 * Every field in a row is AES-encrypted; mileage and cost become 0.0 when their decrypted text
	 * is not a number.
	 */
	public static List<Map<String, Object>> findTripList(String json, String transmitKey) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				int total = jsonobject.getInt("total");
				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");

				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);

					String beginLeaseAddress = StringAESDecrypt(row, "beginLeaseAddress", transmitKey);
					String endLeaseAddress = StringAESDecrypt(row, "endLeaseAddress", transmitKey);
					String beginLeaseTime = StringAESDecrypt(row, "beginLeaseTime", transmitKey);
					String endLeaseTime = StringAESDecrypt(row, "endLeaseTime", transmitKey);
					String carBrand = StringAESDecrypt(row, "carBrand", transmitKey);
					String carType = StringAESDecrypt(row, "carType", transmitKey);
					double mileage = DoubleAESDecrypt(row, "mileage", transmitKey);
					double cost = DoubleAESDecrypt(row, "cost", transmitKey);
					String duration = StringAESDecrypt(row, "duration", transmitKey);

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("beginLeaseAddress", beginLeaseAddress);
					rowData.put("endLeaseAddress", endLeaseAddress);
					rowData.put("beginLeaseTime", beginLeaseTime);
					rowData.put("endLeaseTime", endLeaseTime);
					rowData.put("carBrand", carBrand);
					rowData.put("carType", carType);
					rowData.put("mileage", mileage);
					rowData.put("cost", cost);
					rowData.put("duration", duration);
					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Fills two TextViews before reading rows, so, as with findCouponList, it must run on the
	 * thread that owns the views.
	 */
	public static List<Map<String, Object>> findCreditRecordList(String json, String transmitKey, TextView creditscore,
			TextView textViewBeatCount) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				int Creditscore = IntegerAESDecrypt(jsonobject, "creditScore", transmitKey);
				// creditScore is decrypted and shown with the 分 suffix; for example 85 becomes
				// "85分".
				creditscore.setText(String.valueOf(Creditscore) + "分");

				int score = getJsonValueOfInteger(jsonobject, "points");
				// The points field supplies the percentage; for example 30 becomes "打败了30%的用户".
				textViewBeatCount.setText("打败了" + String.valueOf(score) + "%的用户");

				int total = jsonobject.getInt("total");
				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");

				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);

					String recordName = getJsonValueOfString(row, "recordName");
					int recordScore = getJsonValueOfInteger(row, "score");

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("recordName", recordName);
					rowData.put("score", recordScore);
					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * msgId is read unencrypted, while content and readFlag are decrypted with transmitKey.
	 */
	public static List<Map<String, Object>> getMsg(String json, String transmitKey) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			JSONObject status = jsonobject.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1) {
				int total = jsonobject.getInt("total");
				jsonobject = new JSONObject(json);
				JSONArray rows = jsonobject.getJSONArray("rows");

				for (int i = 0; i < total; ++i) {
					JSONObject row = rows.getJSONObject(i);

					int msgId = getJsonValueOfInteger(row, "msgId");
					String content = StringAESDecrypt(row, "content", transmitKey);
					// readFlag is true only when the decrypted text is "true" in any letter case.
					Boolean readFlag = BooleanAESDecrypt(row, "readFlag", transmitKey);

					Map<String, Object> rowData = new HashMap<String, Object>();
					rowData.put("msgId", msgId);
					rowData.put("content", content);
					rowData.put("readFlag", readFlag);
					dataList.add(rowData);
				}
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return dataList;
	}

	/**
	 * ZMXYCreditScore is read unencrypted; code and strInfo are copied only on success.
	 */
	public static ZMXYHolder getZMXY(String json) throws Exception {
		ZMXYHolder holder = new ZMXYHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				if (code == 1) {
					holder.code = code;
					holder.strInfo = getErrorCodeString(code);

					holder.ZMXYCreditScore = getJsonValueOfInteger(jsonObject, "ZMXYCreditScore");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * ZMXYUserInfo is returned as the decrypted string with no further parsing.
	 */
	public static ZMXYUserHolder getZMXYUserInfo(String json, String transmitKey) throws Exception {
		ZMXYUserHolder holder = new ZMXYUserHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				if (code == 1) {
					holder.code = code;
					holder.strInfo = getErrorCodeString(code);

					holder.ZMXYUserInfo = StringAESDecrypt(jsonObject, "ZMXYUserInfo", transmitKey);
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * SPublicKey is read with getString, so a success reply lacking it throws, is caught, and
	 * returns "".
	 */
	public static String getSPublicKey(String json) throws Exception {
		String SPublicKey = "";

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");

				if (code == 1) {
					SPublicKey = jsonObject.getString("SPublicKey");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return SPublicKey;
	}

	/**
	 * code and message are set for every readable reply; points is decrypted only on success.
	 */
	public static ExchangeHolder exchangeCoupon(String json, String transmitKey) throws Exception {
		ExchangeHolder holder = new ExchangeHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				holder.code = code;
				holder.strInfo = getErrorCodeString(code);

				holder.points = 0;

				if (code == 1) {
					holder.points = IntegerAESDecrypt(jsonObject, "points", transmitKey);
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * leaseCarOrderCode is encrypted and decrypted with transmitKey only when code is 1.
	 */
	public static LeaseCarOrderHolder createLeaseCarOrder(String json, String transmitKey) throws Exception {
		LeaseCarOrderHolder holder = new LeaseCarOrderHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				holder.code = code;
				holder.strInfo = getErrorCodeString(code);

				if (code == 1) {
					holder.leaseCarOrderCode = StringAESDecrypt(jsonObject, "leaseCarOrderCode", transmitKey);
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Both payload fields are required: a success reply missing totalAmount keeps code 1 and the
	 * pay code but returns totalAmount 0.0.
	 */
	public static LeaseCarOrderPayHolder createLeaseCarOrderPay(String json) throws Exception {
		LeaseCarOrderPayHolder holder = new LeaseCarOrderPayHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				holder.code = code;
				holder.strInfo = getErrorCodeString(code);

				holder.leaseCarOrderPayCode = "";
				holder.totalAmount = 0.00;

				if (code == 1) {
					holder.leaseCarOrderPayCode = jsonObject.getString("leaseCarOrderPayCode");
					holder.totalAmount = jsonObject.getDouble("totalAmount");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * returnCarOrderCode is decrypted first, then cost is read with getDouble, which throws when
	 * cost is absent or not numeric.
	 */
	public static ReturnCarOrderHolder createReturnCarOrder(String json, String transmitKey) throws Exception {
		ReturnCarOrderHolder holder = new ReturnCarOrderHolder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				holder.code = code;
				holder.strInfo = getErrorCodeString(code);

				holder.returnCarOrderCode = "";
				holder.cost = 0.00;

				if (code == 1) {
					holder.returnCarOrderCode = StringAESDecrypt(jsonObject, "returnCarOrderCode", transmitKey);
					holder.cost = jsonObject.getDouble("cost");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Unlike createLeaseCarOrder, code and strInfo are written only on success, so other replies
	 * return code 0 and an empty strInfo.
	 */
	public static DepositOrder createDepositOrder(String json, String transmitKey) throws Exception {
		DepositOrder holder = new DepositOrder();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");

				if (code == 1) {
					holder.code = code;
					holder.strInfo = getErrorCodeString(code);

					holder.depositOrderCode = StringAESDecrypt(jsonObject, "depositOrderCode", transmitKey);
					holder.amount = DoubleAESDecrypt(jsonObject, "amount", transmitKey);
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Both payment strings are read unencrypted, and each becomes "" when absent.
	 */
	public static DepositOrderString getDepositOrderString(String json) throws Exception {
		DepositOrderString holder = new DepositOrderString();

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// status
			{
				JSONObject status = jsonObject.getJSONObject("status");
				int code = status.getInt("code");
				if (code == 1) {
					holder.code = code;
					holder.strInfo = getErrorCodeString(code);

					holder.alipayOrderString = getJsonValueOfString(jsonObject, "alipayOrderString");
					holder.wxPayOrderString = getJsonValueOfString(jsonObject, "wxPayOrderString");
				}
			}
		} catch (JSONException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		return holder;
	}

	/**
	 * Checking has(key) first makes an absent key return "" rather than anything optString might
	 * produce. Every other reader and every AES helper goes through this one.
	 */
	private static String getJsonValueOfString(JSONObject jsonObject, String key) {
		String retValue = "";

		try {
			if (jsonObject.has(key)) {
				retValue = jsonObject.optString(key, "");
			}
		} catch (Exception er) {
			System.out.print(er.toString());
			er.printStackTrace();
		}

		return retValue;
	}

	/**
	 * optDouble falls back to 0 when the value is present but not numeric.
	 */
	private static double getJsonValueOfDouble(JSONObject jsonObject, String key) {
		double retValue = 0.0;

		try {
			if (jsonObject.has(key)) {
				retValue = jsonObject.optDouble(key, 0);
			}
		} catch (Exception er) {
			System.out.print(er.toString());
			er.printStackTrace();
		}

		return retValue;
	}

	/**
	 * optInt narrows numbers to int, so 3.7 gives 3; a value that cannot be read as a number gives
	 * 0.
	 */
	private static int getJsonValueOfInteger(JSONObject jsonObject, String key) {
		int retValue = 0;

		try {
			if (jsonObject.has(key)) {
				retValue = jsonObject.optInt(key, 0);
			}
		} catch (Exception er) {
			System.out.print(er.toString());
			er.printStackTrace();
		}

		return retValue;
	}

	/**
	 * optBoolean gives false for a present value it cannot read as a boolean.
	 */
	private static boolean getJsonValueOfBoolean(JSONObject jsonObject, String key) {
		boolean retValue = false;

		try {
			if (jsonObject.has(key)) {
				retValue = jsonObject.optBoolean(key, false);
			}
		} catch (Exception er) {
			System.out.print(er.toString());
			er.printStackTrace();
		}

		return retValue;
	}

	/**
	 * An absent or empty field skips decryption and returns 0.0. Otherwise the decrypted text is
	 * parsed: "12.5" gives 12.5, while "abc" or null throws inside Double.valueOf, is caught, and
	 * gives 0.0.
	 */
	private static double DoubleAESDecrypt(JSONObject jsonObject, String key, String transmitKey) {
		String value = getJsonValueOfString(jsonObject, key);
		if (!value.isEmpty()) {
			String valueString = AESUtils.AESDecrypt(value, transmitKey);
			try {
				return Double.valueOf(valueString);
			} catch (Exception er) {
				er.printStackTrace();
				return 0.0;
			}
		}

		return 0.0;
	}

	/**
	 * Integer.valueOf accepts only whole-number text: "42" gives 42, while "12.5", "abc" or null
	 * throws, is caught, and gives 0.
	 */
	private static int IntegerAESDecrypt(JSONObject jsonObject, String key, String transmitKey) {
		String value = getJsonValueOfString(jsonObject, key);
		if (!value.isEmpty()) {
			String valueString = AESUtils.AESDecrypt(value, transmitKey);
			try {
				return Integer.valueOf(valueString);
			} catch (Exception er) {
				er.printStackTrace();
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Boolean.valueOf never throws: "TRUE" gives true, and any other text, including null, gives
	 * false.
	 */
	private static boolean BooleanAESDecrypt(JSONObject jsonObject, String key, String transmitKey) {
		String value = getJsonValueOfString(jsonObject, key);
		if (!value.isEmpty()) {
			String valueString = AESUtils.AESDecrypt(value, transmitKey);
			try {
				return Boolean.valueOf(valueString);
			} catch (Exception er) {
				er.printStackTrace();
				return false;
			}
		}

		return false;
	}

	/**
	 * Returns the decryption result unchanged; only an absent or empty field short-circuits to "".
	 */
	private static String StringAESDecrypt(JSONObject jsonObject, String key, String transmitKey) {
		String value = getJsonValueOfString(jsonObject, key);
		if (!value.isEmpty()) {
			return AESUtils.AESDecrypt(value, transmitKey);
		}

		return "";
	}

	/**
	 * Maps a server status code to a fixed message: 1 gives the success text, -1 the system-error
	 * text, and any code not listed, for example -5, falls to the unknown-error default.
	 */
	private static String getErrorCodeString(int code) {
		String strInfo;

		switch (code) {
		case 1:
			strInfo = "操作成功";
			break;
		case -3:
			strInfo = "图片格式错误";
			break;
		case -2:
			strInfo = "用户没有登录，不允许操作";
			break;
		case -2004:
			strInfo = "没有缴纳押金，不允许租赁";
			break;
		case -2003:
			strInfo = "用户正在用车，不允许再租赁其他车辆";
			break;
		case -2001:
			strInfo = "车辆已被别人租用，不允许租赁";
			break;
		case -2002:
			strInfo = "车辆维护中，不允许租赁";
			break;
		case -2007:
			strInfo = "手机不在车辆附近";
			break;
		case -2005:
			strInfo = "车辆不在停车点";
			break;
		case -1008:
			strInfo = "车辆已在收藏列表";
			break;
		case -2006:
			strInfo = "没有空车位";
			break;
		case -1002:
			strInfo = "手机号已注册";
			break;
		case -10:
			strInfo = "短信验证码请求频繁";
			break;
		case -1003:
			strInfo = "手机号未注册";
			break;
		case -1006:
			strInfo = "旧密码错误";
			break;
		case -1005:
			strInfo = "账号或密码错误";
			break;
		case -9:
			strInfo = "短信验证码错误";
			break;
		case -2010:
			strInfo = "已提交报修单";
			break;
		case -1007:
			strInfo = "积分不足";
			break;
		case -1001:
			strInfo = "已签到";
			break;
		case -4:
			strInfo = "非租车设备，不能操作";
			break;
		case -1009:
			strInfo = "无可退押金";
			break;
		case -1010:
			strInfo = "正在处理退款";
			break;
		case -1004:
			strInfo = "账号已禁用";
			break;
		case -1:
			strInfo = "系统错误";
			break;
		default:
			strInfo = "未知错误";
			break;
		}

		return strInfo;
	}

}
