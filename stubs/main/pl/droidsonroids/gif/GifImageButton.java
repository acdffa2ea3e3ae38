/*
 * Stand-in for GifImageButton of android-gif-drawable (pl.droidsonroids.gif), whose native decoder
 * is built for Android only and cannot load on the JVM. A plain ImageButton that the layout
 * inflates; the activity hands it a GifDrawable with setImageDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Decodes no GIF from the layout's src, unlike the library's GifImageButton.
 */
public class GifImageButton extends ImageButton {

    public GifImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
