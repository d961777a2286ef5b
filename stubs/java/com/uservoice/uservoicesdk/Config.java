package com.uservoice.uservoicesdk;

/**
 * Stand-in for the feedback service's SDK (not served by any registry): only the site the app
 * configures.
 */
public class Config {
    final String site;

    public Config(String site) {
        this.site = site;
    }
}
