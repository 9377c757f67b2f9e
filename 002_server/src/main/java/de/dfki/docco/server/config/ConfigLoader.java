package de.dfki.docco.server.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for loading and checking Docco's configuration
 *
 *
 */
public class ConfigLoader {

	private static final String RESOURCE_CONFIG = "de/dfki/docco/server/config_defaults.yml";

	private static final Logger logger = LoggerFactory.getLogger(ConfigLoader.class);

	public static DoccoConfig load() {
		DoccoConfig config = loadConfig();

		// Check config
		checkConfig(config);

		// Return
		return config;
	}

	/**
	 * Loads the Docco configuration or creates a default one
	 *
	 * @return
	 */
	private static DoccoConfig loadConfig() {
		// With no config.yml, the bundled defaults are copied into the working directory and the
		// process exits with 1 so the file can be edited first. A read or parse failure also exits
		// with 1.
		try {
			// Load file
			File file = new File("config.yml");

			// Create default config if not existant
			if (!file.exists()) {
				// Create file..
				try (InputStream inputStream = DoccoConfig.class.getClassLoader().getResourceAsStream(RESOURCE_CONFIG)) {
					Files.copy(inputStream, file.toPath());
					logger.info("Config does not exist. Please edit config.yml!");
				} catch (IOException e) {
					logger.error("Error unpacking default config.yml", e);
				}

				// ..and quit
				System.exit(1);
			}

			// Init the YAML mapper
			ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

			// Map values
			DoccoConfig config = mapper.readValue(file, DoccoConfig.class);

			// Log
			logger.info("Loaded " + file.toPath() + "!");

			// Return config
			return config;
		} catch (Exception e) {
			logger.error("Could not load config.yml", e);
			System.exit(1);

			// Never reached, because System.exit does not return, but the method must still return
			// a value.
			return null;
		}
	}

	/**
	 * Checks config for valid values
	 *
	 * @param conf DoccoConfig
	 */
	private static void checkConfig(DoccoConfig conf) {
		// The port is the only value checked; a missing port ends the process.
		Integer port = conf.getPort();

		// Check for ports
		if (port == null) {
			logger.error("server not valid: {}", port);
			System.exit(1);
			return;
		}
	}

}
