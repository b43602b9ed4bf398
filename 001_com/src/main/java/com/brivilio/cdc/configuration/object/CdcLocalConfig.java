/*
 * Holds a site name set at construction and changeable later; toString renders it through the
 * getter.
 */
package com.brivilio.cdc.configuration.object;

public class CdcLocalConfig {
    private String siteName;

    public CdcLocalConfig( String site) {
        this.siteName = site;
    }

    @Override
    public String toString() {
        return "CdcLocalConfig [siteName=" + getSiteName() + "]";
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String site) {
        this.siteName = site;
    }

}
