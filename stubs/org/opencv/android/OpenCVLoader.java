// Stand-in for OpenCV's Android loader, whose natives can't load on a desktop JVM: it loads the
// natives that the org.openpnp:opencv jar carries for this machine instead.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
