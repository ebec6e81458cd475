/*
 * Holds one shared set of environment values: a domain plus the helpdesk ticket URL and user that
 * go with it. getInstance creates the single instance on the first call. On later calls it
 * reapplies setData whenever the given domain is null or differs, ignoring case, from the stored
 * one. setData picks values from a fixed list of known domains and falls back to defaults
 * otherwise. The public setters change the shared instance directly, but a later getInstance call
 * with a differing domain overwrites them.
 */
package com.dalmevik.live.utils;

/**
 * This class represents a singleton for storing environment data.
 */
public class Environment {

    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static Environment environment = null;

    private String domain;
    private String zendeskURL;
    private String zendeskUser;

    /**
     * Constructor, set the domain and environment values.
     *
     * @param domain, main domain.
     */
    private Environment(String domain) {
        setData(domain);
    }

    /**
     * Builds a new Environment instance or returns the same instance if it was already built.
     *
     * @param domain, main domain.
     * @return Environment, a new instance of Environment.
     */
    public static Environment getInstance(String domain) {
        if (Environment.environment == null) {
            Environment.environment = new Environment(domain);
        } else if (domain == null || !domain.equalsIgnoreCase(Environment.environment.getDomain())) {
            Environment.environment.setData(domain);
        }
        return Environment.environment;
    }

    /**
     * Matching is exact and case-sensitive, unlike the case-insensitive comparison in getInstance,
     * so a known domain in other casing falls to the defaults.
     */
    private void setData(String domain) {
        if (domain != null) {
            switch (domain) {
                case "wapow.co":
                    this.domain = domain;
                    this.zendeskURL = "https://helpdesk-staging.example/api/v2/tickets.json";
                    this.zendeskUser = "support@company.example/token:YOUR_ZENDESK_STAGING_TOKEN";
                    break;
                case "wopow.co":
                    this.domain = domain;
                    this.zendeskURL = "https://helpdesk-staging.example/api/v2/tickets.json";
                    this.zendeskUser = "support@company.example/token:YOUR_ZENDESK_STAGING_TOKEN";
                    break;
                case "pdwepowapp.com":
                    this.domain = domain;
                    this.zendeskURL = "https://helpdesk-staging.example/api/v2/tickets.json";
                    this.zendeskUser = "support@company.example/token:YOUR_ZENDESK_STAGING_TOKEN";
                    break;
                case "uatwepowapp.com":
                    this.domain = domain;
                    this.zendeskURL = "https://helpdesk-staging.example/api/v2/tickets.json";
                    this.zendeskUser = "support@company.example/token:YOUR_ZENDESK_STAGING_TOKEN";
                    break;
                case "dalmevik.biz":
                    this.domain = domain;
                    this.zendeskURL = "https://helpdesk.example/api/v2/tickets.json";
                    this.zendeskUser = "support@company.example/token:YOUR_ZENDESK_TOKEN";
                    break;
                default:
                    setDefaultValues();
                    break;
            }
        } else {
            setDefaultValues();
        }
    }

    /**
     * Used for a null domain as well as for any domain not in the switch.
     */
    private void setDefaultValues() {
        this.domain = "liveapp.example";
        this.zendeskURL = "https://helpdesk.example/api/v2/tickets.json";
        this.zendeskUser = "support@company.example/token:YOUR_ZENDESK_TOKEN";
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getZendeskURL() {
        return zendeskURL;
    }

    public void setZendeskURL(String zendeskURL) {
        this.zendeskURL = zendeskURL;
    }

    public String getZendeskUser() {
        return zendeskUser;
    }

    public void setZendeskUser(String zendeskUser) {
        this.zendeskUser = zendeskUser;
    }
}
