/*
 * Maps between the library's three scan categories and integer codes. It also folds ZXing
 * BarcodeFormat values into the two concrete categories: BAR_CODE for the linear formats and
 * QR_CODE for the stacked and matrix ones.
 */
package com.lee.android.app.barcode;

import com.google.zxing.BarcodeFormat;

public enum BarcodeType {
    ALL(0),
    QR_CODE(1),
    BAR_CODE(2);

    private int value;
    
    BarcodeType(int v){
        value = v;
    }
    
    public int getValue(){
        return value;
    }
    
    /**
     * Linear search over values(). A code that matches no constant yields ALL, so convert(2) gives
     * BAR_CODE and convert(7) gives ALL.
     */
    public static BarcodeType convert(int value){
        BarcodeType bt = BarcodeType.ALL;
        BarcodeType[] types = BarcodeType.values();
        for(BarcodeType t : types){
            if(t.value == value){
                bt = t;
                break;
            }
        }
        return bt;
    }
    
    public static BarcodeType convert(BarcodeFormat format){
        // Any format not listed below keeps this BAR_CODE default. A null format throws
        // NullPointerException at the switch.
        BarcodeType type = BarcodeType.BAR_CODE;
        switch (format) {
            
            case CODABAR:
            case CODE_39:
            case CODE_93:
            case CODE_128:
            case EAN_8:
            case EAN_13:
            case ITF:
            case UPC_A:
            case UPC_E:
            case UPC_EAN_EXTENSION:
                type = BarcodeType.BAR_CODE;
                break;
                
            case RSS_14:
            case RSS_EXPANDED:
            case AZTEC:
            case PDF_417:
            case MAXICODE:
            case DATA_MATRIX:
            case QR_CODE:
                type = BarcodeType.QR_CODE;
                break;
        }
        return type;
        
    }
}
