/*
 * Part of the TCP stand-ins (CertRelay, SessionKeyServer): a loopback server that takes one connection at a time, its
 * data file (port, and status.<what> / text.<what> of the answers that carry no data), and the settings
 * <setting>.host / <setting>.port that point the code's address at it while it runs.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public abstract class TcpStandIn {

	protected final Properties data;
	private final String tag, what, setting;
	private ServerSocket server;

	/** tag: the prefix of its log lines; what: its name in them; setting: the prefix of the address settings. */
	protected TcpStandIn(String dataFile, String tag, String what, String setting) throws IOException {
		data = StandIn.load(dataFile);
		this.tag = tag;
		this.what = what;
		this.setting = setting;
	}

	/** Answers the messages of one connection. */
	protected abstract void serve(DataInputStream in, DataOutputStream out) throws Exception;

	/** Starts listening on the port (0 = any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						s.setSoTimeout(30000);
						serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
					} catch (Exception e) {
						if (!server.isClosed()) {
							System.out.println(tag + ": " + e);
						}
					}
				}
			}
		}, what);
		t.setDaemon(true);
		t.start();
		System.out.println(tag + ": " + what + " listening on port " + server.getLocalPort());
		return server.getLocalPort();
	}

	/** main: listens on the port given, else on that of the data file, until the process ends. */
	protected void run(String[] args) throws Exception {
		start(Integer.parseInt(args.length > 0 ? args[0] : data.getProperty("port")));
		Thread.currentThread().join();
	}

	/** Points the code's address (the settings <setting>.host and .port) at this stand-in. */
	protected void use() {
		System.setProperty(setting + ".host", "127.0.0.1");
		System.setProperty(setting + ".port", Integer.toString(server.getLocalPort()));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		System.clearProperty(setting + ".host");
		System.clearProperty(setting + ".port");
		server.close();
	}

	/** An answer that carries no data: status.<what> (default 9) and text.<what> of the data file. */
	protected byte[] textReply(String what) throws IOException {
		return StandIn.reply(data.getProperty("status." + what, "9"),
				data.getProperty("text." + what, what).getBytes(StandardCharsets.UTF_8));
	}
}
