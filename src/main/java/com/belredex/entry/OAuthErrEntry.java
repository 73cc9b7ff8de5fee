package com.belredex.entry;

/**
 * Holds the scheme type, scheme code and URI of an OAuth error.
 */
public class OAuthErrEntry {

    public String schemetype;
    public String schemecode;
    public String uri;
}
