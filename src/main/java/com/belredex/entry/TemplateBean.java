package com.belredex.entry;

/**
 * SMS template id, title and content.
 */
public class TemplateBean {

    public long SMSTemplateId;
    public String Title;
    public String Content;
}
