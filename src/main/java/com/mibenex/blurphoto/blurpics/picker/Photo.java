/*
 * Holds one grid item: the source string its thumbnail is loaded from, the uri used when the photo
 * is opened, shared or deleted, and a changeable selected flag.
 */
package com.mibenex.blurphoto.blurpics.picker;

public class Photo {

    protected String source;
    protected String uri;
    protected boolean selected;

    public Photo(String source, String uri, boolean selected) {
        this.source = source;
        this.uri = uri;
        this.selected = selected;
    }

    public String getUri() {
        return uri;
    }

    public void setSelected(boolean select) {
        selected = select;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSource() {
        return source;
    }

}
