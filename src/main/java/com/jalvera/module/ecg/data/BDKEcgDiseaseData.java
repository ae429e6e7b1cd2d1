/*
 * Bean pairing an id string with a bszz text value, read and written only through its getters and
 * setters.
 */
package com.jalvera.module.ecg.data;

public class BDKEcgDiseaseData {
    private String id;

    private String bszz;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBszz() {
        return bszz;
    }

    public void setBszz(String bszz) {
        this.bszz = bszz;
    }
}
