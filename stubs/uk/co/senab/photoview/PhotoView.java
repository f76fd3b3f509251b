// Stand-in for the PhotoView library's PhotoView (no registry serves the 1.2.x line): a plain
// ImageView, without pinch zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /**
     * Scale type stays as set, unlike PhotoView, which forces MATRIX.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
