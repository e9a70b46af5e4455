package comet.buster.com.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads remote images into views on a background thread, keeping decoded bitmaps in memory.
 */
public class ImageCaching {

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Shows the image at url in the view. A null or empty url does nothing. The view's tag holds the
     * url last asked for, so a recycled row keeps only its latest image.
     */
    public static void loadImageNorm(final ImageView view, Context context, final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        view.setTag(url);
        Bitmap b = cache.get(url);
        if (b != null) {
            view.setImageBitmap(b);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    InputStream is = con.getInputStream();
                    final Bitmap bm = BitmapFactory.decodeStream(is);
                    is.close();
                    con.disconnect();
                    if (bm == null) {
                        return;
                    }
                    cache.put(url, bm);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bm);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
