// Stand-in for harjot's VectorMaster library (com.sdsmdg.harjot.vectormaster), which is not
// served here: one named <path> of a vector drawable, with its pathData parsed into a Path.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Path;
import android.support.v4.graphics.PathParser;

public class PathModel {

    private final String name;
    private final Path path;

    public PathModel(String name, String pathData) {
        this.name = name;
        this.path = PathParser.createPathFromPathData(pathData);
    }

    public String getName() {
        return name;
    }

    /** The path in the vector's viewport coordinates; callers may transform it in place. */
    public Path getPath() {
        return path;
    }
}
