package net.sw;

public class AdSize {

    public final int width;
    public final int height;

    public AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
