package de.dfki.docco.server.io;

import de.dfki.docco.server.DoccoServerApp;
import de.dfki.docco.server.config.DoccoConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for I/O operations
 *
 *
 */
public class DoccoIO {

	private static final Logger logger = LoggerFactory.getLogger(DoccoServerApp.class);	

	/**
	 * Retrieves the the work path
	 * 
	 * @return Work path as Path
	 */
	public static Path getWorkPath() {
		// Relative to the working directory, so every path here depends on where the server is
		// launched.
		return Paths.get(".", "docco", "work");
	}

	/**
	 * Retrieves the the data path
	 * 
	 * @return Data path as Path
	 */
	public static Path getDataPath() {
		return getWorkPath().resolve("data");
	}

	/**
	 * Retrieves the bin path
	 * 
	 * @return Bin path as Path
	 */
	public static Path getBinPath() {
		return getWorkPath().resolve("bin");
	}
	
	/**
	 * Creates all necessary work and data directories, throws IOException if that
	 * is not successful
	 * 
	 * @throws IOException
	 */
	public static void createDirectories() throws IOException {
		// Work
		Path workPath = getWorkPath();

		// Files.createDirectories also builds missing parents, and the exists checks skip
		// directories already present.
		if (!Files.exists(workPath)) {
			Files.createDirectories(workPath);
		}

		// Data
		Path dataPath = getDataPath();

		if (!Files.exists(dataPath)) {
			Files.createDirectories(dataPath);
		}

		// Bin
		Path binPath = getBinPath();

		if (!Files.exists(binPath)) {
			Files.createDirectories(binPath);
		}
	}

	/**
	 * Extracts the bin directory from the JAR
	 */
	public static void extractBin() throws IOException {
		// Setup paths
		Path binPath = getBinPath();
		
		// Extract ppt.vbs
		File script = binPath.resolve("ppt.vbs").toFile();
		
		// A ppt.vbs already on disk is kept and wins over the copy bundled in the JAR. This must
		// run after createDirectories so that bin exists.
		if (!script.exists()) {
			try (InputStream inputStream = DoccoConfig.class.getClassLoader().getResourceAsStream("de/dfki/docco/server/ppt.vbs")) {
				Files.copy(inputStream, script.toPath());
				logger.info("Extracted ppt.vbs!");
			}
		}	
	}
}
