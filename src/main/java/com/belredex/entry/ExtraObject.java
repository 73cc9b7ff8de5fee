/*
 * Settings for an optional other choice: flag, display name and value.
 */
package com.belredex.entry;

public class ExtraObject {
	public boolean IsOpenOtherOptions;
	public String OtherOptionsDisplayName;
	public String OtherOptionsValue;

}
