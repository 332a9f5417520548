/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): told when a load into a view succeeds or fails. */
package com.squareup.picasso;

public interface Callback {

    void onSuccess();

    void onError();

    /** A callback that does nothing, for overriding one of the two. */
    class EmptyCallback implements Callback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }
    }
}
