// Stand-in for kbeanie's image-chooser library (com.kbeanie.imagechooser), which is not served
// here: the callbacks of ImageChooserManager. As in the library, they run on a worker thread.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
