package net.sw;

public class AdSelection {

    int weight;
    String title;
    String text;
    String icon;
    String image;
    String url;
    String callToAction;
    String sponsored;
    float rating;
    /** 0: not full screen, 2: landscape, anything else: portrait. */
    int fullScreen;
}
