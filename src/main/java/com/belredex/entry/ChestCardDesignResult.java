/*
 * Pairs a success flag with a list of badge print designs.
 */
package com.belredex.entry;

import java.util.List;

public class ChestCardDesignResult {
    public boolean success;
    public List<ChestCardDesign> data;
}
