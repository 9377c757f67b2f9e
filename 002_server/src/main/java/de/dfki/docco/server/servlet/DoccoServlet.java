/*
 * Serves one-file multipart uploads that carry a matching secret header. Each upload is stored
 * under the data path with a random job prefix, converted to PDF by the app's ConversionService,
 * and streamed back. Both files are deleted once the response is flushed.
 */
package de.dfki.docco.server.servlet;

import de.dfki.docco.server.DoccoServerApp;
import de.dfki.docco.server.doc.ConversionService;
import de.dfki.docco.server.io.DoccoIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoccoServlet extends HttpServlet {

	private static final Logger logger = LoggerFactory.getLogger(DoccoServlet.class);

	private DoccoServerApp app;

	public DoccoServlet(DoccoServerApp app) {
		this.app = app;
	}

	@Override
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Non-multipart requests are refused before the secret is checked or any body is parsed.
		if (!ServletFileUpload.isMultipartContent(req)) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		String secret = req.getHeader("x-docco-secret");

		// The null check comes first so equals is never called on a missing header.
		if (secret == null || !secret.equals(app.getConfig().getSecret())) {
			res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		
		logger.info("Received conversion request from " + req.getRemoteHost());
		
		FileItemFactory fileItemFactory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fileItemFactory);

		// Set overall request size constraint
		final long MAX_SIZE = 1024 * 1024 * 100;

		// Caps the whole request at 1024*1024*100 = 104,857,600 bytes; a larger request makes
		// parseRequest throw a FileUploadException, answered with 400.
		upload.setSizeMax(MAX_SIZE);

		// The random job id prefixes both file names so concurrent requests do not collide in the
		// shared data directory.
		UUID job = UUID.randomUUID();

		Path dataPath = DoccoIO.getDataPath();

		File in = null;
		File out = null;

		try {
			List<FileItem> items = upload.parseRequest(req);

			if (items == null) {
				return;
			}

			// Zero parts and several parts are both refused, and every parsed item is deleted to
			// release its temporary storage.
			if (items.size() != 1) {
				PrintWriter writer = res.getWriter();
				writer.write("You may only upload 1 file at a time.");
				res.sendError(HttpServletResponse.SC_BAD_REQUEST);
				items.forEach(FileItem::delete);
				return;
			}
			
			FileItem item = items.get(0);
			
			// Only the base name of the uploaded file is used, so it stays inside the data path
			in = dataPath.resolve(job.toString() + "-" + FilenameUtils.getName(item.getName())).toFile();
			// The PDF name depends only on the job id; whether this file exists later is the sole
			// sign that conversion worked.
			out = dataPath.resolve(job.toString() + ".pdf").toFile();
			
			try (FileOutputStream fos = new FileOutputStream(in); InputStream is = item.getInputStream()) {
				IOUtils.copy(is, fos);
			} catch (IOException ex) {
				ex.printStackTrace();
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				in.delete();
				return;
			} finally {
				// Runs on both success and failure, releasing the upload's temporary storage once
				// its bytes are copied.
				item.delete();
			}

		} catch (FileUploadException ex) {
			ex.printStackTrace();
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		try {
			ConversionService conversion = app.getConversion();
			
			conversion.convert(in, out);
		} catch (InterruptedException | IOException e) {
			// Conversion errors are only printed; the existence check below turns them into a 500.
			e.printStackTrace();
		}
		
		if (!out.exists()) {
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} else {
			try (FileInputStream fis = new FileInputStream(out)) {
				res.setStatus(HttpServletResponse.SC_OK);
				res.setContentType("application/pdf");
				IOUtils.copy(fis, res.getOutputStream());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		res.flushBuffer();
		
		// Both deletes run after the flush; for a missing output file, File.delete just returns
		// false.
		in.delete();
		out.delete();
	}

}
