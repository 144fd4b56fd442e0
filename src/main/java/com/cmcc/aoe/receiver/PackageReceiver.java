/*
 * Keeps the registry of push-capable apps in step with package installs and removals, and decides
 * which app hosts the main service: the first entry of AppInfoStore.getAll() is treated as the
 * main one. When a removed app held that role, the next entry takes over, but it is started here
 * only if it is this app. When an added app lands first and this app was the previous main one,
 * this app stops its own service and starts the new app's service. Otherwise, if this app is main,
 * it tells its own service about the change through startServiceWithFlag.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.util.Log;

import java.util.List;

import unnamed.AoeUtil;
import unnamed.AppInfoStore;
import unnamed.AppRecord;
import unnamed.VersionInfo;

/**
 * 应用程序安装和卸载的广播监听器
 * 重新选举和启动主服务
 * 重新绑定成功后发送广播
 */
public class PackageReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("PackageReceiver", "PackageReceiver onReceive" + action);
		// Removals that are part of an update (EXTRA_REPLACING true) are skipped, so an upgraded
		// app keeps its records.
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			// The data string is a package URI such as "package:com.example.app"; dropping the 8
			// characters of "package:" leaves "com.example.app".
			String packageName = intent.getDataString().substring(8);
			VersionInfo removeVersion = AppInfoStore.getInstance(context).findByPackage(packageName);
			//当前卸载的应用, appId, package和version
			Log.d("PackageReceiver", "onPackageRemove remove app name is:"+ packageName);
			// Only packages already in the store are handled; unknown packages are left alone.
			if (removeVersion != null) {
				Log.d("PackageReceiver", "onPackageRemove get version from version db" + removeVersion.toString());
				List<VersionInfo> vers = AppInfoStore.getInstance(context).getAll();
				if (vers.size() == 0) {
					// 一个都获取不到时，直接从安装的应用中初始化一次
					AoeUtil.registerServices(context);
					vers = AppInfoStore.getInstance(context).getAll();
				}
				// Index 0 is the main service. The list is read before the removed entry is
				// deleted, so index 1 is its successor.
				if (vers.get(0).packageName.equals(packageName)) {// 卸载的是主服务
					VersionInfo curVersion = null;
					if (vers.size() > 1) {
						curVersion = vers.get(1);
					}
					if (curVersion != null) {
						if (context.getPackageName().equals(curVersion.packageName)) {
							// 只当现在的主服务是此SDK时才需要重启
							AoeUtil.startService(context,
									curVersion.packageName,
									curVersion.className);
							//广播服务重新绑定完成
							sendRebindDone(context, curVersion);
						}
					}
				} else if (context.getPackageName().equals( vers.get(0).packageName)){// 主服务为本应用，卸载的是非主服务
					AppRecord record = AoeUtil.getInstance(context)
							.queryAppByPackage(packageName);
					//查询数据库中是否有该记录
					if(record != null && record.token != null && !record.token.equals("")){
						//发送消息，上报卸载了的服务
						startServiceWithFlag(context, "uninstallApp", vers.get(0), removeVersion);
						Log.i("PackageReceiver","Send uninstall info to server");
					}
				}

				// Both records are deleted only after the role decisions above, because those
				// decisions need the removed entry to still be in the list.
				AoeUtil.getInstance(context).deleteAppByPackage(packageName);
				AppInfoStore.getInstance(context).removeByPackage(packageName);
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			String packageName = intent.getDataString().substring(8);
			Log.i("PackageReceiver", "onPackageAdd package name is: " + packageName);
			VersionInfo version = AoeUtil.buildServiceInfo(context, packageName);
			if (version != null) {
				// An empty store is rebuilt from the installed apps instead of adding just this
				// one entry.
				if (AppInfoStore.getInstance(context).getAll().size() == 0) {
					//list大小为0去查询一下全部
					AoeUtil.registerServices(context);
				} else if (AppInfoStore.getInstance(context).findByAppId(version.appId) == null) {
					//防止多余copy，判断是否已经存在
					AppInfoStore.getInstance(context).add(version);
					
					// 增加package记录
					AppRecord record = new AppRecord(version.appId, version.packageName);
					AoeUtil.getInstance(context).insertApp(record);
				}
				List<VersionInfo> vers = AppInfoStore.getInstance(context).getAll();
				if (vers.get(0).packageName.equals(packageName)) {
					//新增的应用排在首位
					if (vers.size() > 1) {
						VersionInfo nextVersion = vers.get(1);
						Log.d("PackageReceiver", "nextVersion:" + nextVersion.toString());
						// Only the app that was main before the new one broadcasts the unbind and
						// stops its own service, so a single instance performs the handover.
						if (nextVersion.packageName.equals(context.getPackageName())) {				
							context.sendBroadcast(new Intent("com.cmcc.aoe.service.ServiceUnbind"));
							
							Intent service = new Intent();
							service.setClassName(nextVersion.packageName, nextVersion.className);
							context.stopService(service);

							//启动新的主服务
							AoeUtil.startService(context,vers.get(0).packageName,vers.get(0).className);
							// The rebind broadcast carries the newly added app's version, which is
							// now first in the list.
							sendRebindDone(context, version);
							Log.i("PackageReceiver","Next version is:" + nextVersion.appId+ " send rebind");
						}
					}

				} else if (context.getPackageName().equals(vers.get(0).packageName)){
					//主服务为本应用，通知主服务新增了应用
					VersionInfo addedVersion = AppInfoStore.getInstance(context).findByPackage(packageName);
					if (addedVersion != null) {
						startServiceWithFlag(context, "packageAdd", vers.get(0), addedVersion);
					}
				}
			}
		}
	}

	/**
	 * Announces that the main service was restarted, attaching the given VersionInfo under
	 * rebind_aoe_version.
	 */
	private static void sendRebindDone(Context context, VersionInfo versionInfo) {
		Intent intent = new Intent("com.cmcc.aoe.service.ServiceRestartDone");
		intent.putExtra("rebind_aoe_version", versionInfo);
		context.sendBroadcast(intent);
	}

	/**
	 * Starts the main service component by explicit package and class name. It passes the affected
	 * app's appId and package name, with a flag naming the event, such as "uninstallApp" or
	 * "packageAdd".
	 */
	private static void startServiceWithFlag(Context context, String flag, VersionInfo majorService, VersionInfo ver) {
		Intent intent = new Intent();
		intent.setClassName(majorService.packageName, majorService.className);
		intent.putExtra("appId", ver.appId);
		intent.putExtra("packageName", ver.packageName);
		intent.putExtra("flag", flag);
		context.startService(intent);
	}
}
