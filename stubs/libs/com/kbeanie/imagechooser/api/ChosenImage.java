// Stand-in for kbeanie's image-chooser library (com.kbeanie.imagechooser), which is not served
// here: the picked image, as a path to a local file.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
