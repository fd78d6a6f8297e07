/*
 * Shows the message for a score draw result, with an image and a confirm control whose visibility
 * depends on the result code. The constructor sets the layout and window, then the views, then the
 * message text, because the views need the layout to exist first.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.util.BitmapUtil;
import com.ymts.wwzb.R;

import java.io.InputStream;

/**
 * Score draw gain dialog
 */
public class ScoreDrawGainDialog extends Dialog {
    private int drawResult;

    public ScoreDrawGainDialog(Context context,
                               int theme, String resultMsg, int drawResult) {
        super(context, theme);
        this.drawResult = drawResult;
        configureWindow(context);
        initViews();
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(resultMsg);
    }

    private void initViews() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // A result of 0 hides both the image and the confirm control, leaving only the message,
        // with an outside tap or back to close; any other value, even a negative one, shows both.
        if(0 == drawResult) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        final ImageView confirm = (ImageView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreDrawGainDialog.this.dismiss();
            }
        });

        if(0 != drawResult) {
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
        }
        // The image is decoded even when hidden; a failed decode gives null and an empty image
        // view.
        imageView.setImageBitmap(loadRawBitmap(R.drawable.score_draw_winning));
    }

    private void configureWindow(Context context) {
        setContentView(R.layout.dialog_score_draw_gain);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplaySize.getScreenSize(context).first - 100;

        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Out-of-memory and other failures while reading the raw resource are logged and turned into a
     * null result.
     */
    public Bitmap loadRawBitmap(int id) {
        Bitmap bm = null;
        try {
            InputStream is = getContext().getResources().openRawResource(id);
            bm = BitmapUtil.readBitmap(is);
        }catch (OutOfMemoryError e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return bm;
    }
}
