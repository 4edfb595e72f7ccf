/*
 * Holds app-wide details: several link strings, a contact email, two ad unit strings, a list of
 * TargetingParams, a podcast flag and a list of default player background strings. Each field has
 * a getter and setter that pass the value through unchanged, with no checks or conversion.
 */
package com.garletor.radyo7.model;

import java.util.List;

public class AppDetail {

    private String urlAbout;
    private String urlImpressum;
    private String urlTerms;
    private String urlPrivacyPolicy;
    private String urlFacebook;
    private String urlTwitter;
    private String urlInstagram;
    private String urlYoutube;
    /**
     * Kept as a plain string, with no check of its format.
     */
    private String emailContact;
    /**
     * Both ad unit values are stored exactly as given, like every other field here.
     */
    private String adUnitFooter;
    private String adUnitInterstitial;
    /**
     * The setter stores, and the getter returns, this same list object, so a change made through
     * either reference shows up in the other.
     */
    private List<TargetingParams> targetingParams;
    /**
     * A Boolean object, so it can be null as well as true or false. Unboxing a null result into a
     * boolean throws NullPointerException.
     */
    private Boolean hasPodcast;
    /**
     * Held by reference with no copy, just like targetingParams.
     */
    private List<String> defaultPlayerBackgrounds;

    /**
     * Leaves every field null until a setter runs.
     */
    public AppDetail() {
    }

    public String getUrlAbout() {
        return urlAbout;
    }

    public void setUrlAbout(String urlAbout) {
        this.urlAbout = urlAbout;
    }

    public String getUrlImpressum() {
        return urlImpressum;
    }

    public void setUrlImpressum(String urlImpressum) {
        this.urlImpressum = urlImpressum;
    }

    public String getUrlTerms() {
        return urlTerms;
    }

    public void setUrlTerms(String urlTerms) {
        this.urlTerms = urlTerms;
    }

    public String getUrlPrivacyPolicy() {
        return urlPrivacyPolicy;
    }

    public void setUrlPrivacyPolicy(String urlPrivacyPolicy) {
        this.urlPrivacyPolicy = urlPrivacyPolicy;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public void setUrlTwitter(String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }

    public String getEmailContact() {
        return emailContact;
    }

    public void setEmailContact(String emailContact) {
        this.emailContact = emailContact;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public void setUrlInstagram(String urlInstagram) {
        this.urlInstagram = urlInstagram;
    }

    public String getUrlYoutube() {
        return urlYoutube;
    }

    public void setUrlYoutube(String urlYoutube) {
        this.urlYoutube = urlYoutube;
    }

    public String getAdUnitFooter() {
        return adUnitFooter;
    }

    public void setAdUnitFooter(String adUnitFooter) {
        this.adUnitFooter = adUnitFooter;
    }

    public String getAdUnitInterstitial() {
        return adUnitInterstitial;
    }

    public void setAdUnitInterstitial(String adUnitInterstitial) {
        this.adUnitInterstitial = adUnitInterstitial;
    }

    public List<TargetingParams> getTargetingParams() {
        return targetingParams;
    }

    public void setTargetingParams(List<TargetingParams> targetingParams) {
        this.targetingParams = targetingParams;
    }

    public List<String> getDefaultPlayerBackgrounds() {
        return defaultPlayerBackgrounds;
    }

    public void setDefaultPlayerBackgrounds(List<String> defaultPlayerBackgrounds) {
        this.defaultPlayerBackgrounds = defaultPlayerBackgrounds;
    }

    /**
     * Returns null, not false, when the flag was never set.
     */
    public Boolean getHasPodcast() {
        return hasPodcast;
    }

    public void setHasPodcast(Boolean hasPodcast) {
        this.hasPodcast = hasPodcast;
    }
}
