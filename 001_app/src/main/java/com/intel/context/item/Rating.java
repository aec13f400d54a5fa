package com.intel.context.item;

public final class Rating extends Item {
    /**
     * Starts at 0, which is outside the 1 to 5 that setRating accepts, so 0 means no rating was
     * ever set.
     */
    private float mRating = 0.0f;
    private String mDomain = null;
    private String mHref = null;
    public Rating() {
        super();
    }
    @Override
    public final String getContextType() {
        return ContextType.RATING.getIdentifier();
    }
    /**
     * Sets rating.
     * @param rating
     *          The value of rating.
     * @throws IllegalArgumentException if value is less than 1
     *          or more than 5.
     */
    public final void setRating(float rating) {
        // Both bounds are inclusive: 1 and 5 are accepted, while 0.5 or 5.1 throw and leave the
        // previous value in place.
        if (rating < 1f || rating > 5f) {
            throw new IllegalArgumentException("Value out of range.");
        }
        mRating = rating;
    }
    public final float getRating() {
        return mRating;
    }
    /**
     * Sets domain.
     * @param domainURI The domain.
     */
    public final void setDomain(String domainURI) {
        mDomain = domainURI;
    }
    public final String getDomain() {
        return mDomain;
    }
    /**
     * Sets href.
     * @param href The href.
     */
    public final void setHref(String href) {
        mHref = href;
    }
    public final String getHref() {
        return mHref;
    }
}
