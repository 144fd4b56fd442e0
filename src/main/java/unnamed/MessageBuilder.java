/*
 * Turns a queued PushMessage into the matching gateway protocol message by its type string, and
 * builds the user-agent text that REG messages carry. Types reg and uninstallApp give a REG, post
 * gives a POST, pushOn and pushOff give a PSTA, and log gives a LOG; any other type returns null.
 * Each built message takes its MSEQ from Integer.parseInt of the mseq string, so a non-numeric
 * mseq throws.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.leadtone.gegw.aoi.protocol.AbstractAoiMessage;
import com.leadtone.gegw.aoi.protocol.ClientNumber;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.LOG;
import com.leadtone.gegw.aoi.protocol.POST;
import com.leadtone.gegw.aoi.protocol.PSTA;
import com.leadtone.gegw.aoi.protocol.REG;
import com.leadtone.gegw.aoi.protocol.UserType;
import com.leadtone.gegw.aoi.protocol.factory.RegFactory;
import com.leadtone.gegw.aoi.protocol.factory.UserAgent;

import java.util.HashMap;
import java.util.List;

public final class MessageBuilder {
	public final IAoiMessage createMessage(final PushMessage pushMessage,
			final Context context) {
		AbstractAoiMessage message = null;
		if ("reg".equals(pushMessage.type)
				|| "uninstallApp".equals(pushMessage.type)) {
			final String imsi = AoiPushSetting
					.readAoiGwInfo(context).imsi;
			final REG reg = RegFactory.getClientToAoiGateway(
					AoiPushSetting.readLid(context), imsi,
					UserAgent.getUAfromString(buildUserAgent(context)));
			message = reg;
			// Only a non-null IMSI that passes AoeUtil.isCmccImsi makes the message Mobile with
			// the subscriber id; otherwise the user type is NoneNumber.
			if (imsi != null
					&& AoeUtil.isCmccImsi(imsi, context)) {
				reg.setIMSI("IMSI=" + AoeUtil.getSubscriberId(context));
				reg.setUserType(UserType.Mobile);
			} else {
				reg.setUserType(UserType.NoneNumber);
			}
			// The ACCEPTED prefix is "+" for reg and "-" for uninstallApp, so app 123 gives "+123"
			// or "-123".
			if ("reg".equals(pushMessage.type)) {
				reg.setACCEPTED("+" + pushMessage.appId);
			} else {
				reg.setACCEPTED("-" + pushMessage.appId);
			}
			reg.setMSEQ(Integer.parseInt(pushMessage.mseq));
			reg.setAPN(AoeUtil.getApnExtraInfo(context));
		} else if ("post".equals(pushMessage.type)) {
			final POST post = new POST();
			message = post;
			post.setDst(new ClientNumber(
					ClientNumber.ClientNumberType.APPID, pushMessage.appId));
			post.setSrc(new ClientNumber(
					ClientNumber.ClientNumberType.LID,
					AoiPushSetting.readLid(context)));
			post.setDstAppid(pushMessage.appId);
			post.setMSEQ(Integer.parseInt(pushMessage.mseq));
			post.setTransMod(1);
			final byte[] content = pushMessage.content;
			// Null or empty content leaves the POST without content or length.
			if (content != null && content.length > 0) {
				post.setContent(content);
				post.setContentLength(content.length);
			}
		} else if ("pushOn".equals(pushMessage.type)
				|| "pushOff".equals(pushMessage.type)) {
			final PSTA psta = new PSTA();
			final ClientNumber src = new ClientNumber(
					ClientNumber.ClientNumberType.LID,
					AoiPushSetting.readLid(context));
			final HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
			hashMap.put(pushMessage.appId, "pushOn".equals(pushMessage.type) ? Boolean.TRUE
					: Boolean.FALSE);
			psta.setDst(hashMap);
			psta.setMSEQ(Integer.parseInt(pushMessage.mseq));
			psta.setId(src);
			message = psta;
		} else if (!"install".equals(pushMessage.type)
				&& !"uninstall".equals(pushMessage.type)
				&& "log".equals(pushMessage.type)) {
			// Only type log reaches this branch; install and uninstall fall through and return
			// null.
			final LOG log = new LOG();
			message = log;
			log.setContent(pushMessage.content);
			final int length = pushMessage.content.length;
			// The declared length is capped at 2048 while the full content is set, so 3000 bytes
			// gives 2048 and 100 bytes gives 100.
			if (length >= 2048) {
				log.setContentLength(2048);
			} else {
				log.setContentLength(length);
			}
			log.setLogType(1);
			log.setMSEQ(Integer.parseInt(pushMessage.mseq));
		}
		return message;
	}

	public static String buildUserAgent(final Context context) {
		final int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		final int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		final StringBuffer sb = new StringBuffer();
		List<VersionInfo> allVersions = AppInfoStore.getInstance(context)
				.getAll();
		// An empty store is filled by AoeUtil.registerServices and read once more; if it is still
		// empty, the fallback version 0.9.0 is used.
		if (allVersions.size() == 0) {
			AoeUtil.registerServices(context);
			allVersions = AppInfoStore.getInstance(context)
					.getAll();
		}
		if (allVersions.size() > 0) {
			// Only the first record's version is used, so version 1.2 on a 1080x1920 screen gives
			// AOIP=1.2;...;SCREEN=1080*1920;.
			final VersionInfo versionInfo = allVersions.get(0);
			sb.append("AOIP=" + versionInfo.version + ";OS=" + DeviceInfo.os
					+ ";DEV=" + Build.MODEL + ";SCREEN=" + widthPixels + "*"
					+ heightPixels + ";");
		} else {
			sb.append("AOIP=0.9.0;OS=" + DeviceInfo.os + ";DEV="
					+ Build.MODEL + ";SCREEN=" + widthPixels + "*"
					+ heightPixels + ";");
		}
		return sb.toString();
	}
}
