/*
 * Runs PdfParser in a child JVM on a filled file, on folders, and on signed and unsigned PDFs,
 * then checks the CSV it writes. It expects a header starting with filename and one column per
 * field, plus one row per PDF. Cells with commas, quotes or line breaks must be quoted, and a
 * signature column holds the signer's certificate as Base64 DER or is empty when unsigned.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs PdfParser as a user does, in its own JVM, and returns the CSV's lines. */
	private List<String> parse(File in) throws Exception {
		File csv = new File(tmp.getRoot(), "out.csv");
		// Uses the running JVM's java binary and classpath so the child sees the same classes;
		// inheritIO shows its output in the test log, and exit code 0 proves main finished.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "PdfParser", in.getAbsolutePath(), csv.getAbsolutePath(), "UTF-8")
				.inheritIO().start();
		assertEquals(0, p.waitFor());
		return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the raw cell, quotes kept, for the first data row. Joined rows split as one
	 * sequence, so it suits single-row output; the -1 limit keeps trailing empty cells.
	 */
	private static String column(List<String> lines, String name) {
		int i = Arrays.asList(lines.get(0).split(",")).indexOf(name);
		// splits the rows after the header at the commas outside quotes
		return String.join("\n", lines.subList(1, lines.size())).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1)[i];
	}

	@Test
	public void exportsOneFilledFile() throws Exception {
		File pdf = tmp.newFile("filled.pdf");
		FilledFormAppTest.fill(pdf, new File("sample/data.xml"));
		List<String> lines = parse(pdf);
		assertEquals(2, lines.size());
		List<String> header = Arrays.asList(lines.get(0).split(","));
		assertEquals("filename", header.get(0));
		assertEquals(5, header.size());
		assertTrue(header.containsAll(Arrays.asList("name", "school", "address", "remark")));
		assertTrue(lines.get(1).startsWith(pdf.getAbsolutePath() + ","));
		// The comma and quotes force quoting, with each inner quote doubled.
		assertEquals("\"12 East Road, \"\"Gate\"\" 3\"", column(lines, "address"));
		assertEquals("Li Lei", column(lines, "name"));
		assertEquals("", column(lines, "remark"));
	}

	@Test
	public void exportsEveryFileOfAFolderAndNothingForAnEmptyOne() throws Exception {
		File folder = tmp.newFolder("pdfs");
		// An empty folder yields no lines at all, not even a header; two files give a header plus
		// two rows.
		assertEquals(0, parse(folder).size());
		FilledFormAppTest.fill(new File(folder, "a.pdf"), new File("sample/data.xml"));
		FilledFormAppTest.fill(new File(folder, "b.pdf"), new File("sample/data.xml"));
		assertEquals(3, parse(folder).size());
	}

	@Test
	public void exportsTheSignersCertificateOfASignatureField() throws Exception {
		List<String> lines = parse(new File("src/test/resources/signed.pdf"));
		// Base64 has no commas or quotes, so the cell is unquoted and must parse as an X.509
		// certificate.
		byte[] der = Base64.getDecoder().decode(column(lines, "sig"));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Test Signer"));
	}

	@Test
	public void exportsAnUnsignedSignatureFieldEmptyAndQuotesLineBreaks() throws Exception {
		File pdf = tmp.newFile("unsigned.pdf");
		PdfStamper stamper = new PdfStamper(new PdfReader("sample/ischool_distributed.pdf"), new FileOutputStream(pdf));
		// addSignature creates an empty signature field, so the sig column exists with no
		// certificate, while the multi-line remark must come back quoted across two physical
		// lines.
		stamper.addSignature("sig", 1, 100, 100, 200, 150);
		stamper.getAcroFields().setField("remark", "line one\nline two");
		stamper.close();
		List<String> lines = parse(pdf);
		assertEquals("", column(lines, "sig"));
		assertEquals("\"line one\nline two\"", column(lines, "remark"));
	}
}
