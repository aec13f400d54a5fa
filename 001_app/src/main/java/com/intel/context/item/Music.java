package com.intel.context.item;

import aj.b_2;

/**
 * Every field starts as null and the getters return it unchanged, so callers must handle null for
 * any value never set.
 */
public final class Music extends Item {
   @b_2(a = "title")
    private String mTitle = null;
    @b_2(a = "author")
    private String mAuthor = null;
    @b_2(a = "album")
    private String mAlbum = null;
    public Music() {
        super();
    }
    public final String getTitle() {
        return mTitle;
    }
    public final void setTitle(String title) {
        mTitle = title;
    }
    public final String getAuthor() {
        return mAuthor;
    }
    public final void setAuthor(String author) {
        mAuthor = author;
    }
    public final String getAlbum() {
        return mAlbum;
    }
    public final void setAlbum(String album) {
        mAlbum = album;
    }
    @Override
    public final String getContextType() {
        return ContextType.MUSIC.getIdentifier();
    }
}
