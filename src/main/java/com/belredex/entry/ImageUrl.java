/*
 * Serializable holder for a single EventUserJoinImage string.
 */
package com.belredex.entry;

import java.io.Serializable;

public class ImageUrl implements Serializable {

    public String EventUserJoinImage;
}
