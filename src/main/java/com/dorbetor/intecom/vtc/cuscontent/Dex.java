/*
 * Immutable-by-convention pair of a dex entry name and its hex digest, filled in and read by
 * Function.getFile.
 */
package com.dorbetor.intecom.vtc.cuscontent;

public class Dex {
    public String Name;
    public String hashDex;

    public Dex(String name, String hashDex) {
        Name = name;
        this.hashDex = hashDex;
    }

    public String getName(){
        return  Name;
    }

    public String getHashDex(){
        return hashDex;
    }
}
