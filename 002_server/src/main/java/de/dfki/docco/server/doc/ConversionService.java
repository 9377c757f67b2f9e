/*
 * Converts a presentation to PDF by running the extracted ppt.vbs script through CSCRIPT with
 * absolute input and output paths, blocking until the process ends.
 */
package de.dfki.docco.server.doc;

import de.dfki.docco.server.DoccoServerApp;
import de.dfki.docco.server.io.DoccoIO;

import java.io.File;
import java.io.IOException;

public class ConversionService {

	private DoccoServerApp app;

	public ConversionService(DoccoServerApp app) {
		this.app = app;
	}

	/**
	 * Callers judge success by whether the PDF file exists afterwards.
	 */
	public void convert(File pptx, File pdf) throws IOException, InterruptedException {
		// Setup command
		File script = DoccoIO.getBinPath().resolve("ppt.vbs").toFile();
		
		// Start process
		Process process = new ProcessBuilder("CSCRIPT", script.getAbsolutePath(), pptx.getAbsolutePath(), pdf.getAbsolutePath()).start();
		
		// Wait for completion
		process.waitFor();
	}

}
