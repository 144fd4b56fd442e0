/*
 * Runs the AoeService startup sequence off the main thread as an AsyncTask, with the result always
 * null. startServices sets the WatchDog listener, refreshes version info, starts registration and
 * registers receivers. It then creates and starts the send and sent queue checkers and finally
 * calls onIdle.
 */
package unnamed;

import android.os.AsyncTask;

import com.cmcc.aoe.AoeService;

public final class ServiceStartTask extends AsyncTask {
	private AoeService service;

	@Override
	protected final Object doInBackground(final Object... params) {
		return startServices();
	}

	public ServiceStartTask(final AoeService service) {
		super();
		this.service = service;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	private String startServices() {
		WatchDog.setListener(this.service);
		AoeService.updateVersionInfo(AoeService.getAppContext(this.service));
		this.service.startRegistration();
		AoeService.registerReceivers(this.service);
		// Each checker is stored on the service before it starts, so the service can reach it
		// afterwards.
		AoeService.setSendQueueChecker(this.service, new SendQueueChecker(this.service));
		AoeService.getSendQueueChecker(this.service).start();
		AoeService.setSentQueueChecker(this.service, new SentQueueChecker(this.service));
		AoeService.getSentQueueChecker(this.service).start();
		AoeService.onIdle(this.service);
		return null;
	}
}
