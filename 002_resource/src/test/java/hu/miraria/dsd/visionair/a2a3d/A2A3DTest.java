/*
 * Starts the agent through A2A3D.main on a free port in its own thread, since main blocks in join.
 * The test then talks to it over plain HTTP. It checks that the agent stops listening and the
 * thread ends after the stop call.
 */
package hu.miraria.dsd.visionair.a2a3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The event sources, a remote event and the stop, on an agent started by its main on a free
 * port, with sources lamp and door.
 */
public class A2A3DTest {

	private int port;

	private String call(String method, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		connection.setRequestMethod(method);
		if ("POST".equals(method)) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}
		// A 204 has no body; the agent gives one for an unknown event source, and it is returned
		// here as empty text.
		if (connection.getResponseCode() == 204) {
			return "";
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private boolean listening() {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void waitFor(boolean listening) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart (about 10 seconds), then asserts the wanted state.
		for (int i = 0; i < 100 && listening() != listening; i++) {
			Thread.sleep(100);
		}
		assertEquals(listening, listening());
	}

	@Test
	public void servesEventSourcesTakesRemoteEventsAndStops() throws Exception {
		// Binds port 0 to obtain a free port, then closes it so the agent can bind that same
		// number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Thread agent = new Thread(() -> {
			try {
				A2A3D.main(new String[] {String.valueOf(port), "lamp", "door"});
			} catch (Exception e) {
				fail(e.toString());
			}
		});
		agent.start();
		waitFor(true);

		String all = call("GET", "/eventSources/");
		// Uses contains rather than equals, so extra fields after id in each entry do not break
		// the check.
		assertTrue(all, all.contains("\"lamp\":{\"id\":\"lamp\"") && all.contains("\"door\":{\"id\":\"door\""));
		assertEquals("{\"id\":\"door\",\"lastMessage\":null}", call("GET", "/eventSources/door"));
		assertEquals("", call("GET", "/eventSources/window"));

		// One remote event reaches every subscribed source, so both lamp and door keep hello.
		assertEquals("{\"content\":\"OK\"}", call("POST", "/remoteEvent?msg=hello&event=e1"));
		assertEquals("{\"id\":\"lamp\",\"lastMessage\":\"hello\"}", call("GET", "/eventSources/lamp"));
		assertEquals("{\"id\":\"door\",\"lastMessage\":\"hello\"}", call("GET", "/eventSources/door"));

		assertEquals("{\"content\":\"The A2A3D agent is going to stop\"}", call("POST", "/service/stop"));
		waitFor(false);
		agent.join(5000);
		assertTrue(!agent.isAlive());
	}
}
