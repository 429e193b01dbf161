/*
 * A plain holder for one advert: a link URL, a logo and a title. Setters store any string,
 * including null, without checks.
 */
package com.miletra.standard.homepage.bean;

public class MainAdvertBean {
    /**
     * This is the value the banner click handler receives through the advert object.
     */
    private String advertUrl;
    private String advertLogo;
    private String advertTitle;

    public String getAdvertUrl() {
        return advertUrl;
    }

    public void setAdvertUrl(String advertUrl) {
        this.advertUrl = advertUrl;
    }

    public String getAdvertLogo() {
        return advertLogo;
    }

    public void setAdvertLogo(String advertLogo) {
        this.advertLogo = advertLogo;
    }

    public String getAdvertTitle() {
        return advertTitle;
    }

    public void setAdvertTitle(String advertTitle) {
        this.advertTitle = advertTitle;
    }
}
