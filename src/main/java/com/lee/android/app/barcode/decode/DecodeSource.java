/*
 * Labels where a decode request or result came from. Its integer value travels in Message.arg1,
 * and convert maps it back.
 */
package com.lee.android.app.barcode.decode;

public enum DecodeSource {

    UNKNOWN(-1),
    CAMERA_PREVIEW(0),
    BITMAP_CHOOSE(1),
    MANUAL_INPUT(2),
    HISTORY_RECORD(3);

    private int value;
    
    DecodeSource(int v){
        value = v;
    }
    
    public int getValue(){
        return value;
    }
    
    /**
     * Unknown codes map to UNKNOWN, so convert(1) gives BITMAP_CHOOSE and convert(9) gives
     * UNKNOWN.
     */
    public static DecodeSource convert(int value){
        DecodeSource source = DecodeSource.UNKNOWN;
        DecodeSource[] sources = DecodeSource.values();
        for(DecodeSource s : sources){
            if(s.value == value){
                source = s;
                break;
            }
        }
        return source;
    }
}
