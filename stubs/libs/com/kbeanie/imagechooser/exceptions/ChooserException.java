// Stand-in for kbeanie's image-chooser library (com.kbeanie.imagechooser), which is not served
// here: the exception that ImageChooserManager.choose() throws when no picker can be started.
package com.kbeanie.imagechooser.exceptions;

public class ChooserException extends Exception {
    public ChooserException(Exception e) {
        super(e);
    }
}
