/*
 * Shows every image stored for one customer as a scrolling list of titled sections, each holding
 * rows of thumbnail tiles. getData loads the customer's images, and bindView hands off to
 * buildSection, which groups them under a text key, sorts the keys and fills the adapter with
 * alternating header and grid entries. The adapter's getView inflates a tile for each image and
 * fills it from a loader that decodes files on worker threads and caches bitmaps by path. A
 * finger-down on a tile stores that image in lastClickedImage, which the click handler, context
 * menu and delete confirmation then act on, so the touch has to happen before them.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * bindView ignores the array it is given and rebuilds the sections from getLastModels() instead.
 */
public class CustomerLandingImageGalleryActivity extends MMBaseListGenericsActivity<Image> {
    /**
     * Customer whose images are listed; read from the launching intent in onCreate and used as the
     * filter in getData.
     */
    private long customerId;

    /**
     * Image under the most recent finger-down on any tile; null until the first touch, and
     * overwritten by each later touch.
     */
    private Image lastClickedImage = null;

    /**
     * Context menu item ids; onContextItemSelected handles only delete itself, while view and
     * email carry ready-made intents on their menu items.
     */
    private static final int MENU_DELETE_IMAGE = 0, MENU_VIEW_IMAGE = 1, MENU_EMAIL_IMAGE = 2;

    /**
     * Static, so it is shared by every instance and replaced on each onCreate; setupImageLayout
     * gives each tile its own copy through getConstantState().newDrawable(), so tiles do not share
     * one drawable's state.
     */
    private static Drawable listViewSelector;
    private MyCustomAdapter mAdapter;

    public CustomerLandingImageGalleryActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before any data loads; buildSection clears and refills this same
        // instance rather than creating a new one.
        mAdapter = new MyCustomAdapter();
        setListAdapter(mAdapter);
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());

        customerId = settings.getCustomerID();

        // The list's default selector is saved before it is replaced, because setupImageLayout
        // clones it as the background of every tile.
        listViewSelector = getListView().getSelector();
        getListView().setSelector(R.drawable.pvo_customer_landing_listview_selector);

    }

    @Override
    protected void onResume() {
        // The portrait lock is requested before super.onResume and only when the flavor check
        // returns true; otherwise orientation is left as it is.
        if (AppFunctionality.isSirvaFlavor()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void bindView(Image[] images) {
        buildSection();

    }

    @Override
    protected Image[] getData() {
        // ImageType.ALL asks for every type, but buildSection keeps only the types it has a branch
        // for and silently drops the rest.
        List<Image> images = BusinessRules.getImages(MMDatabaseHelper.getSurveyDb(), customerId, ImageType.ALL);

        // An empty list gives an empty array, which later yields no sections and an empty list
        // view.
        return images.toArray(new Image[0]);
    }

    /**
     * These values double as adapter view type ids, which BaseAdapter requires to lie in the range
     * zero to getViewTypeCount() minus one, so TYPE_MAX_COUNT works out to 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    /**
     * Formats the capture date of each tile's caption as month/day/year.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Common base for adapter entries; the adapter picks the view type from its set of separator
     * positions, not from sectionType.
     */
    public static class SectionHolder {
        public int sectionType = 0;
    }

    /**
     * Header entry; SectionTitle is the grouping key text shown above a grid.
     */
    public static class SectionSeparator extends SectionHolder {
        public String SectionTitle;

        public SectionSeparator() {
            sectionType = TYPE_SEPARATOR;
        }

    }

    /**
     * Grid entry; each element of rows is one horizontal strip of at most imagesPerRow images.
     */
    public static class SectionImageArrayListHolder extends SectionHolder {

        public String SectionTitle;
        public int imageTypes = 0;

        public List<SectionImageArrayListRowHolder> rows = new ArrayList<SectionImageArrayListRowHolder>();

        public SectionImageArrayListHolder() {
            sectionType = TYPE_ITEM;
        }
    }

    public static class SectionImageArrayListRowHolder {

        public List<Image> columns = new ArrayList<Image>();

    }

    /**
     * View holders are stored in the row view's tag so a recycled view can be refilled without
     * lookups.
     */
    public static class SectionUIHolder {

        public TextView textView;

    }

    public static class SectionImageUIHolder {
        public LinearLayout imageHolder;

    }

    public static class ImageUIHolder {
        public ImageView imageView;
        public TextView title;
        public LinearLayout imageContainer;
    }

    /**
     * Rebuilds the adapter contents in three steps: group images by key, sort the keys, then add a
     * header followed by its grid for each key.
     */
    private void buildSection() {
        mAdapter.clear();
        // Hashtable rejects null keys, so a null name returned by a room lookup would throw when
        // it is used as a key.
        Hashtable<String, List<Image>> sections = new Hashtable<String, List<Image>>();

        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        for (Image i : getLastModels()) {
            // inventory item images are grouped by room and item name
            if (i.getImageType() == ImageType.ITEM || i.getImageType() == ImageType.DESTINATION_ITEM) {
                // Item images are keyed "room, item", so a chair in the kitchen lands under
                // "Kitchen, Chair" together with every other image of that same key.
                String roomName = BusinessRulesPVO.getPVOInventoryItemRoomName(db, i.getImageAssociationid());
                String category;
                // Carton contents take the name overload with the extra true argument; other items
                // use the plain lookup.
                if (PVOInventoryItemsDao.isPVOInventoryItemACartonContent(db, i.getImageAssociationid())) {
                    category = BusinessRulesPVO.getPVOInventoryItemName(db, i.getImageAssociationid(), true);
                } else {
                    category = BusinessRulesPVO.getPVOInventoryItemName(db, i.getImageAssociationid());
                }

                String key = roomName + ", " + category;
                if (!sections.containsKey(key)) {
                    sections.put(key, new ArrayList<Image>());
                }
                sections.get(key).add(i);
            } else if (i.getImageType() == ImageType.LOCATION) {
                String key;
                if (i.getExtra() == 1) {// 1 = origin
                    key = "Origin";
                } else {
                    // Any extra value other than 1 is treated as destination.
                    key = "Destination";
                }
                if (!sections.containsKey(key)) {
                    sections.put(key, new ArrayList<Image>());
                }
                sections.get(key).add(i);

            } else if (i.getImageType() == ImageType.ROOM || i.getImageType() == ImageType.DESTINATION_ROOM) {
                // Rooms are keyed by name alone, so two rooms with the same name, or a room named
                // like a fixed label such as "Origin", share one section.
                String key = BusinessRulesPVO.getRoomName(db, i.getImageAssociationid());

                if (!sections.containsKey(key)) {
                    sections.put(key, new ArrayList<Image>());
                }
                sections.get(key).add(i);
            } else if (i.getImageType() == ImageType.WEIGHT_TICKET) {
                String key = "Weight Ticket";

                if (!sections.containsKey(key)) {
                    sections.put(key, new ArrayList<Image>());
                }
                sections.get(key).add(i);
            } else if (i.getImageType() == ImageType.PVO_BULKY_DAMAGE) {
                String key = "Vehicle Damages";

                if (!sections.containsKey(key)) {
                    sections.put(key, new ArrayList<Image>());
                }
                sections.get(key).add(i);
            } else if (i.getImageType() == ImageType.SURVEY) {
                String key = "Images From Survey";

                if (!sections.containsKey(key)) {
                    sections.put(key, new ArrayList<Image>());
                }
                sections.get(key).add(i);
            }
        }

        int numSections = sections.size();
        List<String> sortedSections = new ArrayList<String>();
        for (String key : sections.keySet()) {
            sortedSections.add(key);
        }

        // Arrays.sort uses natural String order, which is case-sensitive: uppercase letters sort
        // before lowercase, so "Origin" comes before "kitchen, Chair".
        String[] sortedArry = sortedSections.toArray(new String[] {});
        Arrays.sort(sortedArry);

        for (String key : sortedArry) {

            SectionSeparator separator = new SectionSeparator();
            separator.SectionTitle = key;
            // Each header is added just before its grid, so headers sit at even positions and
            // grids at odd ones.
            mAdapter.addSeparatorItem(separator);
            List<Image> images = sections.get(key);
            SectionImageArrayListHolder imageArrayHolder = new SectionImageArrayListHolder();
            mAdapter.addItem(imageArrayHolder);
            int rows = getRowsPerSection(images.size());
            // The row width comes from the display width alone; see getImagesPerRow.
            int imagesPerRow = getImagesPerRow(30);
            int count = 0;
            SectionImageArrayListRowHolder row = null;
            for (Image image : images) {
                // Starts a new row once the current one is full; with 7 images and 3 per row this
                // gives rows of 3, 3 and 1. If imagesPerRow is 0, count never equals it again
                // after the first image, so everything lands in one row.
                if (row != null && count == imagesPerRow) {
                    row = null;
                    count = 0;
                }

                if (row == null) {
                    row = new SectionImageArrayListRowHolder();
                    imageArrayHolder.rows.add(row);
                }
                row.columns.add(image);
                count++;
            }

        }

        // addItem and addSeparatorItem already notify on each add; this last call covers the case
        // where no sections were added after clear().
        mAdapter.notifyDataSetChanged();
    }

    private int getImagesPerRow(int pixelsPerImage) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Counts how many 120dp tiles fit across the screen, rounding down; 1080 pixels at density
        // 3.0 gives 1080 / 360 = 3.
        int imgWidth = (int) (displayMetrics.widthPixels / (displayMetrics.density * 120.0F));

        return imgWidth;
    }

    /**
     * Ceiling division of size by images per row: 7 images at 3 per row gives 2 + 1 = 3 rows. A
     * width of zero tiles would throw ArithmeticException here.
     */
    private int getRowsPerSection(int size) {
        int imagesPerRow = getImagesPerRow(30);
        int modulus = (size % imagesPerRow == 0) ? 0 : 1;
        return (size / imagesPerRow) + modulus;
    }

    private LinearLayout createRow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (LinearLayout) inflater.inflate(R.layout.item1_row, null);
    }

    /**
     * Builds one fresh tile for an image and wires its listeners; getView calls this for every
     * image on every bind, so tiles are never reused.
     */
    private ImageUIHolder setupImageLayout(final Image image) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout imageContainer = (LinearLayout) inflater.inflate(R.layout.image_gallery_item, null);
        final ImageView img = imageContainer.findViewById(R.id.imageView1);
        TextView title = imageContainer.findViewById(R.id.textView1);

        imageContainer.setBackgroundResource(android.R.drawable.list_selector_background);

        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = 15;
        img.setPadding(padding, padding, padding, padding);

        // A long press opens the context menu registered on this view; onCreateContextMenu then
        // reads lastClickedImage, which the touch listener has already set.
        img.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                openContextMenu(img);
                imageContainer.setBackgroundColor(Color.TRANSPARENT);
                return true;
            }

        });

        // A tap opens the image in an external viewer through a FileProvider content URI whose
        // authority is the package name plus ".provider"; the read grant lets the receiving app
        // open the file.
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageContainer.setBackgroundColor(Color.TRANSPARENT);
                // With no recorded touch there is nothing to open, so the tap is ignored.
                if (lastClickedImage == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(lastClickedImage.getPath());
                Context ctx = getApplicationContext();
                Uri uri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".provider", file);

                intent.setDataAndType(uri, "image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }

        });

        // Returning false leaves the event unconsumed, so click and long-click detection still
        // run, and ACTION_DOWN arrives before either fires, which sets lastClickedImage first.
        img.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastClickedImage = image;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return false;
            }
        });
        // Without registration the long press would have no context menu to open.
        registerForContextMenu(img);

        ImageUIHolder holder = new ImageUIHolder();
        holder.imageContainer = imageContainer;
        holder.imageView = img;
        holder.title = title;

        LinearLayout mainView = imageContainer;
        // This replaces the background set by setBackgroundResource above, so the copied list
        // selector is the tile's final background.
        mainView.setBackgroundDrawable(listViewSelector.getConstantState().newDrawable());

        return holder;
    }

    /**
     * Builds a header and three items; view and email hold fully built intents, while delete is
     * resolved in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Image Optons");
        menu.add(0, MENU_DELETE_IMAGE, 0, "Delete Image");

        Intent viewImage = new Intent(Intent.ACTION_VIEW);
        // Uses the image recorded by the touch listener, since the menu has no other link to the
        // tile that was pressed.
        File file = new File(lastClickedImage.getPath());
        Context ctx = getApplicationContext();
        Uri uriViewImage = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".provider", file);
        viewImage.setDataAndType(uriViewImage, "image/jpeg");
        viewImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // ACTION_SEND with EXTRA_STREAM offers the image as an attachment to any app that accepts
        // image/jpeg, with the subject and body taken from string resources.
        Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
        File emailFile = new File(lastClickedImage.getPath());
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", emailFile);
        sendEmail.setType("image/jpeg");
        sendEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mobileMoverEmailSubject));
        sendEmail.putExtra(Intent.EXTRA_TEXT, getString(R.string.mobileMoverEmailBody));
        sendEmail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendEmail.putExtra(Intent.EXTRA_STREAM, uri);

        menu.add(0, MENU_VIEW_IMAGE, 0, "View Image").setIntent(viewImage);
        menu.add(0, MENU_EMAIL_IMAGE, 0, "Email Image").setIntent(sendEmail);

    }

    /**
     * Delete asks for confirmation first; Yes removes the image record by its file path and then
     * calls refresh(), while No dismisses the dialog without changes.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case MENU_DELETE_IMAGE:
                new AlertDialog.Builder(this).setTitle("Delete Image").setMessage("Are you sure you would like to delete this image?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The path is read when Yes is pressed, from whatever lastClickedImage
                        // holds at that moment.
                        String imageUrlToDelete = lastClickedImage.getPath();
                        BusinessRules.deleteImage(MMDatabaseHelper.getSurveyDb(), imageUrlToDelete);
                        refresh();
                    }
                }).setNegativeButton("No", null).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * mData holds headers and grids in display order; mSeparatorsSet records which positions in
     * mData are headers.
     */
    private class MyCustomAdapter extends BaseAdapter {

        private ArrayList mData = new ArrayList();
        private LayoutInflater mInflater;

        private TreeSet mSeparatorsSet = new TreeSet();

        public final AsyncImageLoader asyncImageLoader;

        public MyCustomAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            asyncImageLoader = new AsyncImageLoader();
        }

        public void addItem(final SectionImageArrayListHolder item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        public void addSeparatorItem(final SectionSeparator item) {
            mData.add(item);
            // save separator position
            mSeparatorsSet.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // A position counts as a header only if addSeparatorItem recorded it; every other
            // position is treated as a grid.
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public SectionHolder getItem(int position) {
            return (SectionHolder) mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Empties the entries without notifying; buildSection notifies after refilling.
         */
        public void clear() {
            mData.clear();
        }

        /**
         * Inflates a view only when nothing is recycled; because getItemViewType keeps the two
         * types apart, a recycled view always matches the entry's type.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View rowView = convertView;
            int type = this.getItemViewType(position);
            System.out.println("getView " + position + " " + convertView + " type = " + type);
            if (convertView == null) {
                switch(type){
                    case TYPE_ITEM:
                        rowView = mInflater.inflate(R.layout.item1, null);
                        SectionImageUIHolder sectionImageUIHolder = new SectionImageUIHolder();
                        sectionImageUIHolder.imageHolder = (LinearLayout) rowView;
                        rowView.setTag(sectionImageUIHolder);
                        break;
                    case TYPE_SEPARATOR:
                        final SectionUIHolder sectionUIHolder = new SectionUIHolder();
                        rowView = mInflater.inflate(R.layout.item2, null);
                        sectionUIHolder.textView = (TextView) rowView.findViewById(R.id.textSeparator);
                        rowView.setTag(sectionUIHolder);
                        break;
                }
            }

            switch(type){
                case TYPE_ITEM:
                    SectionImageUIHolder holder = (SectionImageUIHolder) rowView.getTag();
                    // A recycled grid view may still hold another section's tiles, so they are
                    // cleared before rebuilding.
                    holder.imageHolder.removeAllViews();
                    SectionImageArrayListHolder sia = (SectionImageArrayListHolder) getItem(position);

                    for (SectionImageArrayListRowHolder r : sia.rows) {

                        LinearLayout row = createRow();
                        holder.imageHolder.addView(row);

                        for (final Image img : r.columns) {
                            final ImageUIHolder imageUI = setupImageLayout(img);
                            row.addView(imageUI.imageContainer);

                            // A cached bitmap comes back at once; otherwise the result is null and
                            // the callback later sets the decoded bitmap on this tile's own image
                            // view.
                            final Bitmap bitmap = mAdapter.asyncImageLoader.loadBitmap(img.getPath(), new AsyncImageLoader.OnImageLoaded() {
                                public void imageLoaded(String imageUrl, Bitmap bitmap) {
                                    final ImageView iv = (ImageView) parent.findViewWithTag(imageUrl);
                                    imageUI.imageView.setImageBitmap(bitmap);
                                }
                            });
                            // On a cache miss the tile starts empty until the callback arrives.
                            if (bitmap == null) {
                                imageUI.imageView.setImageBitmap(null);
                            } else {
                                imageUI.imageView.setImageBitmap(bitmap);

                            }

                            // Images with no capture date get an empty caption instead of a
                            // formatted date.
                            imageUI.title.setText(img.getImageCapturedDate() == null ? "" : format.format(img.getImageCapturedDate()));

                        }
                    }
                    break;
                case TYPE_SEPARATOR:
                    SectionUIHolder sectionUIHolder = (SectionUIHolder) rowView.getTag();
                    SectionSeparator item = (SectionSeparator) getItem(position);
                    sectionUIHolder.textView.setText(item.SectionTitle);
                    break;
            }

            return rowView;
        }

    }

    @Override
    protected boolean saveData() {

        return false;
    }

    /**
     * Caches decoded bitmaps by file path; the map is synchronized because worker threads write to
     * it while the calling thread reads.
     */
    public static class AsyncImageLoader {
        private final Map<String, Bitmap> imageCache;

        public AsyncImageLoader() {
            imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        }

        public interface OnImageLoaded {
            public void imageLoaded(String imageUrl, Bitmap bitmap);
        }

        /**
         * On a miss, each call starts its own thread to decode the file, stores the result in the
         * cache and posts it back through a Handler. A failed decode caches null, and because a
         * null entry is treated as a miss, the next call tries the file again.
         */
        public Bitmap loadBitmap(final String imageUrl, final OnImageLoaded imageLoadedListener) {

            if (imageCache.containsKey(imageUrl)) {
                Bitmap bmp = imageCache.get(imageUrl);
                if (bmp != null) {
                    return bmp;
                }
            }

            // The no-argument Handler binds to the calling thread's Looper, so this method must be
            // called from a thread that has one, such as the main thread, where the listener then
            // runs.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    imageLoadedListener.imageLoaded(imageUrl, (Bitmap) message.obj);
                }
            };

            new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = loadImageFromFile(imageUrl);
                    imageCache.put(imageUrl, bitmap);
                    Message message = handler.obtainMessage(0, bitmap);
                    handler.sendMessage(message);
                }
            }.start();
            return null;
        }

        /**
         * Same flow with a caller-chosen sample size; the cache key is the path only, so a bitmap
         * decoded at one sample size is returned for requests at any other.
         */
        public Bitmap loadBitmap(final String imageUrl, final OnImageLoaded imageLoadedListener, final int sampleSize) {

            if (imageCache.containsKey(imageUrl)) {
                Bitmap bmp = imageCache.get(imageUrl);
                if (bmp != null) {
                    return bmp;
                }
            }

            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    imageLoadedListener.imageLoaded(imageUrl, (Bitmap) message.obj);
                }
            };

            new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = loadImageFromFile(imageUrl, sampleSize);
                    imageCache.put(imageUrl, bitmap);
                    Message message = handler.obtainMessage(0, bitmap);
                    handler.sendMessage(message);
                }
            }.start();
            return null;
        }

        protected Bitmap loadImageFromFile(final String imageUrl) {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            // Each side is divided by 16, so a 4000 by 3200 photo decodes to 250 by 200 pixels,
            // which keeps a thumbnail's memory small.
            bfo.inSampleSize = 16;// reduce to 1/16th the size.
            return BitmapFactory.decodeFile(imageUrl, bfo);
        }

        protected Bitmap loadImageFromFile(final String imageUrl, int sampleSize) {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            // The decoder treats values below 1 as 1 and rounds other values down to a power of
            // two.
            bfo.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(imageUrl, bfo);
        }
    }
}
