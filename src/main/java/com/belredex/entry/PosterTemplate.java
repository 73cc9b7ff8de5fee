package com.belredex.entry;

import java.io.Serializable;

/**
 * Poster definition from PosterBean extended with a Tags string.
 */
public class PosterTemplate extends PosterBean implements Serializable {
    //"Tags": ""
    public String Tags;


}
