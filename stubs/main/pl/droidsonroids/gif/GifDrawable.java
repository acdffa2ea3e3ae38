/*
 * Stand-in for GifDrawable of android-gif-drawable (pl.droidsonroids.gif), whose native decoder is
 * built for Android only and cannot load on the JVM. It reads the GIF with the JDK's javax.imageio
 * reader, keeps the composed frames and their delays, and plays them on android.os.SystemClock.
 * Only the members that SkySatActivity calls are here.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

public class GifDrawable extends Drawable {

    private final List<Bitmap> frames = new ArrayList<>();
    /** Start of each frame, in ms of animation time from the start of a loop. */
    private final List<Long> frameStarts = new ArrayList<>();
    private long loopDuration;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Runnable redraw = this::invalidateSelf;

    /**
     * Starts false, so nothing plays until start is called, whereas the library's GifDrawable
     * starts playing as soon as it is made.
     */
    private boolean running;
    private float speed = 1f;
    private int loopCount;
    /** Animation time played up to markTime, which is the uptime of the last start, speed change or seek. */
    private long played;
    private long markTime;

    public GifDrawable(File file) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        ImageReader reader = readers.next();
        try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
            if (input == null) {
                throw new IOException("Cannot open " + file);
            }
            reader.setInput(input);
            int count = reader.getNumImages(true);
            Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
                    "LogicalScreenDescriptor");
            BufferedImage canvas = new BufferedImage(attribute(screen, "logicalScreenWidth"),
                    attribute(screen, "logicalScreenHeight"), BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < count; i++) {
                Node metadata = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(metadata, "ImageDescriptor");
                Node control = child(metadata, "GraphicControlExtension");
                int left = attribute(descriptor, "imageLeftPosition");
                int top = attribute(descriptor, "imageTopPosition");
                BufferedImage image = reader.read(i);
                canvas.createGraphics().drawImage(image, left, top, null);
                int[] pixels = canvas.getRGB(0, 0, canvas.getWidth(), canvas.getHeight(), null, 0, canvas.getWidth());
                frames.add(Bitmap.createBitmap(pixels, canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888));
                frameStarts.add(loopDuration);
                // Delays are in hundredths of a second; a GIF that gives none shows each frame for 100 ms.
                int delay = control == null ? 0 : attribute(control, "delayTime") * 10;
                loopDuration += delay > 0 ? delay : 100;
                if (control != null && "restoreToBackgroundColor".equals(
                        ((IIOMetadataNode) control).getAttribute("disposalMethod"))) {
                    canvas.getRaster().setDataElements(left, top, image.getWidth(), image.getHeight(),
                            new int[image.getWidth() * image.getHeight()]);
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Not a GIF: " + file, e);
        } finally {
            reader.dispose();
        }
        if (frames.isEmpty()) {
            throw new IOException("No frames in " + file);
        }
    }

    private static Node child(Node parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return node;
            }
        }
        return null;
    }

    private static int attribute(Node node, String name) {
        return Integer.parseInt(((IIOMetadataNode) node).getAttribute(name));
    }

    private long position() {
        long position = played;
        if (running) {
            position += (long) ((SystemClock.uptimeMillis() - markTime) * speed);
        }
        if (loopCount > 0 && position >= loopCount * loopDuration) {
            return loopCount * loopDuration - 1;
        }
        return position;
    }

    private void mark() {
        played = position();
        markTime = SystemClock.uptimeMillis();
    }

    public void start() {
        mark();
        running = true;
    }

    public void stop() {
        mark();
        running = false;
    }

    /**
     * Takes any factor here, while the library's setSpeed throws IllegalArgumentException for a
     * factor that is not positive.
     */
    public void setSpeed(float factor) {
        mark();
        speed = factor;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void seekToFrame(int frameIndex) {
        mark();
        played = played / loopDuration * loopDuration + frameStarts.get(frameIndex);
        invalidateSelf();
    }

    public int getNumberOfFrames() {
        return frames.size();
    }

    public int getCurrentFrameIndex() {
        return frameAt(position() % loopDuration);
    }

    /** The frame shown at the given time within a loop. */
    private int frameAt(long time) {
        int index = 0;
        while (index + 1 < frameStarts.size() && frameStarts.get(index + 1) <= time) {
            index++;
        }
        return index;
    }

    @Override
    public void draw(Canvas canvas) {
        long time = position() % loopDuration;
        int index = frameAt(time);
        canvas.drawBitmap(frames.get(index), null, getBounds(), paint);
        if (running) {
            // Draws again when the next frame is due, in place of any redraw already waiting.
            long next = index + 1 < frameStarts.size() ? frameStarts.get(index + 1) : loopDuration;
            unscheduleSelf(redraw);
            scheduleSelf(redraw, SystemClock.uptimeMillis() + (long) ((next - time) / speed) + 1);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
