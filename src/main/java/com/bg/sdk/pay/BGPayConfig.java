/*
 * Pay-flow settings Gson reads from the enjoyGame reply, field names matching its keys; a
 * non-empty swh selects the built-in flow, and the show flags default to 1.
 */
package com.bg.sdk.pay;

public class BGPayConfig {

    private String swh = "";
    private int show_zfb = 1;
    private int show_wx = 1;
    private int show_ysf = 1;


    public BGPayConfig() {
    }

    public BGPayConfig(String swh) {
        this.swh = swh;
    }

    public String getSwh() {
        return swh;
    }

    public int getShow_zfb() {
        return show_zfb;
    }

    public int getShow_wx() {
        return show_wx;
    }

    public int getShow_ysf() {
        return show_ysf;
    }
}
