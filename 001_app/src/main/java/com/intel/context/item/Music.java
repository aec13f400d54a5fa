/*
 * Holds a music context item with a title, an author and an album, which Gson writes and reads
 * under the JSON keys named in the annotations. Each field starts null and has a plain getter and
 * setter with no checks, so an unset value comes back as null.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

public final class Music extends Item {
   @SerializedName("title")
    private String mTitle = null;
    @SerializedName("author")
    private String mAuthor = null;
    @SerializedName("album")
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
