/*
 * Wraps one int that ThumbnailAdapter loads as a drawable resource id.
 */
package com.valleza.eidframe;

public class ImageItem {

    private int value;

    public ImageItem() {
    }

    public ImageItem(int resid) {
        this.value = resid;
    }

    public int getValue() {
        return this.value;
    }
}
