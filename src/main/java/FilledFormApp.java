/*
 * Fills the form fields of a template PDF from a properties XML data file and saves the result as
 * a new PDF. main replaces the default file names with up to four positional arguments, then load
 * opens the template and output, copies each data value into the matching field and closes
 * everything; open must precede any field access and close writes the output. A mapping file, also
 * properties XML, renames data keys to field names.
 */
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class FilledFormApp {
	
	String TemplatePDF="ischool_distributed.pdf";
	
	String targetPDF="ischool_distributed_target.pdf";
	
	String srcdata="data.xml";
	
	String srcmap="mapping.xml";
	
	FileOutputStream fos=null;
	
	PdfReader reader=null;
	
	PdfStamper stamp=null;
	
	AcroFields form=null;
	
	String javascript="";
	
	public void open() throws Exception{
		fos = new FileOutputStream(targetPDF);
		reader = new PdfReader(TemplatePDF);
		// The '\0' keeps the template's PDF version and the final true asks iText for append mode,
		// so the changes are written as an incremental update after the template's bytes.
		stamp = new PdfStamper(reader, fos,'\0',true);
		form = stamp.getAcroFields();
	}
	
	public void close()throws Exception,DocumentException{
		// The stamper is closed first because closing it writes the filled PDF into fos.
		stamp.close();
        reader.close();
		fos.close();
	}

	public void load() throws Exception {
		open();
		
		Properties srcmapprops = new Properties();
		
		InputStream in = new BufferedInputStream(new FileInputStream(srcmap));
		srcmapprops.loadFromXML(in);
		
		Properties srcdataprops = new Properties();
		
		InputStream srcdatapropsin = new BufferedInputStream(new FileInputStream(srcdata));
		srcdataprops.loadFromXML(srcdatapropsin);
		
        Enumeration en=srcdataprops.propertyNames();

        while(en.hasMoreElements()) {
		    String key=(String)en.nextElement();
			String value = srcdataprops.getProperty(key);
			
			// Keys without a mapping entry are used as field names directly.
			String fieldkey = (srcmapprops.getProperty(key)==null?key:srcmapprops.getProperty(key));
			// A data entry key.readonly equal to "true" locks the field; any other value or no
			// entry leaves it editable. These entries also pass through the loop as ordinary keys.
			String readonlyfieldvalue = ((srcdataprops.getProperty(key+".readonly")==null?"0":srcdataprops.getProperty(key+".readonly")));
			
			// Data keys naming no field in the form are skipped without error.
			if (form.getFields().keySet().contains(fieldkey)) { 
		        form.setField(fieldkey,value);
		        if("true".equals(readonlyfieldvalue)){
					form.setFieldProperty(fieldkey,"setfflags",PdfFormField.FF_READ_ONLY, null);
		        }
		    }
        }
		close();
	}

	public static void main(String[] args)  {
		try{
			FilledFormApp app = new FilledFormApp();
			if(args.length>0){
				app.setTemplatePDF(args[0]);
			}
			if(args.length>1){
				app.setTargetPDF(args[1]);
			}
			if(args.length>2){
				app.setSrcdata(args[2]);
			}
			if(args.length>3){
				app.setSrcmap(args[3]);
			}
			app.load();
			System.out.println("success");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getTemplatePDF() {
		return TemplatePDF;
	}

	public void setTemplatePDF(String templatePDF) {
		TemplatePDF = templatePDF;
	}

	public String getTargetPDF() {
		return targetPDF;
	}

	public void setTargetPDF(String targetPDF) {
		this.targetPDF = targetPDF;
	}

	public String getSrcdata() {
		return srcdata;
	}

	public void setSrcdata(String srcdata) {
		this.srcdata = srcdata;
	}

	public String getSrcmap() {
		return srcmap;
	}

	public void setSrcmap(String srcmap) {
		this.srcmap = srcmap;
	}

	public FileOutputStream getFos() {
		return fos;
	}

	public void setFos(FileOutputStream fos) {
		this.fos = fos;
	}

	public PdfReader getReader() {
		return reader;
	}

	public void setReader(PdfReader reader) {
		this.reader = reader;
	}

	public PdfStamper getStamp() {
		return stamp;
	}

	public void setStamp(PdfStamper stamp) {
		this.stamp = stamp;
	}

	public AcroFields getForm() {
		return form;
	}

	public void setForm(AcroFields form) {
		this.form = form;
	}

	public String getJavascript() {
		return javascript;
	}

	public void setJavascript(String javascript) {
		this.javascript = javascript;
	}

	
}
