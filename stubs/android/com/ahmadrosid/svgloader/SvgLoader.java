/*
 * Stand-in for the SVG loader library, which no registry here serves: written for this project
 * from its callers. It fetches with OkHttp and hands the parsing on to AndroidSVG.
 */
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows an SVG from a URL in an ImageView: the placeholder at once, then the drawn SVG, or the
 * error image when it can't be fetched or read.
 */
public class SvgLoader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private Activity activity;
    private int placeholder;
    private int error;

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    public SvgLoader with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public SvgLoader setPlaceHolder(int placeholder, int error) {
        this.placeholder = placeholder;
        this.error = error;
        return this;
    }

    public void load(String url, ImageView imageView) {
        imageView.setImageResource(placeholder);
        new Thread(() -> {
            PictureDrawable drawable = null;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) {
                    drawable = new PictureDrawable(SVG.getFromInputStream(response.body().byteStream()).renderToPicture());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final PictureDrawable result = drawable;
            activity.runOnUiThread(() -> {
                if (result != null) {
                    imageView.setImageDrawable(result);
                } else {
                    imageView.setImageResource(error);
                }
            });
        }).start();
    }
}
