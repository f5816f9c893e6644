package net.sw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface AdBuilder {

    View createView(Context context, ViewGroup parent, SdkAd ad);
}
