/*
 * Serializable bean for one ECG result entry. It keeps the gram id, accessory and measure mode as
 * numbers, and the level, bszz, doctor process time and doctor result as text. Because it is
 * Serializable, a whole instance can be put into an Intent extra or a Bundle.
 */
package com.jalvera.module.ecg.data;

import java.io.Serializable;

public class BDKEcgSuggestData implements Serializable {

    private String bszz;
    private int gramaccessories;
    /**
     * gramid is a long, so ids beyond the int range fit here, while gramaccessories stays an int.
     */
    private long gramid;
    private String gramlevel;
    private String onwatchdoctorprocesstime;
    private String onwatchdoctorresult;
    /**
     * Held as an int here, whereas BDKEcgData and the ecg_diagram table keep measure mode as text
     * such as "more".
     */
    private int measuremode;


    public String getBszz() {
        return bszz;
    }

    public void setBszz(String bszz) {
        this.bszz = bszz;
    }

    public int getGramaccessories() {
        return gramaccessories;
    }

    public void setGramaccessories(int gramaccessories) {
        this.gramaccessories = gramaccessories;
    }

    public long getGramid() {
        return gramid;
    }

    public void setGramid(long gramid) {
        this.gramid = gramid;
    }

    public String getGramlevel() {
        return gramlevel;
    }

    public void setGramlevel(String gramlevel) {
        this.gramlevel = gramlevel;
    }

    public String getOnwatchdoctorprocesstime() {
        return onwatchdoctorprocesstime;
    }

    public void setOnwatchdoctorprocesstime(String onwatchdoctorprocesstime) {
        this.onwatchdoctorprocesstime = onwatchdoctorprocesstime;
    }

    public String getOnwatchdoctorresult() {
        return onwatchdoctorresult;
    }

    public void setOnwatchdoctorresult(String onwatchdoctorresult) {
        this.onwatchdoctorresult = onwatchdoctorresult;
    }

    public void setMeasuremode(int measuremode) {
        this.measuremode = measuremode;
    }

    public int getMeasuremode() {
        return measuremode;
    }
}
