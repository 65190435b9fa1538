/*
 * Holds the byte sequences the receipt printing code writes to the printer's stream; each array is
 * one complete ESC/POS command.
 */
package si.valrinia.next.mobile.android.biro.pos.printer.utils;

/**
 * ESC/POS commands written raw to the thermal printer's stream.
 */
public class PrinterCommands {
    public static final byte ESC = 0x1B;
    /**
     * In ESC/POS, LF prints the buffered line and advances the paper one line.
     */
    public static final byte LF = 0x0A;

    /** ESC a 0 */
    public static final byte[] ESC_ALIGN_LEFT = {ESC, 0x61, 0x00};
    public static final byte[] FEED_LINE = {LF};

    /** ESC ! n: bit 4 set gives double height, 0 the normal font. */
    public static final byte[] FONT_HEIGHT_DOUBLE_ENABLE = {ESC, 0x21, 0x10};
    /**
     * Writing 0 clears every ESC ! mode bit, not only double height.
     */
    public static final byte[] FONT_HEIGHT_DOUBLE_DISABLE = {ESC, 0x21, 0x00};

    /** ESC t n selects the character code table n. */
    public static final byte[] SELECT_437_CHARACTER_CODE_TABLE = {ESC, 0x74, 0};
    /**
     * These and the 437 line above differ only in their last byte, the table number the printer
     * selects.
     */
    public static final byte[] SELECT_850_CHARACTER_CODE_TABLE = {ESC, 0x74, 2};
    public static final byte[] SELECT_860_CHARACTER_CODE_TABLE = {ESC, 0x74, 3};
    public static final byte[] SELECT_1252_CHARACTER_CODE_TABLE = {ESC, 0x74, 16};
    public static final byte[] SELECT_1253_CHARACTER_CODE_TABLE = {ESC, 0x74, 17};
    public static final byte[] SELECT_852_CHARACTER_CODE_TABLE = {ESC, 0x74, 18};
    public static final byte[] SELECT_858_CHARACTER_CODE_TABLE = {ESC, 0x74, 19};
}
