/*
 * Holds one word's id and its two language forms. All three are set in the constructor and the
 * class has no setters.
 */
package com.ixvavo.mygeniuskidfruits;

public class Word {

    private String id;
    private String faWord;
    private String enWord;

    public Word(String id, String faWord, String enWord) {
        this.id = id;
        this.faWord = faWord;
        this.enWord = enWord;
    }

    public String getId() {
        return id;
    }

    public String getFaWord() {
        return faWord;
    }

    public String getEnWord() {
        return enWord;
    }
}
