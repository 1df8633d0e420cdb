/*
 * Fills the gallery grid: each cell shows a thumbnail decoded off the UI thread by the nested
 * AsyncImageLoader, plus the capture date. Tapping a thumbnail opens it in a viewer, and its
 * context menu offers delete, view and email actions. getView requests each bitmap through a
 * callback and tags the ImageView with its ImageDetails, so a result that arrives after the view
 * was reused for another path is dropped. AsyncImageLoader keeps decoded bitmaps in a synchronized
 * map keyed by file path, or by path plus sample size, and delivers every result through a
 * Handler. Deleting removes the row from the list the caller passed in and then notifies
 * observers.
 */
package com.syrario.igcmobilemover.ui;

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

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGalleryAdapter extends BaseAdapter
{
	/**
	 * Stored by reference in the constructor, so removals made here change the caller's list.
	 */
	private List<ImageDetails> images;
	private final Context context;
	/**
	 * Format of each cell's date label: month/day/four-digit year.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * There is one loader per adapter, so its cache lives only as long as the adapter; each
	 * adapter that bindView rebuilds starts with an empty cache.
	 */
	private final AsyncImageLoader asyncImageLoader;

	public ImageGalleryAdapter(Context context, List<ImageDetails> images)
	{
		this.images = images;
		asyncImageLoader = new AsyncImageLoader(context.getResources().getDisplayMetrics());
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return this.images == null ? 0 : images.size();
	}

	@Override
	public ImageDetails getItem(int position)
	{
		if (this.images != null && this.images.size() > position)
		{
			return this.images.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		String path = getItem(position).getPath();
		LinearLayout rootView;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = (LinearLayout) inflater.inflate(R.layout.image_gallery_item, null);
		} else
		{
			rootView = (LinearLayout) convertView;
		}

		final ImageView imageView = rootView.findViewById(R.id.imageView1);
		final TextView text = rootView.findViewById(R.id.textView1);

		// Scaling and padding are set only on freshly inflated views; reused views keep them.
		if (convertView == null)
		{
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int imagePadding = 5;
			imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
		}
		// The tag records which image this view currently shows; the load callback compares paths
		// against it so a reused view is not given a stale bitmap.
		imageView.setTag(getItem(position));

		final String imagePath = path;
		// This overload always returns null and delivers the bitmap later, even on a cache hit, so
		// the view is cleared first and filled in by the callback.
		Bitmap bitmap = asyncImageLoader.loadBitmap(imagePath, new AsyncImageLoader.OnImageLoaded()
		{
			@Override
			public void imageLoaded(String filePath, Bitmap bitmap)
			{
				ImageView image = (ImageView) parent.findViewWithTag(filePath);
				Object tag = imageView.getTag();
				if (tag instanceof ImageDetails && filePath.equals(((ImageDetails) tag).getPath()))
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap == null)
		{
			imageView.setImageBitmap(null);
		} else
		{
			imageView.setImageBitmap(bitmap);
		}
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);

				File fileFor = new File(imagePath);
				// The file reaches the viewer as a FileProvider content Uri whose authority is the
				// package name plus .provider, with read permission granted to the receiving app.
				i.setDataAndType(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",fileFor),
						"image/jpeg");
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(i);
			}
		});
		imageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				menu.setHeaderTitle("Image Options");
				menu.add("Delete Image").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem menuItem)
					{
						new AlertDialog.Builder(context)
								.setTitle("Delete Image")
								.setMessage("Are you sure you would like to delete this image?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialogInterface, int i)
									{
										// Deletes the stored image, then removes the row at the
										// position captured when this view was bound; the notify
										// lets the activity's observer switch to the empty text if
										// no images remain.
										BusinessRules.deleteImage(MMDatabaseHelper.getSurveyDb(), imagePath);
										ImageDetails image = getItem(position);
										images.remove(image);
										notifyDataSetChanged();
									}
								}).setNegativeButton("No", null).show();
						return true;
					}
				});

				Intent viewAttachmentIntent = new Intent(Intent.ACTION_VIEW);

				File imageFile = new File(imagePath);
				viewAttachmentIntent.setDataAndType(
						FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",imageFile),
						"image/jpeg");
				viewAttachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				// A second Uri for the same file is built with the application context and
				// attached to the email intent.
				File fileIn = new File(imagePath);
				Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getApplicationContext().getPackageName() + ".provider", fileIn);

				menu.add("View Image").setIntent(viewAttachmentIntent);
				menu.add("Email Image").setIntent(
						new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_SUBJECT,
								context.getString(R.string.mobileMoverEmailSubject)).putExtra(Intent.EXTRA_TEXT,
								context.getString(R.string.mobileMoverEmailBody)).addFlags(
								Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_STREAM, uri));
			}
		});

		ImageDetails image = getItem(position);
		// Cells without a capture date show an empty label.
		text.setText((image.getImageCapturedDate() == null) ? "" : format.format(image.getImageCapturedDate()));

		return rootView;
	}

	/**
	 * Decodes image files on background threads and caches the results. Each loadBitmap call
	 * creates its Handler on the calling thread, so the callback runs there, which is the UI
	 * thread when called from getView.
	 */
	public static class AsyncImageLoader
	{
		private final Map<String, Bitmap> imageCache;
		private final DisplayMetrics metrics;

		public AsyncImageLoader(DisplayMetrics metrics)
		{
			// Synchronized because worker threads put entries while the UI thread reads them.
			this.imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
			this.metrics = metrics;
		}

		public Bitmap loadBitmap(final String filePath, final OnImageLoaded onImageLoaded)
		{
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					onImageLoaded.imageLoaded(filePath, (Bitmap) message.obj);
				}
			};

			boolean canRetrieveFromCache = false;
			Bitmap bitmap = null;
			// An entry holding null, from a failed decode, counts as a miss, so the file is
			// decoded again.
			if (imageCache.containsKey(filePath))
			{
				bitmap = imageCache.get(filePath);
				if (bitmap != null)
				{
					// A cache hit is still posted through the handler rather than returned, so
					// callers get every result the same way.
					handler.sendMessage(handler.obtainMessage(0, bitmap));
					canRetrieveFromCache = true;
				}
			}
			if (!canRetrieveFromCache)
			{
				// Each miss starts its own thread, so two requests for the same uncached path both
				// decode it and the later put replaces the earlier one.
				new Thread()
				{
					@Override
					public void run()
					{
						Bitmap bm = loadImageFromFile(filePath);
						imageCache.put(filePath, bm);
						handler.sendMessage(handler.obtainMessage(0, bm));
					}
				}.start();
			}

			return null;
		}

		public Bitmap loadBitmap(final String filePath, final OnImageLoaded onImageLoaded, int maxWithOfImage, int maxHeightOfImage)
		{
			if (filePath == null)
			{
				return null;
			}
			File file = new File(filePath);
			if (!file.exists())
			{
				return null;
			}
			BitmapFactory.Options options = getBitmapOptions(filePath);
			int reqWidth, reqHeight;
			reqWidth = options.outWidth;
			reqHeight = options.outHeight;
			int inSampleSize = 1;
			// Example: a 4000 x 3000 file with limits 1000 x 1000 is halved to 2000 x 1500; 2000/1
			// and 1500/1 both exceed 1000, so the sample size becomes 2, then 2000/2 = 1000 is not
			// above 1000 and the loop stops at 2. Files within both limits keep 1.
			if (reqWidth > maxWithOfImage || reqHeight > maxHeightOfImage)
			{
				// Halve the image dimensions
				reqWidth = reqWidth / 2;
				reqHeight = reqHeight / 2;

				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while ((reqWidth / inSampleSize) > maxWithOfImage && (reqHeight / inSampleSize) > maxHeightOfImage)
				{
					inSampleSize *= 2;
				}
			}

			// The computed size goes to the sampled overload, whose bitmap also arrives only
			// through the callback.
			loadBitmap(filePath, onImageLoaded, inSampleSize);
			return null;
		}

		public Bitmap loadBitmap(final String filePath, final OnImageLoaded onImageLoaded, final int inSampleSize)
		{
			if (filePath == null)
			{
				return null;
			}
			File file = new File(filePath);
			if (!file.exists())
			{
				return null;
			}
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					onImageLoaded.imageLoaded(filePath, (Bitmap) message.obj);
				}
			};

			// The key includes the sample size, for example /a.jpg.2, so one file cached at
			// different sizes gets separate entries, apart from the unsampled one.
			String path = filePath + "." + String.valueOf(inSampleSize);
			boolean canRetrieveFromCache = false;
			Bitmap bitmap;
			if (imageCache.containsKey(path))
			{
				bitmap = imageCache.get(path);
				if (bitmap != null)
				{
					handler.sendMessage(handler.obtainMessage(0, bitmap));
					canRetrieveFromCache = true;
				}
			}
			if (!canRetrieveFromCache)
			{
				final String imageCacheKey = path;
				new Thread()
				{
					@Override
					public void run()
					{
						Bitmap bm = loadImageFromFile(filePath, inSampleSize);
						imageCache.put(imageCacheKey, bm);
						handler.sendMessage(handler.obtainMessage(0, bm));
					}
				}.start();
			}

			return null;
		}

		protected BitmapFactory.Options getBitmapOptions(String path)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScreenDensity = metrics.densityDpi;
			options.inTargetDensity = metrics.densityDpi;
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			// With only the bounds decoded, outWidth and outHeight are filled but no bitmap is
			// kept.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			return options;
		}

		protected Bitmap loadImageFromFile(String path)
		{
			BitmapFactory.Options options = getBitmapOptions(path);
			// Target edge of about 90 dp in pixels, matching the grid column width; the sample
			// size is the integer ratio of the longer side to it. Example: density 2.0 gives
			// 180.5, and a 4000 x 3000 file gives 4000 / 180.5 ≈ 22.2, so inSampleSize 22; images
			// smaller than the target give 0.
			float sizeTarget = (float) ((90 * metrics.density) + 0.5);
			int potentialSize = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
			float ratio = potentialSize / sizeTarget;

			options = new BitmapFactory.Options();
			options.inScreenDensity = metrics.densityDpi;
			options.inTargetDensity = metrics.densityDpi;
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			options.inScaled = true;
			options.inSampleSize = (int) ratio;

			try
			{
				Bitmap bm = BitmapFactory.decodeFile(path, options);
				// An exception from decoding or rotating leads to the plain decode below, with the
				// same options.
				return AndroidUtils.rotateBitmap(bm, path);
			} catch (Exception e)
			{
				// Fall back to the unrotated image
			}
			return BitmapFactory.decodeFile(path, options);
		}

		protected Bitmap loadImageFromFile(String path, int inSampleSize)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScreenDensity = metrics.densityDpi;
			options.inTargetDensity = metrics.densityDpi;
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			options.inScaled = true;
			// The caller chooses the sample size; the decoding is otherwise the same as in the
			// unsampled overload.
			options.inSampleSize = inSampleSize;

			try
			{
				Bitmap bm = BitmapFactory.decodeFile(path, options);
				return AndroidUtils.rotateBitmap(bm, path);
			} catch (Exception e)
			{
				// Fall back to the unrotated image
			}
			return BitmapFactory.decodeFile(path, options);
		}

		/**
		 * Receives the requested path together with the decoded bitmap, which is null when the
		 * file could not be decoded.
		 */
		public static interface OnImageLoaded
		{
			void imageLoaded(String filePath, Bitmap bitmap);
		}
	}
}
