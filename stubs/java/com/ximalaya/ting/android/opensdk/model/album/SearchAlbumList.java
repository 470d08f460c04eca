/*
 * Stand-in for the Ximalaya open SDK's SearchAlbumList: one page of albums found by a search.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class SearchAlbumList extends AlbumList {
}
