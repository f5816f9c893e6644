/*
 * Base ad that setUp must prepare before use: it holds the context, selection, extras and
 * callbacks that its view, shown, full-screen and click methods read.
 */
package net.sw;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.display.FullScreenLauncher;

import java.util.Map;

public abstract class SdkAd implements Ad, View.OnClickListener {

    Context context;
    AdSelection selection;
    private Map<String, Object> extras;
    private CallbackList callbacks;
    private boolean shown;

    void setUp(final Context context, final AdSelection selection, final Map<String, Object> extras, final CallbackList callbacks) {
        this.context = context;
        this.selection = selection;
        this.extras = extras;
        this.callbacks = callbacks;
    }

    public Placement getPlacement() {
        return AdUtils.getPlacement(extras);
    }

    public View createView(final Context context, final AdBuilder builder, final ViewGroup parent) {
        final View view = builder.createView(context, parent, this);
        final AdSize size = AdUtils.getAdSize(extras);
        // Without a size in the extras, the builder's own layout params are kept.
        if (size != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        }
        return view;
    }

    public void reportShown() {
        // The shown flag makes onShown fire at most once per ad, however many times views are made
        // or attached.
        if (!shown) {
            shown = true;
            callbacks.onShown(this);
        }
    }

    void showFullScreen() {
        final int type = AdUtils.getFullScreenType(this);
        // A type of 0 from AdUtils becomes 1.
        FullScreenLauncher.show(context, this, type != 0 ? type : 1, getPlacement().getDisplayOptions());
    }

    @Override
    public void onClick(final View view) {
        // Opens the selection URL in a new task, which the platform needs when the view's context
        // is not an activity; the click callback fires whether or not a URL exists.
        if (!StringUtils.isEmpty(selection.url)) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selection.url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        callbacks.onClicked(this);
    }
}
