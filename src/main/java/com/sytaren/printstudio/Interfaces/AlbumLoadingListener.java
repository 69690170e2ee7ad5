/*
 * Callbacks marking the start and the end of an album load.
 */
package com.sytaren.printstudio.Interfaces;

public interface AlbumLoadingListener {
    void onAlbumLoadingStarted();
    void onAlbumLoadingComplete();
}
