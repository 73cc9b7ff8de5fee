package com.belredex.entry;

public class ChestCardDesignResult {
    public boolean success;
}
