/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): told when a load into a view succeeds or fails. */
package com.squareup.picasso;

public interface Callback {

    void onSuccess();

    void onError();
}
