// Stand-in for the learned segmenter: cuts the subject out from the user's strokes with a flood fill and a small colour model.
package us.quasatro.quasatro.Oculus;

import android.graphics.Bitmap;

import us.quasatro.quasatro.Base.Handles;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.LineRenderer;

/**
 * Background worker that turns a stroke mask into a foreground mask. Stroke pixels are the
 * uncertain band; a flood fill from the image border through the other pixels gives the
 * background; what it cannot reach lies inside a closed contour and is foreground. Band pixels go
 * to the side whose colour clusters are nearer. Without a closed contour the stroked area itself
 * is the foreground. Only the newest queued mask is processed.
 */
public class CutEngine extends Thread
{
    // Colour clusters per side and k-means rounds
    private static final int CLUSTERS = 4;
    /**
     * A fixed count with no convergence test. Each round reassigns every picked sample and
     * recomputes the means.
     */
    private static final int ROUNDS = 6;
    // Upper bound of colour samples per side
    private static final int MAX_SAMPLES = 16384;

    private final Image image;
    private final int width, height;
    /**
     * ARGB pixels of the image, read by the worker before its first job and reused by all later
     * jobs. Only the worker thread touches it.
     */
    private int[] source;

    private final Object lock = new Object();
    /**
     * A single slot: a new queue call replaces a mask that has not been taken yet, so only the
     * newest waits.
     */
    private int[] pendingMask;
    private boolean pendingIsResult;
    private boolean finished;
    /**
     * Raised by every queue call. A job whose generation no longer matches is abandoned at its
     * next report, and its result is dropped.
     */
    private int generation;
    /**
     * Volatile so progress() can read it without the lock. It is written under the lock by queue,
     * report and the final publish.
     */
    private volatile int progress;

    /**
     * result, model and closed are written together under the lock when a job finishes while still
     * current. The getters read them under the same lock.
     */
    private Image result;
    private Image model;
    private boolean closed;

    //===== LIFE CYCLE ================================
    /**
     * mode: only 0 (outline segmentation) exists. image is the picture to cut, it is not changed.
     */
    public CutEngine(int mode, Image image)
    {
        this.image = image;
        // source and every mask are laid out with this width and height. Masks are indexed up to
        // width * height, so they must have the image's size.
        width = (int) image.width();
        height = (int) image.height();
    }

    public static CutEngine fromHandle(long handle)
    {
        return (CutEngine) Handles.get(handle);
    }

    /**
     * A new registry handle to this engine. The caller releases it; it stays valid after
     * setFinished, so the result can still be read.
     */
    public long duplicateHandle()
    {
        return Handles.put(this);
    }

    /**
     * Stops the worker after the current job. The last result is kept.
     */
    public void setFinished()
    {
        synchronized (lock)
        {
            // notifyAll wakes a worker waiting for a job so that run can return. A running job
            // stops at its next report.
            finished = true;
            lock.notifyAll();
        }
    }

    //===== JOBS ================================
    /**
     * Queues a segmentation of the given stroke mask (alpha > 0 = stroke). The mask is copied at
     * once, so the caller may keep drawing into it.
     */
    public void applyMask(Image strokeMask)
    {
        // The alpha copy is made on the caller's thread before queueing, so later drawing cannot
        // reach the worker.
        queue(alphaOf(strokeMask), false);
    }

    /**
     * Queues a finished foreground mask (alpha >= 128 = foreground): it becomes the result as it is
     * and only the colour model is learned from it.
     */
    public void learnMask(Image foregroundMask)
    {
        queue(alphaOf(foregroundMask), true);
    }

    private void queue(int[] alpha, boolean isResult)
    {
        synchronized (lock)
        {
            pendingMask = alpha;
            pendingIsResult = isResult;
            // Example: if a job of generation 3 is running when a new mask raises the count to 4,
            // the job fails its next report and publishes nothing.
            generation++;
            progress = 0;
            lock.notifyAll();
        }
    }

    /**
     * 0..100 for the newest queued job; 100 means its result is ready.
     */
    public int progress()
    {
        return progress;
    }

    public boolean contourClosed()
    {
        synchronized (lock)
        {
            return closed;
        }
    }

    /**
     * Foreground mask of the last finished job (image size, alpha 255 = foreground), or null.
     */
    public Image resultMask()
    {
        synchronized (lock)
        {
            return result;
        }
    }

    /**
     * Where the colour model of the last finished job says foreground (alpha 255), or null.
     */
    public Image modelMask()
    {
        synchronized (lock)
        {
            return model;
        }
    }

    @Override
    public void run()
    {
        while (true)
        {
            int[] job;
            boolean isResult;
            int jobGeneration;

            synchronized (lock)
            {
                // The loop tolerates spurious wakeups, and finished takes precedence over a
                // pending mask.
                while (!finished && (null == pendingMask))
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                if (finished)
                {
                    return;
                }
                job = pendingMask;
                isResult = pendingIsResult;
                jobGeneration = generation;
                // The slot is emptied under the lock, so a mask queued during processing is picked
                // up on the next pass.
                pendingMask = null;
            }

            // Read here on the worker, once, at the first job.
            if (null == source)
            {
                source = new int[width * height];
                image.getBitmap().getPixels(source, 0, width, 0, 0, width, height);
            }
            process(job, isResult, jobGeneration);
        }
    }

    //===== SEGMENTATION ================================
    private void process(int[] mask, boolean isResult, int jobGeneration)
    {
        int n = width * height;
        boolean[] foreground = new boolean[n];
        boolean[] fgSamples = new boolean[n];
        boolean[] bgSamples = new boolean[n];
        boolean isClosed = false;
        int[][] fgModel;
        int[][] bgModel;

        // A given result is taken as it is: pixels at alpha 128 or more are foreground, and
        // everything else trains the background model.
        if (isResult)
        {
            for (int i = 0; i < n; i++)
            {
                foreground[i] = mask[i] >= 128;
                fgSamples[i] = foreground[i];
                bgSamples[i] = !foreground[i];
            }
            fgModel = cluster(fgSamples);
            bgModel = cluster(bgSamples);
        }
        else
        {
            boolean[] band = new boolean[n];
            for (int i = 0; i < n; i++)
            {
                // Any nonzero alpha counts as stroke, including faint antialiased edges.
                band[i] = mask[i] > 0;
            }
            // Background: everything the border reaches without crossing a stroke
            boolean[] outside = new boolean[n];
            int[] queue = new int[n];
            int tail = 0;
            // Seeds every non-stroke pixel on the four borders. seed marks each pixel as reached,
            // so a corner met twice is queued once.
            for (int x = 0; x < width; x++)
            {
                tail = seed(x, band, outside, queue, tail);
                tail = seed(x + (height - 1) * width, band, outside, queue, tail);
            }
            for (int y = 0; y < height; y++)
            {
                tail = seed(y * width, band, outside, queue, tail);
                tail = seed(y * width + width - 1, band, outside, queue, tail);
            }
            grow(queue, tail, outside, band, false);
            if (!report(jobGeneration, 30))
            {
                return;
            }

            // Counts the enclosed pixels, those that are neither stroke nor reachable from the
            // border. Example: a 1000×800 image (n = 800000) needs at least 800 of them to count
            // as closed, while an image under 1000 pixels needs just one.
            int insideCount = 0;
            for (int i = 0; i < n; i++)
            {
                if (!band[i] && !outside[i])
                {
                    insideCount++;
                }
            }
            // A few pixels trapped between overlapping strokes do not make a contour
            isClosed = insideCount >= Math.max(1, n / 1000);

            for (int i = 0; i < n; i++)
            {
                // For a closed contour the enclosed area trains the foreground; for an open one
                // the strokes do. In both cases the area reachable from the border trains the
                // background.
                fgSamples[i] = isClosed ? (!band[i] && !outside[i]) : band[i];
                bgSamples[i] = outside[i];
            }
            fgModel = cluster(fgSamples);
            bgModel = cluster(bgSamples);
            if (!report(jobGeneration, 60))
            {
                return;
            }

            if (isClosed)
            {
                // Band pixels nearer to the inside colours join the inside when connected to it
                boolean[] candidate = new boolean[n];
                tail = 0;
                for (int i = 0; i < n; i++)
                {
                    // A band pixel becomes a candidate only by colour; whether it joins the
                    // foreground depends on the fill below.
                    candidate[i] = band[i] && isForeground(source[i], fgModel, bgModel);
                    if (fgSamples[i])
                    {
                        foreground[i] = true;
                        queue[tail++] = i;
                    }
                }
                // Grows from the enclosed area into candidate band pixels only, using
                // 4-connectivity. A foreground-coloured band pixel cut off from the grown area
                // stays background.
                grow(queue, tail, foreground, candidate, true);
            }
            else
            {
                // Without a closed contour, the strokes are the foreground as they are; the colour
                // model only affects modelMask.
                System.arraycopy(band, 0, foreground, 0, n);
            }
        }
        if (!report(jobGeneration, 75))
        {
            return;
        }

        int[] resultPixels = new int[n];
        int[] modelPixels = new int[n];
        for (int i = 0; i < n; i++)
        {
            resultPixels[i] = foreground[i] ? LineRenderer.MASK_COLOR : 0;
            // The model mask classifies every pixel by colour alone, regardless of strokes or
            // connectivity.
            modelPixels[i] = isForeground(source[i], fgModel, bgModel) ? LineRenderer.MASK_COLOR : 0;
        }
        Image resultImage = toImage(resultPixels);
        Image modelImage = toImage(modelPixels);

        synchronized (lock)
        {
            // Dropped if a newer job was queued in the meantime, so the getters always return
            // result, model and closed from the same job.
            if (jobGeneration == generation)
            {
                result = resultImage;
                model = modelImage;
                closed = isClosed;
                progress = 100;
            }
        }
    }

    private int seed(int i, boolean[] band, boolean[] reached, int[] queue, int tail)
    {
        if (!band[i] && !reached[i])
        {
            reached[i] = true;
            queue[tail++] = i;
        }
        return tail;
    }

    /**
     * 4-connected fill from the queued pixels. With through == false it spreads over pixels where
     * blocked is false; with through == true over pixels where it is true.
     */
    private void grow(int[] queue, int tail, boolean[] reached, boolean[] blocked, boolean through)
    {
        int head = 0;
        while (head < tail)
        {
            int i = queue[head++];
            // Only the column is needed: left and right neighbours are checked against it, while
            // up and down neighbours are checked by index range.
            int x = i % width;
            if (x > 0)
            {
                tail = visit(i - 1, queue, tail, reached, blocked, through);
            }
            if (x < width - 1)
            {
                tail = visit(i + 1, queue, tail, reached, blocked, through);
            }
            if (i >= width)
            {
                tail = visit(i - width, queue, tail, reached, blocked, through);
            }
            if (i + width < reached.length)
            {
                tail = visit(i + width, queue, tail, reached, blocked, through);
            }
        }
    }

    private static int visit(int j, int[] queue, int tail, boolean[] reached, boolean[] blocked, boolean through)
    {
        // Marking a pixel when it is queued keeps it in the queue at most once, so a queue of n
        // slots cannot overflow.
        if (!reached[j] && (blocked[j] == through))
        {
            reached[j] = true;
            queue[tail++] = j;
        }
        return tail;
    }

    private boolean report(int jobGeneration, int value)
    {
        synchronized (lock)
        {
            // Returns false for a superseded or finished job, and then leaves progress untouched.
            if (jobGeneration != generation || finished)
            {
                return false;
            }
            progress = value;
            return true;
        }
    }

    //===== COLOUR MODEL ================================
    /**
     * k-means centres (r, g, b) of the opaque pixels marked in samples; an empty array when there
     * are none.
     */
    private int[][] cluster(boolean[] samples)
    {
        int count = 0;
        for (int i = 0; i < samples.length; i++)
        {
            // Only pixels with alpha 128 or more count, matching the opacity test in isForeground.
            if (samples[i] && (source[i] >>> 24) >= 128)
            {
                count++;
            }
        }
        if (0 == count)
        {
            return new int[0][];
        }
        // Example: 100000 samples give a stride of 6, and every sixth pixel is picked, 16667 in
        // all; picked has count / stride + 1 slots to hold them.
        int stride = Math.max(1, count / MAX_SAMPLES);
        int[] picked = new int[count / stride + 1];
        int taken = 0;
        int seen = 0;
        for (int i = 0; i < samples.length; i++)
        {
            if (samples[i] && (source[i] >>> 24) >= 128)
            {
                if ((seen++ % stride == 0) && (taken < picked.length))
                {
                    picked[taken++] = source[i];
                }
            }
        }

        int k = Math.min(CLUSTERS, taken);
        int[][] centres = new int[k][];
        for (int c = 0; c < k; c++)
        {
            // The initial centres are spread evenly through the picked list in scan order.
            // Example: with 100 taken and k = 4, samples 0, 25, 50 and 75 are used.
            int colour = picked[(c * taken) / k];
            centres[c] = new int[] {(colour >> 16) & 0xFF, (colour >> 8) & 0xFF, colour & 0xFF};
        }
        for (int round = 0; round < ROUNDS; round++)
        {
            long[][] sums = new long[k][4];
            for (int s = 0; s < taken; s++)
            {
                int colour = picked[s];
                long[] sum = sums[nearest(colour, centres)];
                sum[0] += (colour >> 16) & 0xFF;
                sum[1] += (colour >> 8) & 0xFF;
                sum[2] += colour & 0xFF;
                sum[3]++;
            }
            for (int c = 0; c < k; c++)
            {
                // A centre that won no sample keeps its old value instead of dividing by zero.
                if (sums[c][3] > 0)
                {
                    // Integer division truncates each mean towards zero.
                    centres[c] = new int[] {(int) (sums[c][0] / sums[c][3]), (int) (sums[c][1] / sums[c][3]),
                            (int) (sums[c][2] / sums[c][3])};
                }
            }
        }
        return centres;
    }

    private static int nearest(int colour, int[][] centres)
    {
        int best = 0;
        // A strict less-than, so on a tie the lower index wins.
        int bestDistance = Integer.MAX_VALUE;
        for (int c = 0; c < centres.length; c++)
        {
            int d = distance(colour, centres[c]);
            if (d < bestDistance)
            {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    private static int distance(int colour, int[] centre)
    {
        int dr = ((colour >> 16) & 0xFF) - centre[0];
        int dg = ((colour >> 8) & 0xFF) - centre[1];
        int db = (colour & 0xFF) - centre[2];
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Transparent pixels have no colour and are never foreground. A side without samples loses; a
     * tie goes to the foreground.
     */
    private static boolean isForeground(int colour, int[][] fgModel, int[][] bgModel)
    {
        if (((colour >>> 24) < 128) || (0 == fgModel.length))
        {
            return false;
        }
        if (0 == bgModel.length)
        {
            return true;
        }
        // Squared RGB distances to the nearest centre on each side; alpha plays no part here.
        return distance(colour, fgModel[nearest(colour, fgModel)]) <= distance(colour, bgModel[nearest(colour, bgModel)]);
    }

    //===== PIXELS ================================
    private static int[] alphaOf(Image mask)
    {
        Bitmap bitmap = mask.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++)
        {
            // The unsigned shift keeps the alpha in 0..255 and drops the colour channels.
            pixels[i] = pixels[i] >>> 24;
        }
        return pixels;
    }

    private Image toImage(int[] pixels)
    {
        // Each call creates a new ARGB_8888 bitmap of the image's size, so a published result is
        // never written again by later jobs.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return new Image(bitmap);
    }
}
