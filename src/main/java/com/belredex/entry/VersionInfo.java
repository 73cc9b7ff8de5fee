/*
 * Public-field version record: a save ID, an integer flag, a URL and a version name.
 */
package com.belredex.entry;

public class VersionInfo {

    public int SaveId;
    public int  MustReadAndGo;
    public String Url;
    public String versionName;

}
