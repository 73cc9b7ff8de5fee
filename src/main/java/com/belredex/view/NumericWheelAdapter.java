/*
 * Supplies wheel items either from an integer range minValue..maxValue or from a list of numeric
 * strings, and a non-null list takes precedence. Each item becomes an int, then optionally goes
 * through a String.format pattern.
 */
package com.belredex.view;

import java.util.List;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;

    // format
    private String format;
    
    private List<String> myList = null;
    
    public NumericWheelAdapter(int minValue, int maxValue, String format){
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }
    
    
    public NumericWheelAdapter(List<String> mlist,String format){
        this.myList = mlist;
        this.format = format;
    }

    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes return null. Range mode yields minValue + index, so 1..12 gives 12
        // items and index 0 yields 1. A non-integer list entry throws NumberFormatException, and
        // format "%02d" turns 5 into "05".
        if (index >= 0 && index < getItemsCount()) {
        	
        	int value;
        	if(myList != null){
        		value = Integer.parseInt(myList.get(index));
        	}else{
        		value = minValue + index;
        	}
            
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
    	return myList != null ?  myList.size() : maxValue - minValue + 1;
        
    }

    @Override
    public int getMaximumLength() {
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        // List mode uses the fixed 55, two characters, whatever the entries. Range mode takes the
        // wider magnitude and adds one for a minus sign, e.g. -10..5 gives 2 + 1 = 3.
        int maxLen = Integer.toString(myList!= null ? 55 : max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
