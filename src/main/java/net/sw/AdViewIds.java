package net.sw;

public final class AdViewIds {

    public static final int TITLE = R.id.ad_title;
    public static final int TEXT = R.id.ad_text;
    public static final int ICON = R.id.ad_icon;
    public static final int MAIN_IMAGE = R.id.ad_main_image;
    public static final int CALL_TO_ACTION = R.id.ad_call_to_action;
    public static final int AD_CHOICES = R.id.ad_choices;
    public static final int MEDIA = R.id.ad_media;
    public static final int RATING = R.id.ad_rating;
    public static final int SPONSORED = R.id.ad_sponsored;
}
