/*
 * Holds the integer codes for form field kinds, such as radio, checkbox, text, date and upload,
 * plus separator-line, deleted, linked and goods markers.
 */
package com.belredex.entry;

import java.io.Serializable;

public final class JoinFieldType implements Serializable
{
    public static final int JoinFieldRadioType = 0;
    public static final int JoinFieldCheckboxType = 1;
    public static final int JoinFieldTextboxType = 2;
    public static final int JoinFieldTextareaType = 3;
    public static final int JoinFieldDateTimeType = 4;
    public static final int JoinFieldNumericType = 5;
    public static final int JoinFieldBoolType = 6;
    public static final int JoinFieldDecimalType = 7;
    public static final int JoinFieldSelectCompanyType = 8;
    public static final int JoinFieldImageType = 9;
    public static final int JoinFieldUploadType = 10;
    public static final int JoinFieldSelectType = 11;
    public static final int JoinFieldJsonType = 12;

    /**
     * The codes run 0 to 12 and then jump to 50, 110, 160, 170 and 999, so they can't serve as
     * array indices or be range-checked as one block.
     */
    public static final int JoinFieldDateType = 110;
    public static final int JoinFieldHrLineType = 50;
    public static final int JoinFieldDeleted = 999;
    // 链动
    public static final int JoinFieldChainReactionType = 160;
    // 商品
    public static final int JoinFieldGoodsType = 170;
}
