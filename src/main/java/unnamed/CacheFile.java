package unnamed;

import com.cmcc.aoe.business.BusinessReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// The business-record cache (BusinessReceiver.businessFilePath): one line per app,
// "appId,packageName,record,record...", uploaded as one LOG message.
public final class CacheFile
{
	public static String cacheDir = new File(BusinessReceiver.businessFilePath).getParent();

	public static boolean exists(String path)
	{
		return new File(path).exists();
	}

	public static boolean exists()
	{
		return exists(BusinessReceiver.businessFilePath);
	}

	public static boolean isEmpty()
	{
		return getCacheSize() <= 0L;
	}

	public static void createCacheDir()
	{
		new File(cacheDir).mkdirs();
	}

	// All apps share the one cache file.
	public static String getFilePath(String appId)
	{
		return BusinessReceiver.businessFilePath;
	}

	public static void createFile(String path)
	{
		try
		{
			new File(path).createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static long getCacheSize()
	{
		return new File(BusinessReceiver.businessFilePath).length();
	}

	public static synchronized String readContent()
	{
		File file = new File(BusinessReceiver.businessFilePath);
		byte[] data = new byte[(int)file.length()];
		int n = 0;
		try
		{
			FileInputStream in = new FileInputStream(file);
			int r;
			while ((n < data.length) && ((r = in.read(data, n, data.length - n)) > 0))
				n += r;
			in.close();
		}
		catch (IOException e)
		{
			return "";
		}
		return new String(data, 0, n);
	}

	// Starts the app's line in a new cache file.
	public static synchronized void appendRecord(String appId, String packageName, String record)
	{
		write(appId + "," + packageName + "," + record + "\n", true);
	}

	// Adds the record to the app's line, or starts a line for the app.
	public static synchronized void writeRecord(String appId, String packageName, String record)
	{
		StringBuilder sb = new StringBuilder();
		boolean found = false;
		for (String line : readContent().split("\n"))
		{
			if (line.length() == 0)
				continue;
			if ((!found) && (line.startsWith(appId + ",")))
			{
				line = line + "," + record;
				found = true;
			}
			sb.append(line).append("\n");
		}
		if (!found)
			sb.append(appId).append(",").append(packageName).append(",").append(record).append("\n");
		write(sb.toString(), false);
	}

	// A cache past the 2048 bytes of one LOG has been handed to the upload already: drop it.
	public static synchronized void flush()
	{
		if (getCacheSize() > 2048L)
			clear();
	}

	public static synchronized void clear()
	{
		new File(BusinessReceiver.businessFilePath).delete();
	}

	private static void write(String text, boolean append)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(BusinessReceiver.businessFilePath, append);
			out.write(text.getBytes());
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
