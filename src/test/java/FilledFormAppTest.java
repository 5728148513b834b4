/*
 * Fills the sample template with FilledFormApp and reads the result back with PdfReader. It checks
 * which keys reach which fields, which fields are read-only, and that the output is the template
 * with bytes appended. fill is shared with the other tests so they all work on the same kind of
 * filled file.
 */
import static org.junit.Assert.*;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilledFormAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Fills the sample template from the given data file into target, as the program's main does. */
	static void fill(File target, File data) {
		FilledFormApp.main(new String[] {new File("sample/ischool_distributed.pdf").getAbsolutePath(),
				target.getAbsolutePath(), data.getAbsolutePath(), new File("sample/mapping.xml").getAbsolutePath()});
	}

	private static boolean readOnly(AcroFields form, String name) {
		// Reads the Ff flags of the first merged widget dictionary; a missing entry means no flags
		// are set, so the field counts as writable.
		PdfNumber ff = form.getFieldItem(name).getMerged(0).getAsNumber(PdfName.FF);
		return ff != null && (ff.intValue() & PdfFormField.FF_READ_ONLY) != 0;
	}

	@Test
	public void fillsMappedAndUnmappedKeysLocksReadonlyAndAppends() throws Exception {
		File target = new File(tmp.getRoot(), "target.pdf");
		fill(target, new File("sample/data.xml"));

		PdfReader reader = new PdfReader(target.getAbsolutePath());
		AcroFields form = reader.getAcroFields();
		assertEquals("Li Lei", form.getField("name"));
		assertEquals("No.1 Middle School", form.getField("school"));
		assertEquals("12 East Road, \"Gate\" 3", form.getField("address"));
		// remark exists in the form but gets no value from this data file.
		assertEquals("", form.getField("remark"));
		// getField gives null when no field of that name exists, so keys without a matching field
		// add none.
		assertNull(form.getField("student"));
		assertNull(form.getField("phone"));
		assertTrue(readOnly(form, "school"));
		assertFalse(readOnly(form, "name"));
		assertFalse(readOnly(form, "address"));
		reader.close();

		byte[] template = Files.readAllBytes(new File("sample/ischool_distributed.pdf").toPath());
		byte[] written = Files.readAllBytes(target.toPath());
		assertTrue(written.length > template.length);
		// The template must be an exact byte prefix of the output, so the fill was appended as an
		// update rather than the file rewritten.
		assertArrayEquals(template, Arrays.copyOf(written, template.length));
	}
}
