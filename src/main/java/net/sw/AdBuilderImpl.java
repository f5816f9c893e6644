package net.sw;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

public class AdBuilderImpl implements AdBuilder {

    private final Context context;
    private int layout;
    private int titleId;
    private int textId;
    private int iconId;
    private int mainImageId;
    private int callToActionId;
    private int adChoicesId;
    private int mediaId;
    private int ratingId;
    private int sponsoredId;

    public AdBuilderImpl(final Context context) {
        this.context = context;
    }

    public AdBuilderImpl layout(final int layout) {
        this.layout = layout;
        return this;
    }

    public AdBuilderImpl titleId(final int titleId) {
        this.titleId = titleId;
        return this;
    }

    public AdBuilderImpl textId(final int textId) {
        this.textId = textId;
        return this;
    }

    public AdBuilderImpl iconId(final int iconId) {
        this.iconId = iconId;
        return this;
    }

    public AdBuilderImpl mainImageId(final int mainImageId) {
        this.mainImageId = mainImageId;
        return this;
    }

    public AdBuilderImpl callToActionId(final int callToActionId) {
        this.callToActionId = callToActionId;
        return this;
    }

    public AdBuilderImpl adChoicesId(final int adChoicesId) {
        this.adChoicesId = adChoicesId;
        return this;
    }

    public AdBuilderImpl mediaId(final int mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public AdBuilderImpl ratingId(final int ratingId) {
        this.ratingId = ratingId;
        return this;
    }

    public AdBuilderImpl sponsoredId(final int sponsoredId) {
        this.sponsoredId = sponsoredId;
        return this;
    }

    @Override
    public View createView(final Context context, final ViewGroup parent, final SdkAd ad) {
        final View view = LayoutInflater.from(context).inflate(layout, parent, false);
        final AdSelection selection = ad.selection;
        setText(view, titleId, selection.title);
        setText(view, textId, selection.text);
        setText(view, sponsoredId, selection.sponsored);
        final TextView callToAction = setText(view, callToActionId, selection.callToAction);
        if (callToAction != null) {
            callToAction.setOnClickListener(ad);
        }
        final View rating = view.findViewById(ratingId);
        if (rating instanceof RatingBar) {
            ((RatingBar) rating).setRating(selection.rating);
        }
        setImage(view, iconId, selection.icon);
        setImage(view, mainImageId, selection.image);
        return view;
    }

    private static TextView setText(final View view, final int id, final String text) {
        final TextView textView = view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
        return textView;
    }

    private void setImage(final View view, final int id, final String url) {
        final ImageView imageView = view.findViewById(id);
        if (imageView != null && url != null) {
            final File file = CacheWriter.fileFor(url, DeviceUtils.getCacheLocation(context));
            if (file.exists()) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
        }
    }
}
