/*
 * Inline ad that reports itself shown as soon as its view is created; reportShown fires only once
 * per ad.
 */
package net.sw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class InlineAd extends SdkAd {

    @Override
    public View createView(final Context context, final AdBuilder builder, final ViewGroup parent) {
        final View view = super.createView(context, builder, parent);
        reportShown();
        return view;
    }
}
