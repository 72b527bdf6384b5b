/*
 * Holds one violation from a driving licence record as read-only strings: plate, time, place,
 * offence, fine and points, so the amounts need parsing before use.
 */
package com.belrero.nmgjj.model;

/**
 * 驾驶证违法记录
 */
public class DriverIlleaglMDL {
    private String hphm;
    private String wfsj;
    private String wfdz;
    private String wfxwmc;
    private String fkje;
    private String wfjfs;

    public String getHphm() {
        return hphm;
    }

    public String getWfsj() {
        return wfsj;
    }

    public String getWfdz() {
        return wfdz;
    }

    public String getWfxwmc() {
        return wfxwmc;
    }

    public String getFkje() {
        return fkje;
    }

    public String getWfjfs() {
        return wfjfs;
    }
}
