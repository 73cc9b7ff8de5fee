/*
 * Serializable holder of an open flag and a list of WxSignIn entries, which starts empty.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WxSign implements Serializable {
    public boolean IsOpen;
    public List<WxSignIn> list = new ArrayList<>();
}
