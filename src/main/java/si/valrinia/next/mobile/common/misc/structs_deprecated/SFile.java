package si.valrinia.next.mobile.common.misc.structs_deprecated;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

/*
	POMEMBNO:
	>	Datoteka deluje v principu tako, da ima najprej objekt strukture SFile in znotraj njega 
	+	v zaščiteni spremenljivki "objFileContext" objekt strukture SFileContext
*/

public class SFile {
	
    /**
     * Every load and save takes its path and size from this context. Constructors that take no
     * context create a fresh SFileContext.
     */
    protected SFileContext objFileContext;
    protected byte[] arrData;

    /**
     * This stays null until setParams is called, because no constructor sets it.
     */
    private LinkedHashMap<String, String> mapParams;
    
    public SFile() {
    	this.objFileContext = new SFileContext();
    	this.arrData = null;
    }
    
    public SFile(SFileContext objFileContext) {
    	this.objFileContext = objFileContext;
    	this.arrData = null;
    }
    
    public SFile(byte[] arrData) {
    	this.objFileContext = new SFileContext();
    	this.arrData = arrData;
    }
    
    public SFile(SFileContext objFileContext, byte[] arrData) {
    	this.objFileContext = objFileContext;
    	this.arrData = arrData;
    }
    
    public LinkedHashMap<String, String> getParams() {
        return this.mapParams;
    }

    public void setParams(LinkedHashMap<String, String> newVal) {
        this.mapParams = newVal;
    }
    
    public SFileContext getFileContext() {
        return this.objFileContext;
    }

    public void setFileContext(SFileContext newVal) {
        this.objFileContext = newVal;
    }

    public byte[] getData() {
        return this.arrData;
    }

    public void setData(byte[] newVal) {
        this.arrData = newVal;
    }


	/* Naloži datoteko z zunanjega dela pomnilnika */
    public boolean loadExternal() {
		FileInputStream fileStream = null;
		try {
			// The path is opened as an ordinary file path. On failure fileStream stays null and
			// load returns false.
			fileStream = new FileInputStream(new File(objFileContext.getFilePath()));
		} catch (FileNotFoundException ex) {
            /* To exception je lahko vrženo, ko v strukturi objekta SFileContext ni podana pot
			+ do datoteke ali pa pot do datoteke ni veljavna */
			
			ex.printStackTrace();
		}

		return load(fileStream);
	}

	/* Naloži datoteko iz notranjega dela pomnilnika */
    public boolean loadInternal(Context context) {
    	/* Naloži vsebino datoteke v pomnilnik */		
		FileInputStream fileStream = null;
		try {
			// Here the path is a file name inside the app's private storage, the same place save
			// writes to.
			fileStream = context.openFileInput(objFileContext.getFilePath());
		} catch (FileNotFoundException ex) {
            /* To exception je lahko vrženo, ko v strukturi objekta SFileContext ni podana pot
			+ do datoteke ali pa pot do datoteke ni veljavna */
			ex.printStackTrace();
		}

		return load(fileStream);
	}

    private boolean load(FileInputStream fileStream) {
        boolean blnSuccess = false;

        try {
    		/* Preberemo toliko bajtov, kolikor je podana velikost datoteke */
            this.arrData = new byte[(int)objFileContext.getFileSize()];
			// A null stream throws here and the exception is caught, so load returns false.
			fileStream.read(arrData);
			fileStream.close();
			blnSuccess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

        return blnSuccess;
    }


	/* Shrani datoteko v notranji pomnilnik */
	public void save(Context context) {
		try {
			// MODE_PRIVATE replaces any existing file with that name. A null arrData throws on
			// write, and the caller gets no result either way.
			FileOutputStream objOutputStream = context.openFileOutput(objFileContext.getFilePath(), Context.MODE_PRIVATE);
			objOutputStream.write(arrData);
			objOutputStream.close();
		} catch (Exception ex) {
  			ex.printStackTrace();
		}	
	}

}
