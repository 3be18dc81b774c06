// Replacement for com.ahmadrosid.svgloader, with the members the app calls: shows the placeholder,
// fetches the SVG with okhttp and draws it with androidsvg; the error placeholder stays when that fails.
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SvgLoader {

    private Activity activity;
    private int placeHolder, errorHolder;

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    public SvgLoader with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public SvgLoader setPlaceHolder(int placeHolder, int errorHolder) {
        this.placeHolder = placeHolder;
        this.errorHolder = errorHolder;
        return this;
    }

    public void load(String url, ImageView imageView) {
        imageView.setImageResource(placeHolder);
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                SVG svg = SVG.getFromInputStream(response.body().byteStream());
                PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
                activity.runOnUiThread(() -> imageView.setImageDrawable(drawable));
            } catch (Exception e) {
                activity.runOnUiThread(() -> imageView.setImageResource(errorHolder));
            }
        }).start();
    }
}
