/*
 * Created by APicture; fromFile takes a PDF File and returns null.
 */
package si.valrinia.next.mobile.android;

import java.io.File;

public class PDFView{
	public Object fromFile(File pdf){
		return null;
	}
}
