/*
 * Reads display metrics and the status bar height and converts pixel positions and sizes measured
 * on the screen into values scaled to a design size. Every conversion computes value /
 * screenDimension * designDimension / density, optionally subtracts a half-size offset, and
 * truncates to int.
 */
package com.belredex.qiandao.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DevicesUtils {

    /**
     * 获取相关系统尺寸属性
     * 得到手机上方状态栏高度
     * */
    public static int getStatusBarHeight(Context  mcontext){
        int statusBarHeight = 0;
        try{
            // The status bar dimension id is read by reflection from an internal resource class;
            // any failure along the way is printed and leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field f = c.getField("status_bar_height");
            int x = Integer.parseInt(f.get(o).toString());
            statusBarHeight = mcontext.getResources().getDimensionPixelSize(x);
        }catch(Exception e){
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    public static float getDensity(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public static int getHeight(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }


    public static int getWidth(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    /**
     * Example: position 600, displayHeight 1200, designHeight 800, density 2 gives 200, minus size
     * 20 / 2 gives 190.
     */
    public static int getMarrginTop(int size , int position ,int  displayHeight,float densityd,int designHeight,int top,int l){
        float y=0;
        y= position / (float) displayHeight*designHeight/densityd;
        y = (int) (y - (float) size / 2);
        return (int) y;
    }

    public static int getTextMarrginLeft(int size, int position,int displayWidth,float densityd,int designWidth){
        float x=0;
        x= (float)position /(float) displayWidth*(float)designWidth/densityd;
        // Unlike getMarrginTop, the half-size subtracted here is first divided by density.
        x=  (int) (x-((float)size/densityd)/2);
        return (int) x;
    }

    public static int getTextSize(int size, int screenWidth,float densityd,int designWidth){
        float f=0;
        f= (float)size /(float) screenWidth*(float)designWidth/densityd;
        return (int) f;
    }

    public static int getViewHeight(int size, int screenHeight,float densityd,int  designHeight){
        float y=0;
        y= (float)size /(float) screenHeight*(float)designHeight/densityd;
        return (int) y;
    }

    public static int getViewWith(int size, int screenWidth,float densityd,int  designWidth){
        float x=0;
        x= (float)size /(float) screenWidth*(float)designWidth/densityd;
        return (int) x;
    }

    public static int getImageMarrginTop(int position ,int  displayHeight,float densityd,int designHeight,int top){
        float y=0;
        // top / 2 is integer division, so an odd top loses its half before the float subtraction.
        y= (float) position / displayHeight * designHeight / densityd - top / 2;
        return (int) y;
    }

    public static int getImageMarrginLeft(int position ,int  displayWidth,float densityd,int designWidth,int left){
        float x=0;
        x= (float) position / displayWidth * designWidth / densityd - left / 2;
        return (int) x;
    }

    public static void main(String ss[]){
        // Traces to 658/1334*960/1.5 ≈ 315.68, minus 143/2 = 71, giving 244 after truncation.
        int y=getImageMarrginTop(658,1334,1.5f,960,143);
        System.out.print("cc-------------------->"+y);
    }

}
