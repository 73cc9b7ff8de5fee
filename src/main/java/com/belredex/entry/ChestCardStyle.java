package com.belredex.entry;

import java.util.List;

/** Badge layout (Spot.PrintSetting JSON): paper size and positioned fields. */
public class ChestCardStyle {
    public PaperSize Paper;
    public List<CardStyleField> Fields;

    public static class PaperSize {
        public int RWidth;
        public int RHeight;
    }

    public static class CardStyleField {
        /** Values of System.Drawing.ContentAlignment, as the designer stores them. */
        public static final int AlignmentMiddleLeft = 16;
        public static final int AlignmentMiddleCenter = 32;
        public static final int AlignmentMiddleRight = 64;

        public String Name;
        public String Text;
        public int Left;
        public int Top;
        public int Width;
        public int Height;
        public int Center;
        public int ForeColorArgb;
    }
}
