package com.belredex.utils;

/**
 * Same check as AppNetworkInfo.isNetworkAvailable, inherited under the name some callers use.
 */
public class NetWorkUtil extends AppNetworkInfo {
}
