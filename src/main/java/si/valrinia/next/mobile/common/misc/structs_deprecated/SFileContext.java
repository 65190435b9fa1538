/*
 * Holds a file path and size behind getters only; nothing in this class assigns them.
 */
package si.valrinia.next.mobile.common.misc.structs_deprecated;

/**
 * Path and size of the file an SFile reads or writes.
 */
public class SFileContext {
    private String filePath;
    private long fileSize;

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }
}
