package de.dfki.docco.server;

/**
 * Entry point of Docco
 *
 */
public class DoccoServerMain {
	public static void main(String[] args) {
		// Create a new DoccoApp
		final DoccoServerApp doccoApp = new DoccoServerApp();

		// Shutdown hook
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				// Registered before start(), so a JVM exit after startup still stops the server.
				doccoApp.shutdown();
			}
		});

		// Start
		doccoApp.start();
	}
}
