package com.dorbetor.intecom.vtc.util;

// Stands for one language of the language spinners: its position, shown name and locale code.
public class Language {

    /**
     * id is the position in LanguageUtil.getLanguageData; code is matched there ignoring case.
     */
    private int id;
    private String name;
    private String code;

    public Language(int id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
