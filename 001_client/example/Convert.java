import java.io.File;

import de.dfki.docco.client.DoccoClient;

/**
 * Converts a .pptx to PDF with a running Docco server: Convert URL SECRET PPTX PDF
 */
public class Convert {
	public static void main(String[] args) throws Exception {
		new DoccoClient(args[0], args[1]).convert(new File(args[2]), new File(args[3]));
	}
}
