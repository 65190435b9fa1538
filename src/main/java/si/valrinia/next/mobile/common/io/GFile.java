/*
 * Pairs a file name and a directory type with an Android Context to read, write, check and delete
 * raw bytes. It works either in app-private internal storage or in the app-specific external files
 * directory for that type. External operations check the storage state first. Loads return null
 * and saves return false on failure, and exceptions are only printed. The copy and byte-array
 * constructors pick a timestamp name and write the data externally at once, so the Context must be
 * valid before they run. It can also decode the external file into a Bitmap, optionally scaled to
 * twice the display size.
 */
package si.valrinia.next.mobile.common.io;

import android.os.Environment;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Serialization keeps only directory and fileName; context is transient and comes back null, so
 * setContext must run before any file method.
 */
public class GFile implements java.io.Serializable
{
    /**
     * Konstanta oznake, da je naš file samo navaden file
     */
    public static final transient int FILE = 0;
    /**
     * Konstanta oznake, da je naš file slika
     */
    public static final transient int PICTURE = 1;


    /**
     * Pot do datoteke
     */
    private String directory = "";

    /**
     * Ime datoteke
     */
    private String fileName = "";

    /**
     * Pomožna referenca na aplikacijski kontekst, ki ga trenutno uporabljamo
     */
    private transient android.content.Context context = null;

    /* CONSTRUCTORS */

    public GFile(String fileName, android.content.Context context){
        // Only the name is set; directory keeps its empty default, which matters only for the
        // external methods.
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * 'Napreden' konstruktor, ki inicializira ob pomoči vseh parametrov
     * @param directory
     * @param fileName
     */
    public GFile(String directory, String fileName, android.content.Context context){
        this.directory = directory;
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * Konstruktor, ki ustvari svojo lastno kopijo
     * @param original
     */
    public GFile(GFile original, int fileType){

        //Setup directory;
        this.directory = original.directory;

        //Affix new name
        switch(fileType){
            case FILE:
                // FILE_ plus a yyyyMMddHHmmss timestamp with no extension, so getExtension returns
                // null for it, and two copies made in the same second get the same name.
                this.fileName = GFile.generateRandomFileName();
                break;
            case PICTURE:
                // IMG_ plus timestamp plus epoch millis plus .jpg, so getExtension reports JPG.
                this.fileName = GFile.generateRandomImageName();
                break;
            default:
                // Throws before the context is copied or anything is written.
                throw new IllegalStateException("File type not supported");
        }

        //Copy old context reference
        this.context = original.context;

        //Save the file data
        this.saveExternal(original.loadExternal());
    }

    /**
     * Konstruktor, ki ustvari zunanjo GFile direktno iz array byte-ov
     * @param bytes
     */
    public GFile(byte[] bytes, int fileType, android.content.Context context){

        //Setup filetype and directory
        switch(fileType){
            case FILE:
                // Plain files go to the Downloads type of the app's external files directory,
                // pictures to the Pictures type.
                this.directory = android.os.Environment.DIRECTORY_DOWNLOADS;
                this.fileName = GFile.generateRandomFileName();
                break;
            case PICTURE:
                this.directory = Environment.DIRECTORY_PICTURES;
                this.fileName = generateRandomImageName();
                break;
            default:
                throw new IllegalStateException("File type not supported");
        }

        //Set up own context reference
        this.context = context;
        // The boolean from saveExternal is dropped, so construction completes even when nothing
        // was written; existsExternal shows whether the file is there.
        this.saveExternal(bytes);
    }

    /* GETTERS/SETTERS */

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public android.content.Context getContext(){ return this.context;   }

    public void setContext(android.content.Context context) {
        this.context = context;
    }

    /* METHODS */

    public java.io.File getFileInternal(){return new java.io.File(this.context.getFilesDir(), this.fileName); }

    /**
     * Both path getters dereference context, so a null context after deserialization throws
     * NullPointerException here.
     */
    public java.io.File getFileExternal(){return new java.io.File(this.context.getExternalFilesDir(this.directory), this.fileName); }

    public android.net.Uri getUriInternal() { return android.net.Uri.fromFile(this.getFileInternal()); }

    public android.net.Uri getUriExternal() { return android.net.Uri.fromFile(this.getFileExternal()); }

    /**
     * Internal storage needs no mount-state check, unlike existsExternal.
     */
    public boolean existsInternal() {
        java.io.File file = this.getFileInternal();
        return file.exists();
    }

    public boolean existsExternal(){
        // Unmounted storage reports false without touching the path.
        if(!this.isExternalStorageReadable())
            return false;
        java.io.File file = this.getFileExternal();
        if(file.exists())
            return true;
        else
            return false;
    }

    public byte[] loadInternal(){
        byte[] binaryData = null;
        java.io.FileInputStream iStream = null;

        try{
            // openFileInput reads from getFilesDir, the same place getFileInternal resolves, so
            // load, exists and delete agree on one file.
            iStream = this.context.openFileInput(this.fileName);
            // The buffer is sized from the channel length at open time and filled by a single read
            // call.
            binaryData = new byte[(int)iStream.getChannel().size()];
            iStream.read(binaryData);

            iStream.close();
        }catch(java.io.FileNotFoundException e){
            // A missing file leaves binaryData null; an error after allocation returns the
            // allocated buffer.
            e.printStackTrace();
        }catch(java.io.IOException e){
            e.printStackTrace();
        }finally{
            if(iStream != null)
                try {
                    iStream.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
        }
        return binaryData;
    }

    public byte[] loadExternal(){
        if(!this.isExternalStorageReadable()) {
            // Returns the same null as a missing file, so callers cannot tell unmounted storage
            // from absence.
            return null;
        }
        byte[] binaryData = null;
        java.io.FileInputStream iStream = null;

        try{
            java.io.File binaryFile = this.getFileExternal();
            iStream = new java.io.FileInputStream(binaryFile);
            // The length cast to int sizes the buffer; FileInputStream has already thrown for a
            // missing file.
            binaryData = new byte[(int)binaryFile.length()];
            iStream.read(binaryData);
        }catch(java.io.FileNotFoundException e){
            e.printStackTrace();
        }catch(java.io.IOException e){
            e.printStackTrace();
        }finally{
            if(iStream != null)
                try {
                    iStream.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
        }
        return binaryData;
    }

    public boolean saveInternal(byte[] data){
        java.io.FileOutputStream fOutputStream = null;
        boolean isSuccessful = false;

        try{
            // MODE_PRIVATE replaces any existing content of that name.
            fOutputStream = this.context.openFileOutput(this.fileName, android.content.Context.MODE_PRIVATE);
            fOutputStream.write(data);

            fOutputStream.close();

            // Set only after both write and close succeed; a close failure in finally resets it to
            // false.
            isSuccessful = true;
        }catch(java.io.IOException e){
            e.printStackTrace();
        }finally {
            if(fOutputStream != null)
                try{
                    fOutputStream.close();
                }catch(java.io.IOException e){
                    e.printStackTrace();
                    isSuccessful = false;
                }
        }
        return isSuccessful;
    }

    /**
     * False without writing when there is no data (as loadExternal gives for a file it can't read)
     * or unless storage is mounted read-write; an existing file is truncated.
     */
    public boolean saveExternal(byte[] data){
        if(data == null || !this.isExternalStorageWritable())
            return false;

        boolean isSuccessful = false;
        java.io.FileOutputStream fOutputStream = null;

        try{
            try {
                // Pauses one millisecond before opening; an interrupt only prints its trace,
                // clearing the interrupt status, and the write still goes ahead.
                Thread.sleep(1);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            java.io.File out = this.getFileExternal();
            fOutputStream = new java.io.FileOutputStream(out);
            fOutputStream.write(data);

            isSuccessful = true;
        }catch(java.io.IOException e){
            e.printStackTrace();
        }finally{
            if(fOutputStream != null)
                try{
                    fOutputStream.close();
                }catch(java.io.IOException e){
                    e.printStackTrace();
                    // A failed close means the data may not be flushed, so success is withdrawn.
                    isSuccessful = false;
                }
        }
        return isSuccessful;
    }

    public boolean deleteInternal(){
        java.io.File file = this.getFileInternal();
        // Returns false when the file does not exist.
        return file.delete();
    }

    public boolean deleteExternal(){
        // Read-only or unmounted storage gives false without attempting the delete.
        if(!this.isExternalStorageWritable())
            return false;

        java.io.File file = this.getFileExternal();
        return file.delete();
    }

    public EFileExtension getExtension(){
        // Takes the text after the last dot, lower-cased: "photo.JPEG" gives "jpeg", so JPG; with
        // no dot, lastIndexOf is -1 and the whole name is compared; "archive." gives "", so null.
        switch(this.fileName.substring(this.fileName.lastIndexOf('.')+1).toLowerCase())
        {
            case "jpg":
            case "jpeg":
                return EFileExtension.JPG;
            case "png":
                return EFileExtension.PNG;
            case "pdf":
                return EFileExtension.PDF;
            case "txt":
                return EFileExtension.TXT;
            case "zip":
                return EFileExtension.ZIP;
            default:
                // Unlisted or missing extensions give null, so callers must handle null.
                return null;
        }
    }

    public android.graphics.Bitmap convertToImage(boolean scale, int[] displaySize){
        if(scale){
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inPurgeable = true;

            // The byte count comes from the file length and must match the array loadExternal
            // returns.
            int size = (int)this.getFileExternal().length();

            // BitmapFactory returns null for undecodable data, and then getHeight throws
            // NullPointerException.
            android.graphics.Bitmap bm = android.graphics.BitmapFactory.decodeByteArray(this.loadExternal(), 0, size);

            int heightAfter = bm.getHeight();
            int widthAfter = bm.getWidth();

            // displaySize[0] is treated as width and [1] as height, each doubled as the target
            // bound.
            int bottomSize = displaySize[1] * 2;
            int sideSize = displaySize[0] * 2;

            // Width divided by height: below 1 is portrait and is fitted to the doubled height,
            // otherwise to the doubled width. For display {1080,1920}, a 3000x4000 image (0.75)
            // becomes 2880x3840, and a 4000x3000 image (1.33) becomes 2160x1620. Smaller images
            // are enlarged the same way.
            double hwRatio = ((double)widthAfter)/(double) heightAfter;

            if(hwRatio < 1) {
                int newWidth = (int) (bottomSize * hwRatio);
                return android.graphics.Bitmap.createScaledBitmap(bm, newWidth, bottomSize, true);
            }else{
                int newHeight = (int) (sideSize / hwRatio);
                return android.graphics.Bitmap.createScaledBitmap(bm, sideSize, newHeight, true);
            }
        }else{
            int size = (int)this.getFileExternal().length();
            return android.graphics.BitmapFactory.decodeByteArray(this.loadExternal(), 0, size);
        }
    }

    public static String generateRandomFileName(){
        DateTime dt = new DateTime();
        // Joda DateTime in the default time zone, formatted to whole seconds.
        String timeStamp = dt.toString(DateTimeFormat.forPattern("yyyyMMddHHmmss"));
        return "FILE" + "_" + timeStamp;
    }

    public static String generateRandomImageName(){
        DateTime dt = new DateTime();
        // Appends epoch milliseconds after the seconds stamp, so names differ between calls made
        // in different milliseconds.
        String timeStamp = dt.toString(DateTimeFormat.forPattern("yyyyMMddHHmmss")) + String.valueOf(System.currentTimeMillis());
        return "IMG_" + timeStamp + ".jpg";
    }

    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable but not as writable, so loads work where saves and
        // deletes return false.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private boolean isExternalStorageWritable(){
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
