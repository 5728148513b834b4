/*
 * Builds a filled PDF with FilledFormAppTest.fill from a copy of the sample data that has extra
 * keys. It then runs CatchField.main in its three modes and checks each listing: console output, a
 * GBK-encoded text file and a Properties XML file. Console output is captured through run.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatchFieldTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Swaps System.out for a UTF-8 buffer for one call of main, and restores it in finally so a
	 * thrown exception leaves later output on the real console.
	 */
	private static String run(String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			CatchField.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void listsFieldsInEachMode() throws Exception {
		Properties data = new Properties();
		data.loadFromXML(new FileInputStream("sample/data.xml"));
		// A non-ASCII value and a value with XML special characters test encoding and escaping;
		// per the expected lines, the student key ends up in the name field.
		data.setProperty("student", "李雷");
		data.setProperty("remark", "a & b <c>");
		File dataFile = tmp.newFile("data.xml");
		data.storeToXML(new FileOutputStream(dataFile), null);
		String pdf = new File(tmp.getRoot(), "filled.pdf").getAbsolutePath();
		FilledFormAppTest.fill(new File(pdf), dataFile);

		String[] lines = {"name=name   value=李雷", "name=school   value=No.1 Middle School",
				"name=address   value=12 East Road, \"Gate\" 3", "name=remark   value=a & b <c>"};
		String console = run(pdf, "console");
		for (String line : lines) {
			assertTrue(line, console.contains(line + "\n"));
		}

		File txt = new File(tmp.getRoot(), "fields.txt");
		run(pdf, "file-txt", txt.getPath());
		String written = new String(Files.readAllBytes(txt.toPath()), Charset.forName("GBK"));
		for (String line : lines) {
			assertTrue(line, written.contains(line + "\n"));
		}

		File xml = new File(tmp.getRoot(), "fields.xml");
		run(pdf, "file-xml", xml.getPath());
		Properties fields = new Properties();
		fields.loadFromXML(new FileInputStream(xml));
		// Exactly four entries means one per filled field and nothing else.
		assertEquals(4, fields.size());
		assertEquals("李雷", fields.getProperty("name"));
		assertEquals("12 East Road, \"Gate\" 3", fields.getProperty("address"));
		assertEquals("a & b <c>", fields.getProperty("remark"));

		// With no arguments, main prints a usage message instead of throwing.
		assertTrue(run().startsWith("must args!"));
	}
}
