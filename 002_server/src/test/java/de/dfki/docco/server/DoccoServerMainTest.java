/*
 * Checks the launcher end to end by running DoccoServerMain as a separate process in a fresh
 * temporary working folder, with stdout and stderr merged into a file named log. One test starts
 * it three times in order: with no config.yml, with a config that has no port, and with a free
 * port. The last run is then stopped with SIGTERM.
 */
package de.dfki.docco.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts DoccoServerMain in its own JVM in an empty working folder
 */
class DoccoServerMainTest {

	@TempDir
	Path dir;

	private Process start() throws Exception {
		// The child uses the same Java binary and classpath as the test JVM, so it finds the
		// compiled server classes.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), DoccoServerMain.class.getName())
				.directory(dir.toFile())
				.redirectErrorStream(true)
				.redirectOutput(dir.resolve("log").toFile())
				.start();
	}

	/**
	 * Each start truncates the log file, so this reads only the latest run's output.
	 */
	private String log() throws Exception {
		return Files.readString(dir.resolve("log"));
	}

	@Test
	void startsOnlyWithPortAndStopsOnSigterm() throws Exception {
		// First start: the defaults are written and the process exits with 1
		assertEquals(1, start().waitFor());
		assertTrue(log().contains("Please edit config.yml!"));
		assertTrue(Files.readString(dir.resolve("config.yml")).contains("port:"));

		// No port
		Files.writeString(dir.resolve("config.yml"), "secret: s\n");
		assertEquals(1, start().waitFor());
		assertTrue(log().contains("server not valid"));

		// Opening a ServerSocket on port 0 lets the OS pick a free port, and closing it hands that
		// port to the server.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.writeString(dir.resolve("config.yml"), "port: " + port + "\nsecret: s\n");
		Process server = start();
		// Polls every 100 ms for up to 100 tries, about ten seconds, until the startup line
		// appears.
		for (int i = 0; i < 100 && !log().contains("Docco started and waiting for requests."); i++) {
			Thread.sleep(100);
		}
		assertTrue(log().contains("Docco started and waiting for requests."));
		new Socket("localhost", port).close();
		assertTrue(Files.exists(dir.resolve("docco/work/bin/ppt.vbs")));
		assertTrue(Files.isDirectory(dir.resolve("docco/work/data")));

		// SIGTERM runs the shutdown hook
		server.destroy();
		// On Unix-like systems destroy sends SIGTERM, and the ten-second wait checks that the
		// process really exits.
		assertTrue(server.waitFor(10, TimeUnit.SECONDS));
		assertTrue(log().contains("Docco is shutting down."));
	}
}
