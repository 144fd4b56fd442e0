package unnamed;

import android.content.Context;

import com.cmcc.aoe.util.Log;

// Takes over a business-log upload that failed (AoeUtil.startWorker): the records stay in the
// CacheFile, and the AoeService is started so that its next registration uploads them.
public final class ServiceStarterThread extends Thread
{
	private Context context;
	private String content;

	public ServiceStarterThread(Context context, String content)
	{
		this.context = context;
		this.content = content;
	}

	@Override
	public final void run()
	{
		Log.showTestInfo("ServiceStarterThread", "log upload failed, " + this.content.length() + " chars stay cached");
		AoeUtil.startAoeService(this.context);
	}
}
