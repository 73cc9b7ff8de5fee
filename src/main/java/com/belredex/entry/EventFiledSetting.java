/*
 * Serializable field setting: id, name, and edit and display flags.
 */
package com.belredex.entry;

import java.io.Serializable;

public class EventFiledSetting implements Serializable{
    public long FieldId;
    public String FieldName;
    public boolean IsEdit;
    public boolean IsDisplay;
}
