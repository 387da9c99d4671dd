// Stand-in for CameraX's PreviewView (androidx.camera.view, not served): the camera preview's place in the layout.
// No camera here, so it stays an empty frame; zxing-lite's DefaultCameraScan is handed it.
// (Java, not Kotlin: the served zxing-lite classes refer to it, and kotlinc resolves such references in Java only.)
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
