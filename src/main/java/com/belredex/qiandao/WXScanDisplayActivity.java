/*
 * Shows a QR code built from the "scanUrl" intent extra in a window without a title, with a close
 * button. onCreate encodes the string with ZXing into a 600×600 BitMatrix, converts it pixel by
 * pixel into an RGB_565 bitmap and puts it on the image view. If encoding throws a
 * WriterException, the image is left empty. The close button goes through the base class onClick
 * and then finishes.
 */
package com.belredex.qiandao;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class WXScanDisplayActivity extends BaseActivity {

    ImageView image_wx;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_show_scan);
        String scanUrl = getIntent().getStringExtra("scanUrl");
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        image_wx = (ImageView) findViewById(R.id.image_wx);
        Bitmap bitmap = generateQRCode(scanUrl);
        if (bitmap != null) {
            image_wx.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onInventory(String barcode) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    private Bitmap generateQRCode(String content) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            return bitMatrix2Bitmap(writer.encode(content, BarcodeFormat.QR_CODE, 600, 600));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                // Pixels are stored row-major with i as the column and j as the row. For example,
                // with w = 600 the module at i = 3, j = 2 lands at index 3 + 1200 = 1203.
                rawData[i + (j * w)] = color;
            }
        }

        // RGB_565 is enough because only pure black and pure white are written, and it uses half
        // the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
