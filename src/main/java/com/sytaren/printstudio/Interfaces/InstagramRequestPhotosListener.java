/*
 * Callbacks reporting whether a request for Instagram photos completed or failed.
 */
package com.sytaren.printstudio.Interfaces;

public interface InstagramRequestPhotosListener {
    void onRequestPhotosComplete();
    void onRequestPhotosFailed();
}
