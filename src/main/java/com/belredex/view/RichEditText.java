package com.belredex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belredex.utils.UploadUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Text editor that shows inserted pictures inline. A picture is stored in the text as
 * UploadUtil.startChar + local path + UploadUtil.endChar, drawn as the image.
 */
public class RichEditText extends EditText {
    private final ArrayList<CharSequence> pathList = new ArrayList<>();
    private final HashMap<String, String> tempImageMap = new HashMap<>();

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inserts the picture at the cursor, scaled to the editor's width, on a line of its own.
     * Nothing is inserted if the file cannot be decoded.
     */
    public void addImage(Uri uri, String path) {
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            return;
        }
        String token = UploadUtil.startChar + path + UploadUtil.endChar;
        SpannableString ss = new SpannableString(token);
        ss.setSpan(new ImageSpan(getContext(), bitmap, ImageSpan.ALIGN_BASELINE), 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable text = getText();
        int start = Math.max(0, getSelectionStart());
        text.insert(start, "\n");
        text.insert(start + 1, ss);
        text.insert(start + 1 + ss.length(), "\n");
        setSelection(start + 2 + ss.length());
        pathList.add(token);
        tempImageMap.put(path, path);
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0) {
            return null;
        }
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (maxWidth <= 0) {
            maxWidth = getResources().getDisplayMetrics().widthPixels;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = Math.max(1, opts.outWidth / maxWidth);
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null && bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
        }
        return bitmap;
    }

    /** The inserted pictures, each as startChar + path + endChar. */
    public ArrayList<CharSequence> getPathList() {
        return pathList;
    }

    /** Local paths of the inserted pictures (path to path), i.e. those still to be uploaded. */
    public HashMap<String, String> getTempImageMap() {
        return tempImageMap;
    }

    /** The text with each picture as its startChar + path + endChar token. */
    public String getTextChanged() {
        return getText().toString();
    }
}
