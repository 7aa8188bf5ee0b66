/*
 * Loads a small preview bitmap for an image part of a message, in two stages. A task built with
 * the FrameLayout as second argument (state 0) checks that its container is still shown and tagged
 * with the same key, registers that key in imageKeys and passes a state-1 task to the worker pool.
 * The state-1 task writes the part into memory, decodes a downsampled bitmap, caches it, posts
 * MessageLoadTask2 to the UI thread and unregisters the key. The imageKeys set keeps the same key
 * from being scheduled twice while a load is pending.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallavia.gurumail.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

/** Fetch image bytes and cache them. */
public final class ImageLoadTask implements Runnable {
    public final MainActivity activity;
    public final FrameLayout container;
    public final String messageKey;
    public final String accountName;
    public final String cacheKey;
    public final MailMessage message;
    public final MailItem part;
    public final ImageView imageView;
    public final IconView holder;
    /**
     * 0 marks the scheduling stage and 1 the worker stage; only the constructor used sets it,
     * since both constructors take the same kinds of arguments in a different order.
     */
    public final int state;

    public ImageLoadTask(MainActivity activity, String messageKey, String accountName, MailMessage message, MailItem part, String cacheKey, FrameLayout container, ImageView imageView, IconView holder) {
        this.state = 1;
        this.activity = activity;
        this.messageKey = messageKey;
        this.accountName = accountName;
        this.message = message;
        this.part = part;
        this.cacheKey = cacheKey;
        this.container = container;
        this.imageView = imageView;
        this.holder = holder;
    }

    public ImageLoadTask(MainActivity activity, FrameLayout container, String messageKey, String accountName, String cacheKey, MailMessage message, MailItem part, ImageView imageView, IconView holder) {
        this.state = 0;
        this.activity = activity;
        this.container = container;
        this.messageKey = messageKey;
        this.accountName = accountName;
        this.cacheKey = cacheKey;
        this.message = message;
        this.part = part;
        this.imageView = imageView;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (this.state) {
            case 0: {
                // Schedule the download only while the container still shows this key
                MainActivity activity = this.activity;
                ConcurrentHashMap.KeySetView keys = activity.imageKeys;
                FrameLayout container = this.container;
                // keys.add returns false when a load for this key is already pending, which stops
                // duplicate downloads; it is checked last, so the key is added only when the view
                // checks pass.
                if (container.getTag() != null && this.messageKey.equals(container.getTag()) && container.isShown() && keys.add(this.messageKey)) {
                    try {
                        // The arguments are placed so that this task's messageKey becomes the new
                        // task's cacheKey, which is the key the worker removes from imageKeys when
                        // it finishes.
                        activity.workerPool.execute(new ImageLoadTask(activity, this.accountName, this.cacheKey, this.message, this.part, this.messageKey, container, this.imageView, this.holder));
                    } catch (RejectedExecutionException e) {
                        // If the pool refuses the task, the key is removed so a later attempt can
                        // schedule it again.
                        keys.remove(this.messageKey);
                    }
                }
                break;
            }
            default: {
                MainActivity activity = this.activity;
                Semaphore permits = activity.downloadPermits;
                Bitmap b = null;
                try {
                    // The semaphore limits how many part downloads run at once; the finally block
                    // releases it only after acquire has succeeded.
                    permits.acquire();

                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        AttachmentWriter.writePart(this.messageKey, this.accountName, this.message, this.part, new SizeLimitedOutputStream(stream));
                        byte[] bytes = stream.toByteArray();
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        // Decoding only the bounds reads the size without allocating pixels; a
                        // width or height of 0 or less means the bytes did not decode, and b stays
                        // null.
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                            // inSampleSize doubles until both sides divided by it are at most 256:
                            // a 1000 x 600 image tries 1 (1000), then 2 (500), then 4 (250 and
                            // 150), so it decodes at about 250 x 150.
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            // Downsample until both sides fit in 256 pixels
                            for (options.inSampleSize = 1; bounds.outWidth / options.inSampleSize > 256 || bounds.outHeight / options.inSampleSize > 256; options.inSampleSize *= 2) {
                            }

                            b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        }
                    } finally {
                        permits.release();
                    }

                    // Only successful decodes are put in the cache, so a failure leaves the cache
                    // untouched.
                    if (b != null) {
                        activity.imageCache.put(this.cacheKey, b);
                    }
                } catch (Exception e) {
                    // ignore
                }

                // The UI task is posted even when b is null after any exception, so the UI side
                // must handle a missing bitmap.
                activity.runOnUiThread(new MessageLoadTask2(activity, b, this.cacheKey, this.container, this.imageView, this.holder));
                // Removing the key after posting lets the same image be requested again.
                activity.imageKeys.remove(this.cacheKey);
                break;
            }
        }
    }
}
