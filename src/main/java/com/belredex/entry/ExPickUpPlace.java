/*
 * A shuttle stop that sorts by its Id read as a number.
 */
package com.belredex.entry;

/**
 * 班车点
 */
public class ExPickUpPlace implements Comparable<ExPickUpPlace> {


    public String Id;
    public String PickUpPlaceTypeName;
    public int CostTimeMin;
    public boolean IsStartPlace;
    public String NextId;
    public String NextName;
    public String Name;
    public boolean IsDelete;

    /**
     * Parses both Ids as ints and subtracts, e.g. "3" against "10" gives -7; if either Id is null
     * or not a number, the pair compares as equal.
     */
    @Override
    public int compareTo(ExPickUpPlace another) {
        int anInt = 0;
        int anInt2 = 0;
        try {
            anInt = Integer.parseInt(Id);
            anInt2 = Integer.parseInt(another.Id);
        } catch (Exception e) {
            return 0;
        }
        return anInt - anInt2;
    }
}
