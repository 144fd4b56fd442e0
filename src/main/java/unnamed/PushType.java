package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.receiver.NotifyCationReceiver;

// How a push is shown: not at all, or as a notification whose tap launches the app or opens a URL.
// The push property reads "title|text|url".
public final class PushType
{
	public static final Integer NONE = Integer.valueOf(0);
	public static final int LAUNCH_APP = 1;
	public static final int OPEN_URL = 2;

	// Returns the URL of the property, null when it has none.
	public static String parseProperty(String property)
	{
		if (property == null)
			return null;
		String[] parts = property.split("\\|");
		return parts.length > 2 ? parts[2] : null;
	}

	// Posts the notification; its tap goes to NotifyCationReceiver.
	public static void dispatch(Context context, int pushType, String property, String msgId, String url, String appId)
	{
		String[] parts = (property == null ? "" : property).split("\\|");
		String title = parts[0];
		String text = parts.length > 1 ? parts[1] : "";
		Intent intent = new Intent(context, NotifyCationReceiver.class);
		intent.setAction("com.cmcc.aoe.notification");
		intent.putExtra("appId", appId);
		intent.putExtra("pushType", pushType);
		intent.putExtra("url", url);
		intent.putExtra("msgId", msgId);
		int id = (int)System.currentTimeMillis();
		Notification notification = new Notification(context.getApplicationInfo().icon, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, text, PendingIntent.getBroadcast(context, id, intent, 0));
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
