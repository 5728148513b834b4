/*
 * Exports the form field values of one PDF, or of every entry in a folder, as CSV rows in the
 * given encoding. exportToCsv takes the column names from the first file's fields, writes the
 * header, then one row per file holding its absolute path and the values of those columns, read by
 * readData. main exits with status 1 when any file failed or an exception escaped, otherwise 0.
 */
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PdfParser {
	
	// args[0], pdf file or folder
	// args[1], output file
	// args[2], encoding
	public static void main(String[] args) {
		File pdfFileOrFolder = new File(args[0]);
		File targetFile = new File(args[1]);
		String encoding = args[2];
		try {
			if(!exportToCsv(pdfFileOrFolder, targetFile, encoding)) {
				System.exit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
	
	private static boolean exportToCsv(File pdfFileOrFolder, File targetFile, String encoding) throws Exception {
		boolean ok = true;
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), encoding));
		try {
			String[] header = null;
			File[] files = new File[] {pdfFileOrFolder};
			if(pdfFileOrFolder.isDirectory()) {
				// listFiles gives no guaranteed order, so which file supplies the header can vary;
				// an empty folder returns true with the output file left empty.
				files = pdfFileOrFolder.listFiles();
				if(files.length == 0) {
					return true;
				}
			}
			header = readHeader(files[0]);
			writeCsvHeader(writer, header);
			// A failing file is reported and marks the run as failed, but the remaining files are
			// still written.
			for(File f : files) {
				try {
					writeCsvData(writer, f, header);
				}catch(Exception exp) {
					System.err.println("Error in handling file: " + f.getAbsolutePath());
					exp.printStackTrace();
					ok = false;
				}
			}
			return ok;
		}finally {
			if(writer != null) {
				writer.close();
			}
		}
	}
	
	private static void writeCsvHeader(Writer writer, String[] header) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("filename");
		// Header names are written as they are, without CSV quoting.
		for(String key : header) {
			sb.append(",").append(key);
		}
		sb.append("\n");
		writer.write(sb.toString());
	}
	
	private static void writeCsvData(Writer writer, File pdfFile, String[] header) throws Exception {
		StringBuffer sb = new StringBuffer(encodeForCsv(pdfFile.getAbsolutePath()));
		Map<String, String> map = readData(pdfFile);
		if(map == null) {
			return;
		}
		// Columns follow the first file's fields; fields this file has that are not in the header
		// are left out.
		for(String key : header) {
			sb.append(",").append(encodeForCsv(map.get(key)));
		}
		sb.append("\n");
		writer.write(sb.toString());
	}
	
	private static Map<String,String> readData(File srcfile) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
        PdfReader reader=null;
		try{
			reader = new PdfReader(srcfile.getAbsolutePath());
			AcroFields af = reader.getAcroFields();
			Set<String> fieldNames = af.getFields().keySet();
			for(String fieldName : fieldNames) {
				String value = "";
				switch(af.getFieldType(fieldName)) {
				default:
					value = af.getField(fieldName);
					break;
				case AcroFields.FIELD_TYPE_SIGNATURE:
					// signature fields export the last certificate, Base64-encoded; unsigned ones stay empty
					PdfPKCS7 pk = af.verifySignature(fieldName);
					if(pk != null) {
				        Certificate[] pkc = pk.getCertificates();
				        value = new String(BASE64Coder.encode(pkc[pkc.length - 1].getEncoded()));
					}
					break;
				}
				map.put(fieldName, value);
			}
			return map;
        }finally{
	        closePdf(reader);
        }			
	}
	
	private static String[] readHeader(File srcfile) throws Exception {
		String[] header = new String[0];
		PdfReader reader=null;
		try{
			reader = new PdfReader(srcfile.getAbsolutePath());
			AcroFields af = reader.getAcroFields();
			Set<String> fieldNames = af.getFields().keySet();
			// Passing an empty array lets toArray allocate one of the right size.
			return fieldNames.toArray(header);
        }finally{
	        closePdf(reader);
        }			
	}
	
	private static void closePdf(PdfReader reader) {
		// Errors on close are ignored so they cannot replace the result or exception of the try
		// block.
		if(reader!=null) try{reader.close();}catch(Exception e){} 
	}
	
	private static String encodeForCsv(String str) {
		// Values containing a quote, comma or line break are wrapped in quotes with inner quotes
		// doubled, so a"b becomes "a""b".
		if(str.indexOf('\"') == -1 && str.indexOf(',') == -1 && str.indexOf('\n') == -1 && str.indexOf('\r') == -1) {
			return str;
		}
		
		return '\"' + str.replaceAll("\"", "\"\"") + '\"';
	}

}
