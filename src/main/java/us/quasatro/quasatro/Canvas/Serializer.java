/*
 * Saves the session on the calling thread's request and restores it later. serialize copies the
 * canvas's CanvasCore before queuing, so the worker writes that copy and not the live core. write
 * emits a versioned binary stream that read consumes field for field in the same order, so any
 * change to the format must touch both methods and VERSION. Images go through writeImage, which
 * skips encoding when the same Image object was last stored under that name. Because clear and
 * both I/O tasks share one executor, they run in the order they are called.
 */
package us.quasatro.quasatro.Canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import us.quasatro.quasatro.Base.Handles;

/**
 * Keeps the editing session in getFilesDir()/session/: one PNG per image and one data file with
 * the layer attributes (quads, flags, blend, opacity, shadow, cut contour, active index, mask
 * colour). All file work runs in order on one background thread; deserialize answers on the main
 * thread.
 */
public class Serializer
{
    /**
     * The callback for both serialize and deserialize. It is always invoked on the main thread.
     */
    public interface OnSerializeListener
    {
        void onSerializeFinished(Canvas canvas);
    }

    /**
     * read rejects a data file whose leading int differs from this value, and a fresh canvas is
     * returned in its place.
     */
    private static final int VERSION = 1;
    private static final String DATA_FILE = "canvas.dat";

    private final File directory;
    /**
     * A single worker runs tasks in the order they are submitted, so a deserialize queued after a
     * serialize reads the data that write produced.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            // A daemon, so a pending session write never keeps the process alive.
            Thread thread = new Thread(runnable, "Serializer");
            thread.setDaemon(true);

            return thread;
        }
    });
    /**
     * Results are posted through the main looper, so listeners never run on the worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The image last written to each file name, so unchanged images are not encoded again. Used on
     * the worker thread only.
     */
    private final HashMap<String, WeakReference<Image>> written = new HashMap<>();

    //===== CONSTRUCTORS ==========================
    public Serializer(Context context)
    {
        // Only the path is set here. write creates the directory when it is first needed.
        directory = new File(context.getFilesDir(), "session");
    }

    //===== API ===================================
    /**
     * Snapshots canvas now and writes the snapshot in the background. listener may be null; it is
     * called on the main thread with canvas once the session is written.
     */
    public void serialize(final Canvas canvas, final OnSerializeListener listener)
    {
        // When the handle has no core, nothing is queued and the listener is never called.
        CanvasCore core = CanvasCore.of(canvas.getHandle());

        if (null == core)
        {
            return;
        }

        // The copy is made before queuing, so the worker reads it and not the core the UI keeps
        // editing.
        final CanvasCore snapshot = core.copy();

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    write(snapshot);
                }
                catch (IOException e)
                {
                    // A session that cannot be written is simply not restored.
                }

                // The listener is called whether or not the write succeeded.
                if (null != listener)
                {
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onSerializeFinished(canvas);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the stored session in the background and hands it to listener on the main thread: a
     * new empty Canvas when nothing (readable) is stored.
     */
    public void deserialize(final OnSerializeListener listener)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                CanvasCore core;

                try
                {
                    // An EOF or I/O error from a short or missing file, or a runtime error from
                    // bad values, gives null, and a fresh canvas is used.
                    core = read();
                }
                catch (IOException | RuntimeException e)
                {
                    core = null;
                }

                // Handles.put registers the restored core and returns the handle the new Canvas is
                // built on.
                final Canvas canvas = (null != core) ? new Canvas(Handles.put(core)) : new Canvas();

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // listener has to be non-null here; unlike serialize, there is no check.
                        listener.onSerializeFinished(canvas);
                    }
                });
            }
        });
    }

    /**
     * Deletes the stored session (after any writes already queued).
     */
    public void clear()
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Emptying the cache forces the next write to encode every image again.
                written.clear();

                File[] files = directory.listFiles();
                if (null != files)
                {
                    for (File file : files)
                    {
                        // Every file in the directory goes, including leftover temp files. The
                        // directory itself stays.
                        file.delete();
                    }
                }
            }
        });
    }

    //===== WRITING ===============================
    private void write(CanvasCore core) throws IOException
    {
        if (!directory.isDirectory() && !directory.mkdirs())
        {
            throw new IOException("no session directory");
        }

        // Collects each PNG name this write refers to. Those files survive the cleanup at the end.
        HashSet<String> used = new HashSet<>();
        // The data goes to a temp file first. If writing fails partway, the previous canvas.dat is
        // left untouched.
        File temp = new File(directory, DATA_FILE + ".tmp");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));

        try
        {
            // The order of these fields is the format: read takes the same values in the same
            // order.
            out.writeInt(VERSION);
            out.writeInt(core.activeIndex);
            out.writeBoolean(core.displayLayerAlphas);
            out.writeBoolean(core.hasMask);
            out.writeFloat(core.maskColor.getR());
            out.writeFloat(core.maskColor.getG());
            out.writeFloat(core.maskColor.getB());
            out.writeFloat(core.maskColor.getA());

            // A presence flag comes before the optional background record.
            out.writeBoolean(null != core.background);
            if (null != core.background)
            {
                writeLayer(out, core.background, "bg", used);
            }

            out.writeInt(core.layers.size());
            for (int i = 0; i < core.layers.size(); ++i)
            {
                ForegroundLayer fg = core.layers.get(i);

                // File names come from the layer index. After a reorder, the same name can hold a
                // different Image, and because the cache compares objects by identity, that image
                // is rewritten.
                writeLayer(out, fg, "fg" + i, used);
                out.writeInt(fg.blend().getValue());
                out.writeFloat(fg.alpha());
                writeImage(out, fg.blendMask(), "fg" + i + "_mask", used);
                writeQuad(out, fg.shadowQuad());
                out.writeFloat(fg.shadowAlpha());
                out.writeFloat(fg.shadowBlur());
                out.writeBoolean(fg.isText());

                ArrayList<PointF> contour = fg.getCutContour();
                // -1 stands for a null contour, which is kept apart from an empty one that is
                // written as 0.
                out.writeInt(null != contour ? contour.size() : -1);
                if (null != contour)
                {
                    for (PointF p : contour)
                    {
                        out.writeFloat(p.x);
                        out.writeFloat(p.y);
                    }
                }
            }
        }
        finally
        {
            // Closing flushes the buffered stream. The rename below only runs once all the data is
            // on file.
            out.close();
        }

        // The new data file takes the place of the old one only after it is fully written.
        if (!temp.renameTo(new File(directory, DATA_FILE)))
        {
            throw new IOException("session data not stored");
        }

        // Images no longer referenced go.
        File[] files = directory.listFiles();
        if (null != files)
        {
            for (File file : files)
            {
                // Only PNG files left out of this write are deleted, together with their cache
                // entries. Temp files are not touched here.
                if (file.getName().endsWith(".png") && !used.contains(file.getName()))
                {
                    written.remove(file.getName());
                    file.delete();
                }
            }
        }
    }

    private void writeLayer(DataOutputStream out, Layer layer, String name, HashSet<String> used) throws IOException
    {
        // A layer record is: image, quad, cut-out flag. readLayer reads it in the same order.
        writeImage(out, layer.image(), name, used);
        writeQuad(out, layer.quad());
        out.writeBoolean(layer.isCutout());
    }

    private void writeImage(DataOutputStream out, Image image, String name, HashSet<String> used) throws IOException
    {
        out.writeBoolean(null != image);

        if (null == image)
        {
            return;
        }

        String fileName = name + ".png";
        File file = new File(directory, fileName);
        WeakReference<Image> last = written.get(fileName);

        // The name is recorded and written into the stream even when encoding is skipped, so the
        // cleanup keeps the file and read can find it.
        used.add(fileName);
        out.writeUTF(fileName);

        // Encoding is skipped only when this very Image object was last stored under the name and
        // the file still exists. A collected weak reference returns null and forces a rewrite.
        if (null != last && last.get() == image && file.isFile())
        {
            return;
        }

        File temp = new File(directory, fileName + ".tmp");
        OutputStream stream = new BufferedOutputStream(new FileOutputStream(temp));

        try
        {
            image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        finally
        {
            stream.close();
        }

        // The image is encoded to a temp file and renamed over the old one, so a failed encode
        // leaves the earlier PNG in place.
        if (!temp.renameTo(file))
        {
            throw new IOException("image not stored");
        }

        // The cache is updated only after the file is in place.
        written.put(fileName, new WeakReference<>(image));
    }

    private static void writeQuad(DataOutputStream out, Quad quad) throws IOException
    {
        out.writeBoolean(null != quad);

        if (null == quad)
        {
            return;
        }

        // readQuad reads exactly eight floats as four x,y pairs, so quadPoints has to yield eight
        // values in the order the Quad constructor expects.
        for (float value : Layer.quadPoints(quad))
        {
            out.writeFloat(value);
        }

        // A missing initial rect is stored as an empty one, all zeros.
        RectF initial = (null != quad.getInitialRect()) ? quad.getInitialRect() : new RectF();
        out.writeFloat(initial.left);
        out.writeFloat(initial.top);
        out.writeFloat(initial.right);
        out.writeFloat(initial.bottom);
    }

    //===== READING ===============================
    private CanvasCore read() throws IOException
    {
        File file = new File(directory, DATA_FILE);

        // With no data file there is nothing to restore. null leads to a fresh canvas.
        if (!file.isFile())
        {
            return null;
        }

        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

        try
        {
            if (VERSION != in.readInt())
            {
                return null;
            }

            CanvasCore core = new CanvasCore();
            // The active index is held back until the layer count is known, so it can be checked
            // against the count.
            int activeIndex = in.readInt();
            core.displayLayerAlphas = in.readBoolean();
            core.hasMask = in.readBoolean();
            // Java evaluates arguments left to right, which matches the r, g, b, a order of write.
            core.maskColor = new Color(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());

            if (in.readBoolean())
            {
                core.background = new Layer();
                // The background record was written with writeLayer, so readLayer reads exactly
                // those fields.
                readLayer(in, core.background);
            }

            int count = in.readInt();
            for (int i = 0; i < count; ++i)
            {
                ForegroundLayer fg = new ForegroundLayer();

                readLayer(in, fg);
                fg.setBlend(blendMode(in.readInt()));
                fg.setAlpha(in.readFloat());
                fg.setBlendMask(readImage(in));
                fg.setShadowQuad(readQuad(in));
                fg.setShadowAlpha(in.readFloat());
                fg.setShadowBlur(in.readFloat());
                fg.setIsText(in.readBoolean());

                int points = in.readInt();
                // A count of -1 leaves the contour unset. A count of 0 stores an empty list.
                if (points >= 0)
                {
                    ArrayList<PointF> contour = new ArrayList<>(points);
                    for (int k = 0; k < points; ++k)
                    {
                        contour.add(new PointF(in.readFloat(), in.readFloat()));
                    }
                    fg.setCutContourShared(contour);
                }

                core.layers.add(fg);
            }

            // An out-of-range index becomes -1. For example, a stored 5 with 3 layers gives -1.
            core.activeIndex = (activeIndex >= 0 && activeIndex < count) ? activeIndex : -1;

            // A core that fails isValid is treated like no session at all.
            return core.isValid() ? core : null;
        }
        finally
        {
            in.close();
        }
    }

    private void readLayer(DataInputStream in, Layer layer) throws IOException
    {
        layer.setImage(readImage(in));

        Quad quad = readQuad(in);
        // A stored null quad keeps the layer's own default quad.
        if (null != quad)
        {
            layer.setQuad(quad);
        }

        layer.setIsCutout(in.readBoolean());
    }

    private Image readImage(DataInputStream in) throws IOException
    {
        if (!in.readBoolean())
        {
            return null;
        }

        String fileName = in.readUTF();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The preferred config is only a request. The check below converts anything else to
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap;
        InputStream stream = new BufferedInputStream(new FileInputStream(new File(directory, fileName)));

        try
        {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }
        finally
        {
            stream.close();
        }

        // An undecodable file gives a null bitmap, which ends the read like a missing file and
        // results in a fresh canvas.
        if (null == bitmap)
        {
            throw new IOException("image missing: " + fileName);
        }

        if (Bitmap.Config.ARGB_8888 != bitmap.getConfig())
        {
            // The copy is mutable, so the restored image can be edited.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Image image = new Image(bitmap);
        // Registering the decoded image means the next write does not encode it again while it is
        // unchanged.
        written.put(fileName, new WeakReference<>(image));

        return image;
    }

    private static Quad readQuad(DataInputStream in) throws IOException
    {
        if (!in.readBoolean())
        {
            return null;
        }

        float[] points = new float[8];
        for (int i = 0; i < 8; ++i)
        {
            points[i] = in.readFloat();
        }

        // The four floats fill left, top, right and bottom in the order writeQuad wrote them.
        RectF initial = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());

        // The points are used in the stored order, so quadPoints and this constructor have to
        // agree on the corner order.
        return new Quad(initial, new PointF[] {
            new PointF(points[0], points[1]), new PointF(points[2], points[3]),
            new PointF(points[4], points[5]), new PointF(points[6], points[7])});
    }

    private static BlendMode blendMode(int value)
    {
        for (BlendMode mode : BlendMode.values())
        {
            if (mode.getValue() == value)
            {
                return mode;
            }
        }

        // A value that matches no mode, for example one from a newer mode list, falls back to
        // normal.
        return BlendMode.normal;
    }
}
