package com.brinezo.iwb.slzplatform;

import com.brinezo.iwb.utils.PropertyFiles;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;

/**
 * Runs the SLZ stand-in of stubs/ on the port that messages_en.properties names, serving the given
 * folder, for the tests that go through the program's SLZ calls.
 */
public final class SlzStandInProcess {

	private SlzStandInProcess() {
	}

	public static Process start(File folder) throws Exception {
		int port = new URL(PropertyFiles.getProperty("slz.host.url")).getPort();
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"../stubs/slz/SlzStandIn.java", String.valueOf(port), folder.getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(new File("target/slz-stand-in.log")).start();
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return process;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new IllegalStateException("the SLZ stand-in did not start");
	}
}
