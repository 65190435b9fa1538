/*
 * Lists the five file extensions the io code can name, one constant each.
 */
package si.valrinia.next.mobile.common.io;

public enum EFileExtension {
    JPG, PNG, PDF, TXT, ZIP
}
