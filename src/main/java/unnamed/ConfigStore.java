/*
 * Keeps the pending notifications in memory and mirrors the whole list into the service's private
 * file "pending_notifications" by Java serialization. getInstance hands out one shared instance.
 * load replaces the in-memory list, so it belongs before any add. Every change (add,
 * removeNotification, markRegistered, clear) rewrites the file through save.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pending notifications of apps that were not bound, kept in a file of the
 * service so that they survive a restart.
 */
public final class ConfigStore {
	private static ConfigStore instance;
	private File file;
	private List<PendingNotification> notifications = new ArrayList<PendingNotification>();
	private int lastId;

	private ConfigStore(Context context) {
		this.file = context.getFileStreamPath("pending_notifications");
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context);
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public synchronized void load() {
		if (!file.exists()) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				notifications = (List<PendingNotification>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (PendingNotification n : notifications) {
			lastId = Math.max(lastId, n.id);
		}
	}

	public synchronized void add(PendingNotification notification) {
		notification.id = ++lastId;
		notifications.add(notification);
		save();
	}

	/**
	 * A null appId matches no entry, because the stored appId's equals is called with it.
	 */
	public synchronized List<PendingNotification> getPendingNotifications(String appId) {
		List<PendingNotification> list = new ArrayList<PendingNotification>();
		for (PendingNotification n : notifications) {
			if (n.appId != null && n.appId.equals(appId)) {
				list.add(n);
			}
		}
		return list;
	}

	public synchronized void removeNotification(int id) {
		// Walks backward so that a removal never shifts an entry not yet checked. Every entry with
		// the id goes, and the file is rewritten even when none matched.
		for (int i = notifications.size() - 1; i >= 0; i--) {
			if (notifications.get(i).id == id) {
				notifications.remove(i);
			}
		}
		save();
	}

	// the app holds its token now: its pending "reg" messages are done
	public synchronized void markRegistered(String appId) {
		// Loops over a filtered copy, so removing from the live list inside the loop is allowed.
		// remove(n) finds the same object, since PendingNotification keeps Object's equals.
		for (PendingNotification n : getPendingNotifications(appId)) {
			if ("reg".equals(n.command)) {
				notifications.remove(n);
			}
		}
		save();
	}

	public synchronized void clear() {
		notifications.clear();
		save();
	}

	/**
	 * Overwrites the file with the full list each time. A failure is only logged, and the list in
	 * memory keeps the change.
	 */
	private void save() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(notifications);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
