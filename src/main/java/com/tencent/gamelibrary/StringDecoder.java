package com.tencent.gamelibrary;

// Stands for the decoder of the bridge's hidden strings; nothing is decoded here.
public class StringDecoder
{
    /**
     * Returns its argument unchanged, null included.
     */
    public static String decode(String value)
    {
        return value;
    }
}
