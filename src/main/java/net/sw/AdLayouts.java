package net.sw;

public final class AdLayouts {

    public static final int LAYOUT_DEFAULT = R.layout.ad_default;
    public static final int LAYOUT_PRELOAD = R.layout.ad_preload;
}
