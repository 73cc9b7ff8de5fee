package com.belredex.api;

import android.text.TextUtils;
import android.util.Log;

import com.belredex.entry.FilterCondition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Evaluates a single FilterCondition comparison, with valueinfo as the left operand and value as
 * the right operand.
 */
public class AppDbHelper {

    /**
     * Decides whether valueinfo satisfies "valueinfo compareType value" for a data permission
     * filter of the given valueType. Text, TxtList, IntList and EmptyDate share one string
     * comparison. Number compares as float, Bool as boolean and Date as text. Every compare type a
     * branch does not handle, and every unknown valueType, yields false.
     */
    private boolean eventDataUserFitValueInfo(Object valueinfo, Object value, int compareType, int valueType) {
        Log.d("123", "数据权限过滤valueinfo = " + valueinfo + "  :::  value = " + value + "      " + compareType + "              " + valueType);
        if(valueType == FilterCondition.ValueType.Text
                || valueType == FilterCondition.ValueType.TxtList
                || valueType == FilterCondition.ValueType.IntList
                || valueType == FilterCondition.ValueType.EmptyDate){
            // String.valueOf turns a null argument into the text "null", so in every branch below
            // a null input and the literal text "null" are treated alike.
            String nsNSValueInfo = String.valueOf(valueinfo);
            String NSValue = String.valueOf(value);
            if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual){
                if(!("null".equals(nsNSValueInfo)) && !("null".equals(NSValue))){
                    // 如果比较，都不为空，则再进行Equal判断
                    if(NSValue.trim().equals(nsNSValueInfo.trim())){
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    // 如果有一个为空，需要进一步判断，另一个是否也是空
                    if(("null".equals(nsNSValueInfo) || TextUtils.isEmpty(nsNSValueInfo)) && ("null".equals(NSValue) || TextUtils.isEmpty(NSValue))){
                        // 两者都为 "null" 或空串时视为相等
                        return true;
                    }else{
                        return false;
                    }
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual){
                if(!("null".equals(nsNSValueInfo)) && !("null".equals(NSValue))){
                    // 如果比较，都不为空，则再进行NotEqual判断
                    if(!(NSValue.trim().equals(nsNSValueInfo.trim()))){
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    // 如果有一个为空，需要进一步判断，另一个是否也是空
                    if(("null".equals(nsNSValueInfo) && !("null".equals(NSValue)) && !("".equals(NSValue)))){
                        // NSValue 不是“null”和空， nsNSValueInfo 是空
                        return true;
                    }else{
                        return false;
                    }
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater){
                // compareTo orders by character code, not by numeric value, so "10" is less than
                // "9" and "a" is greater than "B".
                if(nsNSValueInfo.compareTo(NSValue) > 0){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual){
                if(nsNSValueInfo.compareTo(NSValue) >= 0){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess){
                if(nsNSValueInfo.compareTo(NSValue) < 0){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual){
                if(nsNSValueInfo.compareTo(NSValue) <= 0){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike){
                // valueinfo 为字符串 "null" 时视为空，直接返回 false
                if("null".equals(nsNSValueInfo)){
                    return false;
                }
                // An empty value matches every valueinfo other than "null", since every string
                // contains "". A null value is searched for as the text "null".
                if(nsNSValueInfo.contains(NSValue)){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike){
                // valueinfo 为字符串 "null" 时视为空，直接返回 true
                if("null".equals(nsNSValueInfo)){
                    return true;
                }
                // By the same rule, NotLike with an empty value is false unless valueinfo is null
                // or "null".
                return !nsNSValueInfo.contains(NSValue);
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith){
                // valueinfo 为字符串 "null" 时视为空，直接返回 false
                if("null".equals(nsNSValueInfo)){
                    return false;
                }
                if(nsNSValueInfo.startsWith(NSValue)){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith){
                // valueinfo 为字符串 "null" 时视为空，直接返回 false
                if("null".equals(nsNSValueInfo)){
                    return false;
                }
                if(nsNSValueInfo.endsWith((String) NSValue)){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else if(valueType == FilterCondition.ValueType.Number){
            // Exception also catches the ClassCastException from a non-String argument and the
            // NullPointerException from null. In each case the number stays 0, so "abc" Equal "0"
            // yields true.
            float valueinfoNumber = 0;
            try{
                valueinfoNumber = Float.parseFloat((String) valueinfo);
            } catch (Exception e) {
                Log.d("AppDbHelper", "比较数字类型时，参数转换异常----" + valueinfo + " ：： ");
            }
            float valueNumber = 0;
            try{
                valueNumber = Float.parseFloat((String) value);
            }catch (Exception e){
                Log.d("AppDbHelper", "比较数字类型时，参数转换异常---- ：： " + value);
            }
            if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual){
                if(valueinfoNumber == valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual){
                if(valueinfoNumber != valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater){
                if(valueinfoNumber > valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual){
                if(valueinfoNumber >= valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess){
                if(valueinfoNumber < valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual){
                if(valueinfoNumber <= valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith){
                return false;
            }else{
                return false;
            }
        }else if(valueType == FilterCondition.ValueType.Bool){
            // Both inputs must be String or null. Any other type throws ClassCastException here,
            // which this method does not catch.
            String valueInfoString = (String) valueinfo;
            // parseBoolean is true only for "true" in any letter case. Null, "" and "yes" all give
            // false, so null Equal "false" yields true.
            boolean valueInfoBool = Boolean.parseBoolean(valueInfoString != null ? valueInfoString.toLowerCase() : valueInfoString);
            String valueString = (String) value;
            boolean valueBool = Boolean.parseBoolean(valueString != null ? valueString.toLowerCase() : valueString);
            if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual){
                if(valueInfoBool == valueBool){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual){
                if(valueInfoBool != valueBool){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith){
                return false;
            }else{
                return false;
            }
        }
        else if(valueType == FilterCondition.ValueType.Date){
            // Date类型都是字符串，因此转换成string去做比较
            String valueInfoDate = String.valueOf(valueinfo);
            String valueDate = String.valueOf(value);
            if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater || compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual){
                // 大于或者大于等于：如果valueInfo为字符串“null”，则认为是空日期
                if("null".equals(valueInfoDate)){
                    return false;
                }else{
                    // Dates are compared as text, so the order holds only when both strings share
                    // one zero-padded layout such as yyyy-MM-dd. A missing value is compared as
                    // the text "null".
                    int compareResult = valueInfoDate.compareTo(valueDate);
                    //大于等于
                    return compareResult >= 0;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess || compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual){
                // 小于或小于等于：空日期默认为最小可能的日期
                // 如果valueInfo为字符串“null”，则认为是空日期
                if("null".equals(valueInfoDate)){
                    return true;
                }else{
                    int compareResult = valueInfoDate.compareTo(valueDate);
                    //小于等于
                    return compareResult <= 0;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith){
                return false;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Decides whether valueinfo satisfies "valueinfo compareType value". A null on either side
     * always yields false. Within each compare type the string, number and date checks run in that
     * order. The first one that matches returns true; one that does not match falls through to the
     * next, and the method ends at false.
     */
    private boolean eventUserFitValueInfo(Object valueinfo, Object value, int compareType) {
        Log.d("123", " valueinfo = " + valueinfo + "  :::  value = " + value);
        if (valueinfo == null) {
            return false;
        }
        if (value == null) {
            return false;
        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).equals((String) value)) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                // Both strings must parse as long here. A NumberFormatException is not caught and
                // leaves this method.
                if (Long.parseLong((String) valueinfo) == Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    // The pattern needs a timestamp with an offset such as "+08:00" or "Z".
                    // getTime compares instants, so 10:00:00+08:00 equals 02:00:00Z. A parse
                    // failure is printed and the method ends at false.
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() == d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual) {
            if (isNSString(valueinfo, value)) {
                if (!((String) valueinfo).equals((String) value)) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) != Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() != d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).compareTo((String) value) > 0) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) > Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() > d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).compareTo((String) value) >= 0) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) >= Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() >= d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).compareTo((String) value) < 0) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) < Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() < d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).compareTo((String) value) <= 0) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) <= Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() <= d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike) {
            // The number case is read as text here too, so both inputs must be String. For
            // example, valueinfo "123" is Like "2".
            if (isNSString(valueinfo, value) || isNSNumber(valueinfo, value)) {
                if (((String) valueinfo).contains((String) value)) {
                    return true;
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike) {
            if (isNSString(valueinfo, value) || isNSNumber(valueinfo, value)) {
                if (!((String) valueinfo).contains((String) value)) {
                    return true;
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith) {
            if (isNSString(valueinfo, value) || isNSNumber(valueinfo, value)) {
                if (((String) valueinfo).startsWith((String) value)) {
                    return true;
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith) {
            if (isNSString(valueinfo, value) || isNSNumber(valueinfo, value)) {
                if (((String) valueinfo).endsWith((String) value)) {
                    return true;
                }
            }

        } else {
            return false;
        }
        return false;
    }

}
