/*
 * Static accessors for the push client's saved settings, split between two stores: system-wide
 * Settings.System entries reached through the context's ContentResolver, and the app-private
 * SharedPreferences file named by AOE_SETTING_FILE_KEY. Each value has a read and an update method
 * keyed by a fixed string, so a reader sees only what the matching writer stored under that key in
 * the same store. Every method except the gateway passkey pair is synchronized on the class, so
 * calls from different threads run one at a time. delete, delAOIGwInfo and deleteDNS reset groups
 * of keys together, and delete also clears the app records and ConfigStore.
 */
package com.cmcc.aoe.ds;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import unnamed.AoeUtil;
import unnamed.ConfigStore;
import unnamed.GwInfo;
import unnamed.VersionInfo;

public class AoiPushSetting {

	/**
	 * Name of the private preferences file holding the device token, processor name, heartbeat
	 * interval, reconnect flag, passkey and send-failure flag.
	 */
	public static final String AOE_SETTING_FILE_KEY = "aoe_setting";

	public static synchronized void updateLaunchApp(int flag, Context context) {
		// Writes to Settings.System need permission to modify system settings; without it the
		// platform throws a SecurityException.
		Settings.System.putInt(context.getContentResolver(), "aoi_launch_app",
				flag);
	}

	public static synchronized int readLaunchApp(Context context) {
		// Returns 0 when the key is absent or does not parse as an integer.
		return Settings.System.getInt(context.getContentResolver(),
				"aoi_launch_app", 0);
	}

	public static synchronized void updateCMCCIsSleep(int flag, Context context) {
		Settings.System.putInt(context.getContentResolver(),
				"aoi_cmcc_is_sleep", flag);
	}

	public static synchronized int readCMCCIsSleep(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				"aoi_cmcc_is_sleep", 0);
	}

	public static synchronized void updateSMSSendTime(int time, Context context) {
		Settings.System.putInt(context.getContentResolver(),
				"aoi_sms_send_time", time);
	}

	public static synchronized int readSMSSendTime(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				"aoi_sms_send_time", 0);
	}

	public static synchronized void updateSMSSendTimeTotal(int time,
			Context context) {
		Settings.System.putInt(context.getContentResolver(),
				"aoi_sms_send_time_total", time);
	}

	// READ,UPDATE BOOT_COMPLETED TIPS
	public static synchronized void updateBootComplete(int flag, Context context) {
		// Stored in Settings.System under device_is_bootComplete; readBootComplete returns 0 until
		// this has been written.
		Settings.System.putInt(context.getContentResolver(),
				"device_is_bootComplete", flag);
	}

	public static synchronized int readBootComplete(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				"device_is_bootComplete", 0);
	}

	/**
	 * Reads the key written by updateSMSSendTimeTotal; after delete stores null there, this
	 * returns 0.
	 */
	public static synchronized int readSMSSendTimeTotal(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				"aoi_sms_send_time_total", 0);
	}

	public static synchronized void updateDnsIp(String ip, Context context) {
		Settings.System.putString(context.getContentResolver(), "aoi_dns_ip",
				ip);
	}

	/**
	 * Returns null when no DNS address has been stored or after deleteDNS.
	 */
	public static synchronized String readDnsIp(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				"aoi_dns_ip");
	}

	public static synchronized void updateDnsPort(String port, Context context) {
		// The port is kept as text, so callers parse it themselves.
		Settings.System
				.putString(context.getContentResolver(), "aoi_dns_port", port);
	}

	public static synchronized String readDnsPort(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				"aoi_dns_port");
	}

	// The push platform's SMS number while the server has sent none
	public static final String DEFAULT_DNS_SMS = "10658084";

	public static synchronized void updateDnsSMS(String sms, Context context) {
		Settings.System.putString(context.getContentResolver(),
				"aoi_message_number", sms);
	}

	/**
	 * Returns null when nothing is stored; this method does not fall back to DEFAULT_DNS_SMS.
	 */
	public static synchronized String readDnsSMS(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				"aoi_message_number");
	}

	public static synchronized GwInfo readAoiGwInfo(Context context) {
		ContentResolver cr = context.getContentResolver();
		// Any of the four values may be null; they go to GwInfo as read.
		String address = Settings.System.getString(cr, "AoiAddress");
		String port = Settings.System.getString(cr, "AoiPort");
		String sslPort = Settings.System.getString(cr, "AoiSslPort");
		// Device_Imsi is the same key used by readImsi and updateImsi, so all three share one
		// value.
		String imsi = Settings.System.getString(cr, "Device_Imsi");
		return new GwInfo(address, port, sslPort, imsi);
	}

	public static synchronized void updateAoiGwInfo(GwInfo gw, Context context) {
		ContentResolver cr = context.getContentResolver();
		// gw must be non-null; each field is written as is, null included.
		Settings.System.putString(cr, "AoiAddress", gw.address);
		Settings.System.putString(cr, "AoiPort", gw.port);
		Settings.System.putString(cr, "AoiSslPort", gw.sslPort);
		Settings.System.putString(cr, "Device_Imsi", gw.imsi);
	}

	public static synchronized String readDeviceToken(Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		// The token lives in private preferences under device_token, apart from the Device_Token
		// system entry used by readLid and updateLid.
		return setting.getString("device_token", null);
	}

	public static synchronized void updateDeviceToken(String token,
			Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("device_token", token);
		// commit writes synchronously; its success result is discarded.
		editor.commit();
	}

	public static synchronized String readImsi(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				"Device_Imsi");
	}

	public static synchronized void updateImsi(Context context, String imsi) {
		Settings.System.putString(context.getContentResolver(), "Device_Imsi",
				imsi);
	}

	public static synchronized String readProcessorClassName(Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		return setting.getString("processor_name", null);
	}

	public static synchronized void updateProcessorClassName(String className,
			Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("processor_name", className);
		editor.commit();
	}

	public static synchronized int readHeartBeatTime(Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		// Returns 0 when no heartbeat interval has been saved.
		return setting.getInt("heartbeat_internal", 0);
	}

	public static synchronized void updateHeartBeatTime(int period,
			Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt("heartbeat_internal", period);
		editor.commit();
	}

	public static synchronized String readNeedReconnectFlag(Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		// Returns null until a flag is stored, and again after delete removes it.
		return setting.getString("need_reconnection_flag", null);
	}

	public static synchronized void updateNeedReconnectFlag(
			String gwChangeFlag, Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("need_reconnection_flag", gwChangeFlag);
		editor.commit();
	}

	public static synchronized String readNoCardImei(Context context) {
		// A null context yields null instead of throwing.
		if (context != null) {
			return Settings.System.getString(context.getContentResolver(),
					"leadtone_imei");
		}
		return null;
	}

	public static synchronized void updateNoCardImei(String imei, Context context) {
		// A null imei or context leaves the stored value as it was, so this cannot clear it.
		if ((imei != null) && (context != null))
			Settings.System.putString(context.getContentResolver(),
					"leadtone_imei", imei);
	}

	public static synchronized String readLid(Context context) {
		if (context != null) {
			return Settings.System.getString(context.getContentResolver(),
					"Device_Token");
		}
		return null;
	}

	public static synchronized void updateLid(String lid, Context context) {
		// Same guard as updateNoCardImei: a null lid is never written.
		if ((lid != null) && (context != null))
			Settings.System.putString(context.getContentResolver(),
					"Device_Token", lid);
	}

	public static synchronized String readAOPVersion(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				"AOPVersion");
	}

	public static synchronized void updateAOPVersion(String aopVersion,
			Context context) {
		Settings.System.putString(context.getContentResolver(),
				"AOPVersion", aopVersion);
	}

	/**
	 * Unlike most accessors here, this pair is not synchronized.
	 */
	public static String readAoiGwPasskey(Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		return setting.getString("aoi_server_password", null);
	}

	public static void updateAoiGwPasskey(Context context, String passkey) {
		// A null passkey is skipped; only delete and delAOIGwInfo remove a stored one.
		if (passkey != null)
			context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE)
					.edit().putString("aoi_server_password", passkey).commit();
	}

	public static synchronized void deleteDNS(Context context) {
		// Clears the three DNS entries; readDnsIp, readDnsPort and readDnsSMS then return null.
		Settings.System.putString(context.getContentResolver(), "aoi_dns_ip",
				null);
		Settings.System.putString(context.getContentResolver(), "aoi_dns_port",
				null);
		Settings.System.putString(context.getContentResolver(),
				"aoi_message_number", null);
	}

	public static synchronized void delete(Context context) {
		// Resets the session: gateway address, port, IMSI, passkey, token, reconnect flag and SMS
		// counters are cleared, the sleep flag returns to 0, and the app records and ConfigStore
		// are emptied. AoiSslPort, the DNS entries and the other keys keep their values.
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		Settings.System.putString(context.getContentResolver(),
				"AoiAddress", null);
		Settings.System.putString(context.getContentResolver(),
				"AoiPort", null);
		Settings.System.putString(context.getContentResolver(),
				"Device_Imsi", null);
		editor.remove("aoi_server_password");
		editor.remove("device_token");
		editor.remove("need_reconnection_flag");
		editor.commit();
		// Stored as null although written as integers elsewhere; readSMSSendTime and
		// readSMSSendTimeTotal then fall back to 0.
		Settings.System.putString(context.getContentResolver(),
				"aoi_sms_send_time", null);
		Settings.System.putString(context.getContentResolver(),
				"aoi_sms_send_time_total", null);
		Settings.System.putInt(context.getContentResolver(),
				"aoi_cmcc_is_sleep", 0);
		// Runs after the preference commit, so the settings above are already cleared if this call
		// throws.
		AoeUtil.getInstance(context).deleteAllApps();
		ConfigStore.getInstance(context).clear();
	}

	public static synchronized void delAOIGwInfo(Context context) {
		// Drops the gateway address, port, IMSI and passkey but, unlike delete, keeps the token,
		// flags and app records.
		Settings.System.putString(context.getContentResolver(),
				"AoiAddress", null);
		Settings.System.putString(context.getContentResolver(),
				"AoiPort", null);
		Settings.System.putString(context.getContentResolver(),
				"Device_Imsi", null);
		context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE)
				.edit().remove("aoi_server_password").commit();
	}

	public static synchronized void updateHighestVersionInfo(VersionInfo info,
			Context context) {
		// info must be non-null; its three fields go to separate keys, written one after another.
		Settings.System
				.putString(context.getContentResolver(),
						"HIGHTEST_VERSIONS_APPID_KEY",
						info.appId);
		Settings.System.putString(context.getContentResolver(),
				"HIGHTEST_VERSIONS_KEY", info.version);
		Settings.System.putString(context.getContentResolver(),
				"HIGHTEST_PACKAGE_KEY", info.packageName);
	}

	public static synchronized VersionInfo readHighestVersionInfo(
			Context context) {
		// Always returns a new VersionInfo; any field whose key was never written is null.
		VersionInfo info = new VersionInfo();
		info.appId = Settings.System.getString(context.getContentResolver(),
				"HIGHTEST_VERSIONS_APPID_KEY");
		info.version = Settings.System.getString(context.getContentResolver(),
				"HIGHTEST_VERSIONS_KEY");
		info.packageName = Settings.System.getString(
				context.getContentResolver(), "HIGHTEST_PACKAGE_KEY");
		return info;
	}

	public static synchronized int readSendMessageFailed(Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		// Returns 0 until updateSendMessageFailed stores a flag.
		return setting.getInt("send_message_failed_flag", 0);
	}

	public static synchronized void updateSendMessageFailed(int flag,
			Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt("send_message_failed_flag", flag);
		editor.commit();
	}

}
