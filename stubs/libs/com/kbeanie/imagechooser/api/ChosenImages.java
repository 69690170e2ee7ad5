// Stand-in for kbeanie's image-chooser library (com.kbeanie.imagechooser), which is not served
// here: the type of a multiple-image result. The picker here returns single images only, and the
// app reads none of this type's members.
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
