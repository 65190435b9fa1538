// Stand-in for the RT printer driver library (com.mocoo.hang.rtprinter), which no registry serves.
package com.mocoo.hang.rtprinter.driver;

public enum BarcodeType {
    QR_CODE
}
