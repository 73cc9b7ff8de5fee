package com.belredex.entry;

/**
 * Image processing options for a face request; the rate is sent as a string.
 */
public class OptionsImageBean {

    public boolean auto_flip;
    public boolean auto_rotate;
    public boolean return_face_image;
    public int return_topk_face;

    public int image_type;
    public String true_negative_rate; //"0.001", # fpr = 0.1%
}
