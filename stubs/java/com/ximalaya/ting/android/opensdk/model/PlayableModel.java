/*
 * Stand-in for the Ximalaya open SDK's PlayableModel: a sound the player can play, known by its id.
 */
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
