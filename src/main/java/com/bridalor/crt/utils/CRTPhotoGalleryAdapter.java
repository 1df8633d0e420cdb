/*
 * Binds a list of CRTPhoto records to row views, each showing a thumbnail and a capture date
 * caption. getView inflates or reuses a row, tags its ImageView with the photo's file path, and
 * asks the nested AsyncImageLoader for a bitmap. The loader decodes on a background thread, caches
 * the result by key, and hands it back through a Handler callback. That callback applies the
 * bitmap only if the view still carries the same path. Clicking a thumbnail opens the comments
 * screen, and a long press builds a menu to delete, view or email the file.
 */
package com.bridalor.crt.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTPhotoDAO;
import com.bridalor.crt.data.model.CRTPhoto;
import com.bridalor.crt.ui.CRTPhotoCommentsActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRTPhotoGalleryAdapter extends BaseAdapter
{
    private final Context _context;

	/**
	 * Month/day/year pattern for the caption under each thumbnail; one instance serves every row
	 * of this adapter.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * This is the same list the caller passed in, so the delete action below also removes entries
     * from the caller's list.
     */
    private List<CRTPhoto> images;

    /**
     * One loader per adapter, so its cache of decoded thumbnails lasts as long as the adapter
     * does.
     */
    private final AsyncImageLoader asyncImageLoader;

    public CRTPhotoGalleryAdapter(Context c, List<CRTPhoto> images)
    {
        this.images = images;

        // The loader needs the display metrics to size thumbnails in pixels for this screen's
        // density.
        this.asyncImageLoader = new AsyncImageLoader(c.getResources().getDisplayMetrics());

        _context = c;
    }

    public int getCount()
    {
        // A null list is treated as empty.
        return images == null ? 0 : images.size();
    }

    public CRTPhoto getItem(int position)
    {
        // Returns null when no list is set.
        return images != null && images.size() >= position ? images.get(position) : null;
    }

    public long getItemId(int position)
    {
        // Every row reports id 0; rows are identified only by position.
        return 0;
    }

    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        // The file path serves three purposes: the image cache key, the tag that pairs a row with
        // its async result, and the extra passed to other screens.
        final String imagePath = getItem(position).getFilePath();

        LinearLayout imageButtonLayout;
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageButtonLayout = (LinearLayout) li.inflate(R.layout.crt_photo_gallery_item, null);
        }
        else
        {
            imageButtonLayout = (LinearLayout) convertView;
        }

        final ImageView imageView = imageButtonLayout.findViewById(R.id.imageView1);
        final TextView textView = imageButtonLayout.findViewById(R.id.textView1);

        // Styling is applied only to freshly inflated rows. The tag is set to this row's path on
        // every bind.
        if (convertView == null)
        {
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            imageView.setPadding(5, 5, 5, 5);
        }

        // Retagging on every bind is what lets a late result for a recycled row be ignored in the
        // callback below.
        imageView.setTag(imagePath);

        // This overload always returns null, so the row is blanked below and the thumbnail arrives
        // later through imageLoaded, posted on this thread by the loader's Handler.
        Bitmap bitmap = asyncImageLoader.loadBitmap(imagePath, new AsyncImageLoader.OnImageLoaded()
        {
            @Override
            public void imageLoaded(String key, Bitmap bitmap)
            {
                ImageView taggedView = (ImageView) parent.findViewWithTag(key);
                // The bitmap is applied only if this ImageView still carries the same path; if the
                // row was rebound to another photo in the meantime, the result is dropped.
                if (key.equals(imageView.getTag()))
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });

        // Clears any thumbnail left from the row's previous binding, so the old image is not shown
        // while the new one loads.
        if (bitmap == null)
        {
            imageView.setImageBitmap(null);
        }
        else
        {
            imageView.setImageBitmap(bitmap);
        }

        imageView.setClickable(true);

        // Click to open the comments screen for the image
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The comments screen receives the path under the ImagePath extra.
                _context.startActivity(new Intent(_context, CRTPhotoCommentsActivity.class).putExtra("ImagePath", imagePath));
            }
        });

        // Long click listener
        imageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // On ContextMenu Show
                menu.setHeaderTitle("Image Options");

                // Delete asks for confirmation first; only Yes removes anything.
                menu.add("Delete Image").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CRTPhotoGalleryAdapter.this._context);
                        builder.setTitle("Delete Image").setMessage("Are you sure you would like to delete this image?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Removes the stored photo through the DAO, then drops the
                                        // record at this position from the in-memory list and
                                        // refreshes, so the list shrinks by one.
                                        CRTPhotoDAO.deletePhoto(_context, imagePath);

                                        CRTPhoto photo = getItem(position);

                                        images.remove(photo);

                                        notifyDataSetChanged();
                                    }
                                }).setNegativeButton("No", null).show();

                        return true;
                    }
                });

                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				File file = new File(imagePath);
				// The content URI goes through the app's FileProvider, whose authority is the
				// package name plus .provider; the read-grant flag lets the viewing app open it.
				Uri uri = FileProvider.getUriForFile(_context, _context.getApplicationContext().getPackageName() + ".provider", file);
				i.setDataAndType(uri, "image/jpeg");

				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                File f = new File(imagePath);

                // A second URI for the same file, attached as the email's stream.
                Uri fileUri = FileProvider.getUriForFile(_context.getApplicationContext(), _context.getApplicationContext().getPackageName() + ".provider", f);

                // A menu item that carries an intent launches it when chosen, so no click listener
                // is needed.
                menu.add("View Image").setIntent(i);

                menu.add("Email Image").setIntent(
                        new Intent(android.content.Intent.ACTION_SEND)
                        .setType("image/jpeg")
                        .putExtra(android.content.Intent.EXTRA_SUBJECT, "CRT Image")
                        .putExtra(android.content.Intent.EXTRA_TEXT, "Please review the attached image.")
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(android.content.Intent.EXTRA_STREAM, fileUri));

            }
        });

        CRTPhoto record = getItem(position);

        // The caption is empty when the record has no capture date.
        textView.setText(record.getImageCapturedDate() == null ? "" : format.format(record.getImageCapturedDate()));

        return imageButtonLayout;
    }

    /**
     * Decodes image files to bitmaps off the UI thread and caches them in one synchronized map per
     * instance. Path-only loads are keyed by the path alone; scaled loads are keyed by path plus
     * scale.
     */
    public static class AsyncImageLoader
    {
        /**
         * Synchronized because worker threads put entries while the calling thread reads them;
         * nothing in this class removes entries.
         */
        private final Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

        private final DisplayMetrics metrics;

        public AsyncImageLoader(DisplayMetrics metrics)
        {
            this.metrics = metrics;
        }

        public interface OnImageLoaded
        {
            /**
             * Runs on the thread that called loadBitmap; the bitmap may be null when decoding
             * yields nothing.
             */
            void imageLoaded(String fileName, Bitmap bitmap);
        }

        /**
         * Always returns null; the result is delivered only through onImageLoaded. Even on a cache
         * hit, the callback is posted through the Handler instead of being called directly, so it
         * runs after the caller's current code, for example after getView has blanked the row.
         */
        public Bitmap loadBitmap(final String fileName, final OnImageLoaded onImageLoaded)
        {
           // The Handler binds to the calling thread's looper, so the caller must run on a looper
           // thread such as the UI thread; the worker thread's result is posted back there.
           Handler handler = new Handler()
            {
                @Override
                public void handleMessage(Message message)
                {
                    onImageLoaded.imageLoaded(fileName, (Bitmap)message.obj);
                }
            };

            boolean loadImage = true;

            if (imageCache.containsKey(fileName))
            {
                Bitmap bitmap = imageCache.get(fileName);

                // A cached null counts as a miss, so a failed decode is tried again on the next
                // request.
                if (bitmap != null)
                {
                    handler.sendMessage(handler.obtainMessage(0, bitmap));

                    loadImage = false;
                }
            }

            if (loadImage)
            {
                Thread thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        Bitmap bitmap = loadImageFromFile(fileName);

                        // The result is stored even when it is null; the check above makes such an
                        // entry behave as a miss.
                        imageCache.put(fileName, bitmap);

                        handler.sendMessage(handler.obtainMessage(0, bitmap));
                    }
                };

                thread.start();
            }

            return null;
        }

        /**
         * Picks a power-of-two sample size from the file's bounds and the requested box, then
         * defers to the scale overload. It does nothing when the path is null or the file is
         * missing. Example: a 4000x3000 image with a 500x500 box is halved to 2000x1500, then
         * scale goes 1, 2, 4 and stops because 500 is not above 500, giving scale 4.
         */
        public Bitmap loadBitmap(final String fileName, final OnImageLoaded onImageLoaded, int width, int height)
        {
            if (fileName != null && new File(fileName).exists())
            {
                BitmapFactory.Options options = getBitmapOptions(fileName);

                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;

                int scale = 1;

                if (imageWidth > width || imageHeight > height)
                {
                    imageWidth /= 2;
                    imageHeight /= 2;

                    // The loop stops as soon as either dimension fits, so the other dimension can
                    // still exceed the box.
                    while (imageWidth / scale > width && imageHeight / scale > height)
                    {
                        scale *= 2;
                    }
                }

                loadBitmap(fileName, onImageLoaded, scale);
            }

            return null;
        }

        /**
         * Same flow as the path-only overload, but it skips missing files and caches per path and
         * scale, so one file can have several entries at different sizes.
         */
        public Bitmap loadBitmap(final String fileName, final OnImageLoaded onImageLoaded, final int scale)
        {
            if (fileName != null && new File(fileName).exists())
            {
                Handler handler = new Handler()
                {
                    @Override
                    public void handleMessage(Message message)
                    {
                        onImageLoaded.imageLoaded(fileName, (Bitmap)message.obj);
                    }
                };

                // Use filename and scale as key for cache
                final String imageCacheKey = fileName + "." + String.valueOf(scale);

                boolean loadImage = true;

                if (imageCache.containsKey(imageCacheKey))
                {
                    Bitmap bitmap = imageCache.get(imageCacheKey);

                    if (bitmap != null)
                    {
                        handler.sendMessage(handler.obtainMessage(0, bitmap));

                        loadImage = false;
                    }
                }

                if (loadImage)
                {
                    Thread thread = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            Bitmap bitmap = loadImageFromFile(fileName, scale);

                            imageCache.put(imageCacheKey, bitmap);

                            handler.sendMessage(handler.obtainMessage(0, bitmap));
                        }
                    };

                    thread.start();
                }
            }

            return null;
        }

        /**
         * Reads only the file header: inJustDecodeBounds makes decodeFile fill outWidth and
         * outHeight without allocating pixels.
         */
        protected BitmapFactory.Options getBitmapOptions(String fileName)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inScreenDensity = metrics.densityDpi;
            options.inTargetDensity = metrics.densityDpi;
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(fileName, options);

            return options;
        }

        protected Bitmap loadImageFromFile(String fileName)
        {
            BitmapFactory.Options boundsOptions = getBitmapOptions(fileName);

            // Target thumbnail size of 90dp in pixels
            float finalSize = (float) (metrics.density * 90.0f + 0.5);
            // The longer side is divided by a target of 90dp converted to pixels. For example,
            // density 2.0 gives 180.5 px, and a 4000x3000 image gives 4000 / 180.5 ≈ 22.2.
            float ratio = (boundsOptions.outWidth > boundsOptions.outHeight ? boundsOptions.outWidth : boundsOptions.outHeight) / finalSize;

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inScreenDensity = metrics.densityDpi;
            options.inTargetDensity = metrics.densityDpi;
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

            options.inScaled = true;
            // The ratio is truncated to an int, so 22.2 becomes 22; an image smaller than the
            // target gives 0, which the decoder treats as 1.
            options.inSampleSize = (int) ratio;

            // If CRTUtils.rotateBitmap throws, the file is decoded again and returned without that
            // step.
            try
            {
                return CRTUtils.rotateBitmap(BitmapFactory.decodeFile(fileName, options), fileName);
            }
            catch (Exception ex)
            {
                return BitmapFactory.decodeFile(fileName, options);
            }
        }

        /**
         * Decodes with the caller's sample size as given; no target size is computed here.
         */
        protected Bitmap loadImageFromFile(String fileName, int scale)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inScreenDensity = metrics.densityDpi;
            options.inTargetDensity = metrics.densityDpi;
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

            options.inScaled = true;
            options.inSampleSize = scale;

            try
            {
                return CRTUtils.rotateBitmap(BitmapFactory.decodeFile(fileName, options), fileName);
            }
            catch (Exception ex)
            {
                return BitmapFactory.decodeFile(fileName, options);
            }
        }
    }
}
