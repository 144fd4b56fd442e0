// Stand-in for the AOI push servers (DNS, passkey and gateway), which can't be had: answers the client's protocol on loopback ports.
package pushserver;

import com.leadtone.gegw.aoi.parser.ByteBufferedMessageParser;
import com.leadtone.gegw.aoi.parser.CodingBufferedMessageParser;
import com.leadtone.gegw.aoi.parser.DecodingBufferedMessageParser;
import com.leadtone.gegw.aoi.protocol.AbstractAoiMessage;
import com.leadtone.gegw.aoi.protocol.AoiMethod;
import com.leadtone.gegw.aoi.protocol.BYE;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.NOTI;
import com.leadtone.gegw.aoi.protocol.NotiPostBase;
import com.leadtone.gegw.aoi.protocol.RSP;
import com.leadtone.gegw.aoi.protocol.StatusCode;
import com.leadtone.gegw.aoi.protocol.factory.BaseFactory;
import com.leadtone.gegw.aoi.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import unnamed.AoeUtil;

/**
 * DNS port (plain): REG gives the gateway's address, port and TLS port. Passkey port (TLS with the
 * app's key stores): PASS gives a passkey made for the LID. Gateway port (frames encrypted with that
 * passkey): REG gives tokens for the accepted apps and the heartbeat interval; ACT, POST, LOG and PSTA
 * are answered; sendNoti/sendBye push to the last client that registered.
 */
public class PushServer {
	private static final int DNS = 0, PASSKEY = 1, GATEWAY = 2;

	/** Heartbeat interval (seconds) in the answer to a gateway REG. */
	public int heartbeat = 300;
	/** Passkeys by LID and tokens by app id, as handed out. */
	public final Map<String, String> passkeys = new ConcurrentHashMap<String, String>();
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/**
	 * What came in, in order: names ("DNS REG", "PASS", "REG", "ACT", "POST", "NOTIRSP", ...) and the
	 * messages; read them synchronized on received.
	 */
	public final List<String> received = new ArrayList<String>();
	public final List<IAoiMessage> messages = new ArrayList<IAoiMessage>();

	private final ServerSocket[] servers = new ServerSocket[3];
	private final List<Socket> sockets = new ArrayList<Socket>();
	private Socket client;
	private String clientLid;

	/** Starts the three servers; the key stores are read from src/main/assets. */
	public PushServer() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		servers[DNS] = new ServerSocket(0, 50, loopback);
		SSLServerSocket tls = (SSLServerSocket) sslContext("src/main/assets/").getServerSocketFactory().createServerSocket(0, 50, loopback);
		tls.setNeedClientAuth(true);
		servers[PASSKEY] = tls;
		servers[GATEWAY] = new ServerSocket(0, 50, loopback);
		for (int kind = DNS; kind <= GATEWAY; kind++) {
			listen(kind);
		}
	}

	public int getDnsPort() {
		return servers[DNS].getLocalPort();
	}

	public int getPasskeyPort() {
		return servers[PASSKEY].getLocalPort();
	}

	public int getGatewayPort() {
		return servers[GATEWAY].getLocalPort();
	}

	/** Pushes a gzip-encoded NOTI to the client. */
	public void sendNoti(String dstAppid, int pushType, String pushProperty, String msgId, byte[] content) throws IOException {
		NOTI noti = new NOTI();
		noti.setMSEQ(BaseFactory.getM_SEQ());
		noti.setDstAppid(dstAppid);
		noti.setPushType(pushType);
		noti.setPushProperty(pushProperty);
		noti.setMsgId(msgId);
		noti.setContentEncoding(NotiPostBase.ContentEncoding.gzip);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(out);
		zip.write(content);
		zip.close();
		noti.setContent(out.toByteArray());
		sendToClient(noti);
	}

	public void sendBye() throws IOException {
		BYE bye = new BYE();
		bye.setMSEQ(BaseFactory.getM_SEQ());
		sendToClient(bye);
	}

	/** Waits until a message of that name (see received) has come in. */
	public boolean await(String name, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (received) {
			while (!received.contains(name)) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				received.wait(left);
			}
			return true;
		}
	}

	public void stop() {
		synchronized (sockets) {
			for (ServerSocket server : servers) {
				close(server);
			}
			for (Socket socket : sockets) {
				close(socket);
			}
		}
	}

	private void sendToClient(IAoiMessage message) throws IOException {
		Socket socket;
		String lid;
		synchronized (this) {
			socket = client;
			lid = clientLid;
		}
		if (socket == null) {
			throw new IOException("no client registered at the gateway");
		}
		send(socket, GATEWAY, lid, message);
	}

	private void listen(final int kind) {
		Thread thread = new Thread("PushServer-" + kind) {
			public void run() {
				try {
					while (true) {
						final Socket socket = servers[kind].accept();
						synchronized (sockets) {
							sockets.add(socket);
						}
						Thread reader = new Thread("PushServer-" + kind + "-client") {
							public void run() {
								serve(socket, kind);
							}
						};
						reader.setDaemon(true);
						reader.start();
					}
				} catch (IOException e) {
					// stopped
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket socket, int kind) {
		ByteBufferedMessageParser parser = new ByteBufferedMessageParser();
		DecodingBufferedMessageParser decoder = new DecodingBufferedMessageParser();
		try {
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				byte[] data = Arrays.copyOf(buffer, n);
				if (kind != GATEWAY) {
					parser.appendBytes(data);
					answerAll(socket, kind, null, parser);
					continue;
				}
				decoder.appendBytes(data);
				for (byte[] frame; (frame = decoder.getMessage()) != null;) {
					String lid = DecodingBufferedMessageParser.getLid(frame);
					String passkey = passkeys.get(lid);
					byte[] plain = passkey == null ? null : decoder.decoding(frame, ByteUtil.hexstrTobytes(passkey));
					if (plain == null) {
						// no passkey handed out for this LID, or the frame doesn't decrypt with it: a plain 406
						write(socket, CodingBufferedMessageParser.coding(new RSP(AoiMethod.REG, StatusCode._406).toBytes(), null, lid));
						continue;
					}
					synchronized (this) {
						client = socket;
						clientLid = lid;
					}
					parser.appendBytes(plain);
					answerAll(socket, kind, lid, parser);
				}
			}
		} catch (Exception e) {
			// connection closed or broken: drop it
		}
		close(socket);
	}

	private void answerAll(Socket socket, int kind, String lid, ByteBufferedMessageParser parser) throws Exception {
		for (IAoiMessage message; (message = parser.getMessage()) != null;) {
			RSP rsp = answer((AbstractAoiMessage) message, kind, lid);
			if (rsp != null) {
				send(socket, kind, lid, rsp);
			}
		}
	}

	private RSP answer(AbstractAoiMessage message, int kind, String lid) {
		String name = message instanceof RSP ? ((RSP) message).getFromMethod() + "RSP" : message.getType().toString();
		record(kind == DNS ? "DNS " + name : name, message);
		if (message instanceof RSP) {
			return null;
		}
		RSP rsp = message.toResponse();
		String id = message.getHeader("ID");
		String idLid = id != null && id.startsWith("LID=") && id.length() > 4 ? id.substring(4) : null;
		if (kind == DNS || kind == PASSKEY) {
			if (idLid == null || message.getType() != (kind == DNS ? AoiMethod.REG : AoiMethod.PASS)) {
				rsp.setStatusCode(StatusCode._407);
			} else if (kind == DNS) {
				rsp.setHeader("ADDRESS", "127.0.0.1");
				rsp.setHeader("PORT", getGatewayPort());
				rsp.setHeader("SSLPORT", getPasskeyPort());
			} else {
				String passkey = AoeUtil.hexDigest((idLid + System.nanoTime()).getBytes(), "MD5").substring(0, 16);
				passkeys.put(idLid, passkey);
				rsp.setHeader("PASSKEY", passkey);
			}
		} else if (message.getType() == AoiMethod.REG) {
			String accepted = message.getHeader("ACCEPTED");
			StringBuilder pairs = new StringBuilder();
			for (String appId : (accepted == null ? "" : accepted).split(",")) {
				appId = appId.trim();
				if (appId.startsWith("-")) {
					tokens.remove(appId.substring(1));
					continue;
				}
				appId = appId.startsWith("+") ? appId.substring(1) : appId;
				if (appId.length() > 0) {
					String token = tokens.get(appId);
					if (token == null) {
						token = AoeUtil.hexDigest((lid + appId + System.nanoTime()).getBytes(), "MD5");
						tokens.put(appId, token);
					}
					pairs.append(pairs.length() == 0 ? "" : ";").append("(" + appId + "," + token + ")");
				}
			}
			rsp.setHeader("TOKEN", pairs.length() == 0 ? null : pairs);
			rsp.setHeader("HB", heartbeat);
		}
		return rsp;
	}

	private void record(String name, IAoiMessage message) {
		synchronized (received) {
			received.add(name);
			messages.add(message);
			received.notifyAll();
		}
	}

	private void send(Socket socket, int kind, String lid, IAoiMessage message) throws IOException {
		byte[] bytes = message.toBytes();
		if (kind == GATEWAY) {
			bytes = CodingBufferedMessageParser.coding(bytes, ByteUtil.hexstrTobytes(passkeys.get(lid)), lid);
		}
		write(socket, bytes);
	}

	private synchronized void write(Socket socket, byte[] bytes) throws IOException {
		socket.getOutputStream().write(bytes);
	}

	private static SSLContext sslContext(String assets) throws Exception {
		char[] password = "KEYSTORE_PASSWORD".toCharArray();
		KeyStore key = KeyStore.getInstance("BKS");
		KeyStore trust = KeyStore.getInstance("BKS");
		InputStream in = new FileInputStream(assets + "users_key.keystore");
		key.load(in, password);
		in.close();
		in = new FileInputStream(assets + "users_trust.bks");
		trust.load(in, password);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(key, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trust);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	private static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
