/*
 * Runs as an Android service that keeps a push gateway session alive and forwards app messages to
 * it. onCreate randomizes some schedule values, clears the stored "tasks" table, loads the config
 * store and starts a ServiceStartTask. Bound clients reach the service through a Messenger, and
 * start intents with a "flag" extra become registration or uninstall messages. Every outgoing
 * PushMessage goes through sendMessage, which checks the shared send queue, stored tokens, the
 * network and the gateway data before adding an OutgoingMessage to AoeCore.sendQueue. The DNS
 * client, passkey getter, long connection and up-message sender are each started by a synchronized
 * method that first stops the previous instance, and watchdog callbacks restart the sender,
 * trigger heartbeats, or rebuild all of them after a timeout.
 */
package com.cmcc.aoe;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.Time;

import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.receiver.WakeUpSysReceiver;
import com.cmcc.aoe.util.Log;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import unnamed.AoeMessageHandler;
import unnamed.AoeReceiver;
import unnamed.AoeCore;
import unnamed.AoeStatus;
import unnamed.AoeUtil;
import unnamed.AoiGwConnection;
import unnamed.AoiGwInfoGetter;
import unnamed.AppRecord;
import unnamed.ConfigStore;
import unnamed.ClientRegistry;
import unnamed.ConnectionListener;
import unnamed.DeviceInfo;
import unnamed.GwInfo;
import unnamed.MessageBuilder;
import unnamed.MessageStore;
import unnamed.OutgoingMessage;
import unnamed.PasskeyGetter;
import unnamed.PendingNotification;
import unnamed.PushMessage;
import unnamed.SendQueueChecker;
import unnamed.SentQueueChecker;
import unnamed.ServerEnvironment;
import unnamed.ServiceStartTask;
import unnamed.SmsRegRetryThread;
import unnamed.SocketState;
import unnamed.StatusMachine;
import unnamed.UpMsgSender;
import unnamed.VersionInfo;
import unnamed.WatchDogListener;

/**
 * Implements WatchDogListener so a watchdog can drive send ticks, heartbeats and full restarts
 * through onSendTick, onHeartbeat and onTimeout.
 */
public class AoeService extends Service implements WatchDogListener {
    public static int pushDisabledMinute;
    public static int pushDisabledMonth;
    public static boolean gwSleeping;
    /**
     * When offlineMode or pushDisabled is true, sendMessage skips reportPostFailure and queues the
     * message anyway.
     */
    public static boolean offlineMode;
    public static boolean pushDisabled;

    /**
     * nightHour, noonHour and randomMinute are reassigned on every onCreate: nightHour is 22 or
     * 23, noonHour is 11 or 12, randomMinute is 0 to 59. Being static, they are shared by
     * everything in the process.
     */
    public static int nightHour;
    public static int noonHour;
    public static int randomMinute;

    public static int pushDisabledHour;
    public static String gwSleepStart;

    public static int pushDisabledDay;

    /**
     * Uses the same layout formatTime builds by hand: four-digit year, then two-digit month, day
     * and hour.
     */
    private SimpleDateFormat dateFormat= new SimpleDateFormat("yyyyMMddHH"); 

    public Time time = new Time();

    public static final HashMap<String, Messenger> pendingRequests = new HashMap<String, Messenger>();

    /**
     * Registered with the actions in registerReceivers and unregistered in onDestroy; it is built
     * with a reference to this service.
     */
    private BroadcastReceiver stateReceiver= new AoeReceiver(this); 
    //messages------------------------------------------------------
    private Messenger messenger = new Messenger(new AoeMessageHandler(this));

    //managers and workers------------------------------------------------------
    private StatusMachine registration;
    private SendQueueChecker sendQueueChecker;
    private AoiGwInfoGetter dnsClient;
    private PasskeyGetter passKeyClient;
    private AoiGwConnection longConnection;
    private UpMsgSender upMsgSender;

    //state data---------------------------------------------------------

    private Context appContext;

    private SentQueueChecker sentQueueChecker;
    /**
     * Set to true by registerReceivers before any receiver is registered; the static setter lets
     * other code change it.
     */
    private boolean receiverRegistered;

    private static MessageBuilder messageBuilder = new MessageBuilder();

    /**
     * Incremented for each message that sendMessage queues. Its text form becomes both the
     * message's mseq and the OutgoingMessage id, so the first queued message gets "1". onDestroy
     * kills the process, which resets it.
     */
    private static int messageSeq = 0;

    public AoeService() {
        super();
    }
    
    /**
     * Static accessors like this one take the service as an argument so other classes can reach
     * private state. This one returns null before startRegistration, and again after
     * stopRegistration or onTimeout.
     */
    public static StatusMachine getRegistration(AoeService service) {
		return service.registration;
	}

	public static AoiGwConnection getLongConnection(AoeService service) {
		return service.longConnection;
	}

	public static Context getAppContext(AoeService service) {
		return service.appContext;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        Random rand = new Random();
        // nextInt(2) yields 0 or 1, so each value falls in a two-hour window.
        nightHour = 22 + rand.nextInt(2);
        noonHour = 11 + rand.nextInt(2);
        randomMinute = rand.nextInt(60);

        appContext = this;
        // MessageStore.init must run first because the next line uses its dbHelper. Deleting every
        // row of "tasks" means no task from an earlier process survives a restart.
        MessageStore.init(appContext);
        MessageStore.dbHelper.getWritableDatabase().delete("tasks", null, null);
        ConfigStore.getInstance(appContext).load();

        // Startup work runs in ServiceStartTask, after the config store has been loaded on the
        // line above.
        new ServiceStartTask(this).execute();

        Log.showTestInfo("AoeService", "AoeService on create");
    }

    public static SimpleDateFormat getDateFormat(AoeService service) {
		return service.dateFormat;
	}

	public static void setReceiverRegistered(AoeService service,
			boolean receiverRegistered) {
		service.receiverRegistered = receiverRegistered;
	}

	public static boolean isReceiverRegistered(AoeService service) {
		return service.receiverRegistered;
	}

    /**
     * Registers the broadcast receivers used by the service.
     */
    public static void registerReceivers(AoeService service) {
    	service.receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.leadtone.aoe.sms.reconnection");
        intentFilter.addAction("com.leadtone.aoe.nocard.sleep.closed");
        intentFilter.addAction("com.leadtone.aoe.prod.wakeupsys.timeout");
        intentFilter.addAction("com.leadtone.aoe.prod.wakeupsys.allregtimeout");
        intentFilter.addAction("com.leadtone.aoe.dns.sleep");
        intentFilter.addAction("com.leadtone.aoe.pass.sleep");
        intentFilter.addAction("com.leadtone.aoe.sendMessage");
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Maximum priority puts this receiver first among ordered-broadcast receivers for these
        // actions.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // only this app (its alarms and receivers) and the system may send these
        String permission = service.getPackageName() + ".permission.AOE";
        service.registerReceiver(service.stateReceiver, intentFilter, permission, null);

        IntentFilter intentFor = new IntentFilter();
        intentFor.addAction("com.leadtone.aoe.prod.wakeupsys");
        intentFor.addAction("com.leadtone.aoe.nocard.sleep");
        // Wake-up and no-card sleep actions go to a separate WakeUpSysReceiver, guarded by the
        // same permission as the state receiver.
        service.registerReceiver(new WakeUpSysReceiver(), intentFor, permission, null);

        IntentFilter	filter = new	IntentFilter();
        filter.addAction("com.cmcc.aoe.business.report");
        // Each call registers a new BusinessReceiver instance, and this class keeps no reference
        // to it.
        service.registerReceiver(new BusinessReceiver(), filter);
    }

    /**
     * Formats the time as year, month, day and hour, each part after the year zero-padded to two digits.
     */
    public static String formatTime(Time time) {
        // Time.month is zero-based, so month 0 becomes "01". Day 5 becomes "05", hour 9 becomes
        // "09" and hour 14 stays "14". The year is not padded.
        String month = time.month + 1 < 10 ? "0" + (time.month + 1) : "" + (time.month + 1);
        String day = time.monthDay < 10 ? "0" + time.monthDay : "" + time.monthDay;
        String hour = time.hour < 10 ? "0" + time.hour : "" + time.hour;
        return new StringBuilder(String.valueOf(time.year)).append(month).append(day).append(hour).toString();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Only start intents that carry a "flag" extra produce a message. "packageAdd" maps to
        // "reg", and any other non-null flag, including an empty one, maps to "uninstallApp".
        if (intent != null) {
            String flag = intent.getStringExtra("flag");
            if (flag != null) {
                if ("packageAdd".equals(flag)) {
                    flag = "reg";
                } else {
                    flag = "uninstallApp";
                }
                String appId = intent.getStringExtra("appId");
                String pkg = intent.getStringExtra("packageName");
                // Missing appId or packageName extras stay null in the PushMessage. The expiry
                // string comes from AoeUtil.nowPlusTenSeconds.
                String expire = AoeUtil.nowPlusTenSeconds();
                PushMessage p = new PushMessage();
                p.appId = appId;
                p.type = flag;
                p.packageName = pkg;
                p.expireTime = expire;
                sendMessage(p);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All bindings share the single messenger created with the service.
        return messenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: unregister the state receiver, stop the heartbeat and cancel the
        // connection alarms, cancel the registration alarms, stop all workers, then kill the
        // process. If any step throws, the exception is swallowed and killProcess is not reached.
        try {
            if (stateReceiver != null) {
                unregisterReceiver(stateReceiver);
            }
            if (longConnection != null) {
                longConnection.stopHeartBeat();
                longConnection.cancelUnHeartRegister();
                longConnection.cancelUnRegRegister();
            }
            if (registration != null) {
                registration.cancelNoCardAlarm();
                registration.cancelDnsAlarm();
                registration.cancelPasskeyAlarm();
            }
            stopAll();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }

    /**
     * Builds a VersionInfo from the manifest app id, the package name and the service version, and
     * passes it to AoiPushSetting.updateHighestVersionInfo.
     */
    public static void updateVersionInfo(Context context) {
        VersionInfo verInfo = new VersionInfo();
        verInfo.appId = AoeUtil.readAppIdFromMeta(context);
        verInfo.packageName = context.getPackageName();
        verInfo.version = AoeUtil.getServiceVersion(context);
        AoiPushSetting.updateHighestVersionInfo(verInfo, context);
    }

    /**
     * Stops only the four network workers. The status machine and the queue checkers are handled
     * by stopAll.
     */
    private synchronized void resetState() {
        stopDnsClient();
        stopPassKeyClient();
        stopLongConnection();
        stopUpMsgSender();
    }

    /**
     * Not synchronized on the service. The shared ClientRegistry is locked, with its eventQueue
     * locked inside it, so alarms, socket, status and pending events are cleared as one step
     * before the old machine is detached.
     */
    public final void startRegistration() {
        // reset the shared state before a new status machine is attached
        ClientRegistry registry = AoeCore.clientRegistry;
        synchronized (registry) {
            registry.cancelAlarms();
            registry.resetSocket();
            registry.setStatus(AoeStatus.AOE_SERVICE_NOT_RUNNED);
            synchronized (registry.eventQueue) {
                registry.eventQueue.clear();
            }
        }

        stopRegistration();
        registration = new StatusMachine(appContext, this);
        ClientRegistry listenerRegistry = AoeCore.clientRegistry;
        StatusMachine machine = registration;
        synchronized (listenerRegistry.listeners) {
            listenerRegistry.listeners.add(machine);
        }
        // The status becomes AOE_SERVICE_RUNNED only after the new machine is in the listener
        // list.
        AoeCore.clientRegistry.setStatus(AoeStatus.AOE_SERVICE_RUNNED);
    }

    /**
     * Removes only this service's machine from the shared listeners. Other listeners stay.
     */
    private synchronized void stopRegistration() {
        if (registration != null) {
        	ClientRegistry registry = AoeCore.clientRegistry;
        	StatusMachine machine = registration;
        	synchronized (registry.listeners) {
        		registry.listeners.remove(machine);
        	}
        	registration = null;
        }
    }

    /**
     * Uses the stored DNS address, or a per-environment default when none is stored. A stored port
     * string is parsed with Integer.valueOf, which throws NumberFormatException if it is not
     * numeric.
     */
    public final synchronized void startDnsClient() {
        stopDnsClient();

        String dnsIp = AoiPushSetting.readDnsIp(appContext);
        if(dnsIp == null){
        	switch (ServerEnvironment.current) {
    		case DEVELOPMENT:
    			dnsIp = "203.0.113.10";
    			break;
    		case INTEGRATE:
    			dnsIp = "test.push.example";
    			break;
    		case PRODUCTION:
    			dnsIp = "gateway.push.example";
    			break;
    		case RELEASE:
    			dnsIp = "dns.push.example";
    			break;
			case ISVTEST:
				dnsIp = "192.168.6.187";
				break;
    		default:
    			dnsIp = "203.0.113.10";
    			break;
    		}
        }

        String dnsPort = AoiPushSetting.readDnsPort(appContext);
        int port;
        if(dnsPort == null){
        	switch (ServerEnvironment.current) {
    		case DEVELOPMENT:
    			port = DeviceInfo.AOE_DNS_PORT_DEVELOPMENT;
    			break;
    		case INTEGRATE:
    			port = DeviceInfo.AOE_DNS_PORT_INTEGRATE;
    			break;
    		case PRODUCTION:
    			port = DeviceInfo.AOE_DNS_PORT_PRODUCTION;
    			break;
    		case RELEASE:
    			port = DeviceInfo.AOE_DNS_PORT_RELEASE;
    			break;
			case ISVTEST:
				port = DeviceInfo.AOE_DNS_PORT_ISVTEST;
				break;
    		default:
    			port = DeviceInfo.AOE_DNS_PORT_DEVELOPMENT;
    			break;
    		}
        }else{
        	port = Integer.valueOf(dnsPort);
        }

        Log.showTestInfo("AoeService", "DNS IP is:" + dnsIp);
        // This logs the stored port string, so it shows null whenever a default port was chosen.
        Log.showTestInfo("AoeService", "DNS Port is:" + dnsPort);
        dnsClient = new AoiGwInfoGetter(new ConnectionListener(), appContext);
        dnsClient.register(dnsIp, port);
    }

    /**
     * Does nothing until startDnsClient has run. Otherwise each call starts a new
     * SmsRegRetryThread over the current DNS client.
     */
    public final synchronized void startDnsThread() {
        if (dnsClient != null) {
            new SmsRegRetryThread(dnsClient).start();
        }
    }

    /**
     * Stops the client but keeps the reference. Only onTimeout clears the field.
     */
    public final synchronized void stopDnsClient() {
        if (dnsClient != null) {
            dnsClient.stop();
        }
    }

    /**
     * Requires stored gateway info with a numeric sslPort. A null or non-numeric value makes
     * Integer.valueOf throw before any client is created.
     */
    public final synchronized void startPassKeyClient() {
        stopPassKeyClient();
        GwInfo info = AoiPushSetting.readAoiGwInfo(appContext);
        String ip = info.address;
        int port = Integer.valueOf(info.sslPort);

        Log.showTestInfo("AoeService", "SSLPort ip is:" + ip);
        Log.showTestInfo("AoeService", "SSLPort port is:" + port);
        passKeyClient = new PasskeyGetter(new ConnectionListener(), appContext);
        passKeyClient.register(ip, port);
    }

    public final synchronized void stopPassKeyClient() {
        if (passKeyClient != null) {
            passKeyClient.stop();
            passKeyClient = null;

            Log.showTestInfo("AoeService", "close pass key getter");
        }
    }

    public final synchronized void startLongConnection() {
        stopLongConnection();

        GwInfo info = AoiPushSetting.readAoiGwInfo(appContext);
        String ip = info.address;
        int port = Integer.valueOf(info.port);

        // The name lookup only feeds the log. If it fails, the exception is printed and the
        // connection is still attempted with the raw address string.
        try {
            InetAddress address = null;
            address = InetAddress.getByName(ip);
            Log.w("AoeService", "start Thread LongIPPush the InetAddress ip is:" + address);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.w("AoeService", "start Thread LongIPPush the ip is:" + ip);
        Log.w("AoeService", "start Thread LongIPPush the port is:" + port);
        longConnection = new AoiGwConnection(new ConnectionListener(), appContext);
        longConnection.connect(ip, port);
    }

    public final synchronized void stopLongConnection() {
        if (longConnection != null) {
            longConnection.stop();
        }
    }

    /**
     * A new sender is built on each call over whatever longConnection holds now. This is null
     * before startLongConnection has run and after onTimeout, so the connection should be started
     * first.
     */
    public final synchronized void startUpMsgSender() {
        stopUpMsgSender();
        upMsgSender = new UpMsgSender(longConnection);
        upMsgSender.start();
    }

    /**
     * Only clears the running flag. The old instance stays in the field until startUpMsgSender or
     * onTimeout replaces it.
     */
    private synchronized void stopUpMsgSender() {
        if (upMsgSender != null) {
            upMsgSender.running = false;
        }
    }

    /**
     * Detaches the status machine, stops the network workers, then clears the running flag on both
     * queue checkers.
     */
    private synchronized void stopAll() {
        stopRegistration();
        resetState();
        if (sendQueueChecker != null) {
            sendQueueChecker.running = false;
        }
        if (sentQueueChecker != null) {
        	sentQueueChecker.running = false;
        }
    }

    /**
     * Static entry point to the private sendMessage. The call is synchronized on the given
     * service.
     */
    public static void dispatchMessage(AoeService service, PushMessage d) {
        service.sendMessage(d);
    }
    
    /**
     * Order of checks: a full send queue rejects everything with MSG_UP_FULL. A "reg" for an app
     * already in the send or sent queue is dropped silently. A "reg" for an app with a stored
     * token is answered locally and never queued. Without a network the message is rejected with
     * NO_NETWORK. Otherwise it is queued unless reportPostFailure rejects it.
     */
    private synchronized void sendMessage(PushMessage d) {
    	if(AoeCore.sendQueue.isFull()){
    		try {
    			AoeUtil.sendPostResult(appContext, d.appId, 
    					"MSG_UP_FULL", d.content, null);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    		return;
    	}else if ("reg".equals(d.type)) {
    		if (	AoeCore.sendQueue.containsApp(d.appId) 
    				|| AoeCore.sentQueue.containsApp(d.appId) )
    		{
    			return;
    		}
    		
    		AppRecord app = AoeUtil.getInstance(appContext).queryAppByAppId(d.appId);       	
    		// A token counts only if it is non-null and non-empty. A "reg" without one falls
    		// through to the network check and is queued like any other message.
    		if ( app != null && app.token != null && ! app.token.equals("") ) {
    			// the app already holds a token: hand it over and deliver the queued responses
    			try {
    				AoeUtil.sendTokenMessage(appContext, app.appId, "reg", app.token);
    				ConfigStore.getInstance(appContext).markRegistered(app.appId);
    			} catch (RemoteException e1) {
    				// If handing over the token fails, wakeupApp receives the token bytes instead,
    				// and markRegistered is skipped.
    				AoeUtil.wakeupApp(appContext,app.appId, "reg", app.token.getBytes(), null, null, null, null);
    				e1.printStackTrace();
    			}
    			// Only pending tasks with command "notiResp" are delivered. All others are left in
    			// the store.
    			List<PendingNotification> tailTasks = ConfigStore.getInstance(appContext).getPendingNotifications(d.appId);
    			if (tailTasks.size() > 0) {
    				for (PendingNotification task : tailTasks) {
    					if ("notiResp".equals(task.command)) {
    						try {
    							AoeUtil.dispatchPush(appContext, app.appId, Integer.parseInt(task.pushType), task.pushProperty, "notiResp", task.payload, task.messageId, task.taskId);
    							// A task is removed only after dispatchPush succeeds. On failure
    							// it stays stored and wakeupApp is tried with the same data.
    							ConfigStore.getInstance(appContext).removeNotification(task.id);
    						} catch (RemoteException e) {
    							AoeUtil.wakeupApp(appContext, app.appId, "notiResp", task.payload, task.pushProperty, task.pushType, task.messageId, task.taskId);
    							e.printStackTrace();
    						}
    					}  
    				}
    			}
    			return;
    		} 
    	} 
    	if (!AoeUtil.isNetworkConnected(appContext)) {
    		try {
    			AoeUtil.sendPostResult(appContext, d.appId, 
    					"NO_NETWORK", d.content, null);
    			return;
    		} catch (RemoteException e) {
    			e.printStackTrace();
    			return;
    		}
    	}
    	// while either flag is set the gateway check is skipped and the message is queued
    	boolean reportSend = pushDisabled || offlineMode ? false : reportPostFailure(d);
    	if (!reportSend) {
    		// A "post" sent while the socket is disconnected sets connectionFlag and asks the
    		// status machine to check registration. This relies on startRegistration having set
    		// registration.
    		if (AoeCore.clientRegistry.getCurrentState().getSocketState() == SocketState.AOE_SOCK_DISCONNECTED && "post".equals(d.type)) {
                AoeCore.clientRegistry.connectionFlag = true;
                registration.checkRegistration();
            }
    		// With messageSeq at 4, this message gets mseq "5", and its OutgoingMessage gets id
    		// "5" and the same expiry.
    		messageSeq++;
    		d.mseq = String.valueOf(messageSeq);
    		OutgoingMessage om = new OutgoingMessage();
    		om.id = d.mseq;
    		om.expireTime = d.expireTime;
    		om.pushMessage = d;
    		om.message = messageBuilder.createMessage(d, appContext);
    		AoeCore.sendQueue.add(om);
    	}
    	
    }

    /**
     * Returns true only for "post" messages when the stored gateway address, port or passkey is
     * missing. In that case the app is told POSTFAILD. Example: a "post" with no stored passkey
     * returns true and is never queued, while a "reg" under the same conditions returns false.
     */
    private boolean reportPostFailure(PushMessage d) {
        boolean result = false;
        GwInfo info = AoiPushSetting.readAoiGwInfo(appContext);
        String ip = info.address;
        String port = info.port;
        if (((ip == null || port == null) || AoiPushSetting.readAoiGwPasskey(appContext) == null) && "post".equals(d.type)) {
            result = true;
            try {
                AoeUtil.sendPostResult(appContext, d.appId, "POSTFAILD", d.content, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //service/watchdog events;

    public static void onIdle(AoeService service) {            
    }

    @Override
    public final void onSendTick() {
        // Each tick replaces the up-message sender, so it always runs over the current long
        // connection.
        startUpMsgSender();
    }

    @Override
    public final void onHeartbeat() {
        if (longConnection != null) {
            longConnection.startHeartBeat();
        }
    }
    
    @Override
    public final void onTimeout() {
    	// Clears every registry listener, not only this service's machine, then drops each worker
    	// without going through the synchronized stop methods.
    	ClientRegistry registry = AoeCore.clientRegistry;
    	synchronized (registry.listeners) {
    		registry.listeners.clear();
    	}
        if (registration != null) {
            registration = null;
        }
        if (dnsClient != null) {
            dnsClient.stop();
            dnsClient = null;
        }
        if (passKeyClient != null) {
            passKeyClient.stop();
            passKeyClient = null;
        }
        if (longConnection != null) {
            longConnection.stop();
            longConnection = null;
        }
        if (upMsgSender != null) {
            upMsgSender.running = false;
            upMsgSender = null;
        }

        // startRegistration resets the registry and attaches a fresh status machine. The network
        // status is then set so the new machine starts from the current connectivity.
        startRegistration();
        
        if (AoeUtil.isNetworkConnected(appContext)) {
        	AoeCore.clientRegistry.setStatus(AoeStatus.NETWORK_AVAILABLE);
        } else {
        	AoeCore.clientRegistry.setStatus(AoeStatus.NETWORK_NOT_AVAILABLE);
        }
        
    }

    
    /**
     * The queue checkers are set from outside through these static accessors. stopAll uses the
     * stored instances to clear their running flags.
     */
    public static void setSendQueueChecker(AoeService service, SendQueueChecker sendQueueChecker) {
		service.sendQueueChecker = sendQueueChecker;
	}

	public static SendQueueChecker getSendQueueChecker(AoeService service) {
		return service.sendQueueChecker;
	}

	public static void setSentQueueChecker(AoeService service, SentQueueChecker sentQueueChecker) {
		service.sentQueueChecker = sentQueueChecker;
	}

	public static SentQueueChecker getSentQueueChecker(AoeService service) {
		return service.sentQueueChecker;
	}
}
