// Stand-in for harjot's VectorMaster library (com.sdsmdg.harjot.vectormaster), which is not
// served here: reads the <path> elements of a vector drawable resource so that a path can be
// looked up by its android:name.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VectorMasterDrawable {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final List<PathModel> pathModels = new ArrayList<>();

    public VectorMasterDrawable(Context context, int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    String name = parser.getAttributeValue(ANDROID_NS, "name");
                    String pathData = parser.getAttributeValue(ANDROID_NS, "pathData");
                    if (pathData != null) {
                        pathModels.add(new PathModel(name, pathData));
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read vector drawable " + resId, e);
        } finally {
            parser.close();
        }
    }

    /** The path whose android:name is name, or null when the vector has none. */
    public PathModel getPathModelByName(String name) {
        for (PathModel pathModel : pathModels) {
            if (name.equals(pathModel.getName())) {
                return pathModel;
            }
        }
        return null;
    }
}
