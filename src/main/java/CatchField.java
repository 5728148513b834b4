/*
 * Reads the AcroForm fields of the PDF named by the first argument and prints each name and value,
 * optionally also writing them to a file. The second argument picks the mode: file-txt (the
 * default) writes name=value lines in GBK, file-xml writes a properties XML document in UTF-8, and
 * console only prints. File modes take the output path from the third argument; any exception is
 * printed and ends the run.
 */
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

public class CatchField {
	
	public static void main(String[] args){
		try{
			String mode="file-txt";
			if(args.length>1){
				mode=args[1];
			}
			if (args.length == 0) {
				System.out.println("must args!");
			}
			StringBuffer sb=new StringBuffer();

			// The XML form follows the properties DTD, the format Properties.loadFromXML reads;
			// the closing tag is added only after the loop.
			if("file-xml".equals(mode)){
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties>");
				sb.append("\n");
			}
			PdfReader reader = new PdfReader(args[0]);
			AcroFields form = reader.getAcroFields();
			for (Iterator i = form.getFields().keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				if("file-xml".equals(mode)){
					sb.append("<entry key=\""+escapeXml(key)+"\">"+escapeXml(form.getField(key)));
					sb.append("</entry>");
					sb.append("\n");
				}else{
					sb.append("name="+key+"   "+"value="+form.getField(key));
					sb.append("\n");
				}

			}
			if("console".equals(mode)){
				System.out.println(sb.toString());
			}else if("file-txt".equals(mode)){
				writeTxt(args[2],sb);
				System.out.println(sb.toString());
			}else if("file-xml".equals(mode)){
				sb.append("\n");
				sb.append("</properties>");
				writeXml(args[2],sb);
				System.out.println(sb.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    /**
     * 将字符串写入指定文件(按——XML——写入时用)
     * @param targfile
     * @throws Exception
     */
    private static void writeXml(String targfile,StringBuffer sb) throws Exception{

		OutputStream fout = new FileOutputStream(targfile);

		OutputStreamWriter out = new OutputStreamWriter(fout, "utf-8");

		// Closing the BufferedWriter flushes the text through the encoder into the file.
		BufferedWriter bw = new BufferedWriter(out);
		
		try{

			bw.write(sb.toString());

			bw.close();

			out.close();

			fout.close();

		}catch(FileNotFoundException e){

			e.printStackTrace();

		}catch(IOException e){

			throw e;

		}finally{

			fout.close();

		}
    }
	
    /**
     * 将字符串写入指定文件(按——TXT——写入时用)
     * @param targfile
     * @throws Exception
     */
    private static void writeTxt(String targfile,StringBuffer sb) throws Exception{

		OutputStream fout = new FileOutputStream(targfile);

		//乱码处理
		OutputStreamWriter out = new OutputStreamWriter(fout, "gbk");

		BufferedWriter bw = new BufferedWriter(out);
		
		try{

			bw.write(sb.toString());

			bw.close();

			out.close();

			fout.close();

		}catch(FileNotFoundException e){

			e.printStackTrace();

		}catch(IOException e){

			throw e;

		}finally{

			fout.close();

		}
    }	

    /**
     * String.valueOf turns a null value into the text "null". Ampersands are replaced first so the
     * entities added later are not escaped again: a<b&c becomes a&lt;b&amp;c.
     */
    private static String escapeXml(String str){
		return String.valueOf(str).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
