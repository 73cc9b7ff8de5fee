package com.belredex.entry;

public class DoAcionResult {
}
