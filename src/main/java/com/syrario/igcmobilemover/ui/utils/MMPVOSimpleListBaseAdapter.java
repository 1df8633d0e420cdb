/*
 * Array-backed list adapter that draws each model through a caller-supplied mapping handler and
 * adds fast-scroll indexing over the fixed sections 0-9 and A-Z. getView recycles or inflates a
 * row, asks the handler for a ModelToViewMappingHelper, and starts an optional icon load. It then
 * tags the row with the helper and fills in its texts in setupView. getPositionForSection
 * binary-searches the models by the first character of getItemName, using a primary-strength
 * Collator, and caches each start it finds in alphaMap. The binary search gives correct answers
 * only when the models are sorted by name.
 */
package com.syrario.igcmobilemover.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.ui.ImageGalleryAdapter;

import java.text.Collator;

public class MMPVOSimpleListBaseAdapter<ListItemModel extends IListItemIndexable> extends ArrayAdapter<ListItemModel> implements SectionIndexer {

    protected ListItemModel[] get_dataModels() {
        return _dataModels;
    }

    private ListItemModel[] _dataModels;

    private ModelToViewMappingHandler<ListItemModel> _handler;
    /**
     * These are the section labels in order; a section index is a position in this string.
     */
    private static final CharSequence ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final ImageGalleryAdapter.AsyncImageLoader asyncImageLoader;

    private final int alphabetLength;

    /**
     * Maps a section's character to the start position found for it. A non-negative entry is
     * returned directly. A negative entry would only bound the search from above.
     */
    private final SparseIntArray alphaMap;

    private final String alphabetArray[];

    private final Collator collator;

    public MMPVOSimpleListBaseAdapter(Context context, ListItemModel[] resource) {
        super(context, -1, resource);
        _dataModels = resource;

        asyncImageLoader = new ImageGalleryAdapter.AsyncImageLoader(context.getResources().getDisplayMetrics());
        alphabetLength = ALPHABET.length();
        alphaMap = new SparseIntArray(alphabetLength);
        alphabetArray = new String[alphabetLength];
        for (int i = 0; i < alphabetLength; i++) {
            alphabetArray[i] = Character.toString(ALPHABET.charAt(i));
        }
        collator = Collator.getInstance();
        // PRIMARY strength ignores case and accents, so "a" and "A" fall in the same section.
        collator.setStrength(Collator.PRIMARY);

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemModel simpleItem = this._dataModels[position];
        final View itemView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = createView(inflater, parent);
        } else {
            itemView = convertView;
        }

        // getItemData returns null when no handler is set, and the code below dereferences the
        // result, so setRequestSimpleItemDataHandler must be called before the list is shown.
        final ModelToViewMappingHelper itemData = getItemData(_dataModels[position], itemView);


        ImageView iconImageView = itemView.findViewById(R.id.imageView1);
        if (itemData.get_Icont() != null && !itemData.get_Icont().isEmpty()) {
            // The callback can fire after this row has been recycled for another position. It sets
            // the image only if the row's tag is still this exact helper instance.
            Bitmap imageCache = asyncImageLoader.loadBitmap(itemData.get_Icont(), new ImageGalleryAdapter.AsyncImageLoader.OnImageLoaded() {
                @Override
                public void imageLoaded(String url, Bitmap bitmap) {
                    ImageView iconImageView = itemView.findViewById(R.id.imageView1);
                    if (iconImageView != null && itemView.getTag() == itemData) {
                        iconImageView.setImageDrawable(new BitmapDrawable(bitmap));
                    }

                }
            }, 48);
            if (imageCache != null) {
                if (iconImageView != null) {
                    iconImageView.setImageBitmap(imageCache);
                }
            } else {
                // Clearing the image keeps a recycled row from showing the previous item's icon
                // while the new load is pending.
                iconImageView.setImageBitmap(null);
            }
        } else {
            iconImageView.setImageBitmap(null);
        }


        // The identity check in the icon callback depends on this tag.
        itemView.setTag(itemData);
        setupView(itemData, itemView);
        return itemView;
    }

    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.pvo_simple_list_delete_item, parent, false);
    }

    protected ModelToViewMappingHelper getItemData(ListItemModel model, View itemView) {
        if (_handler != null) {
            return _handler.onModelMappingRequested(model, itemView);
        }
        return null;
    }

    public void setRequestSimpleItemDataHandler(ModelToViewMappingHandler<ListItemModel> handler) {
        _handler = handler;
    }

    protected void setupView(ModelToViewMappingHelper itemData, View view) {
        TextView tv1 = view.findViewById(R.id.text1);
        // A null title is shown as an empty string.
        tv1.setText(itemData.getTitle() == null ? "" : itemData.getTitle());
        // A null or empty subtitle hides the second text line entirely.
        if (itemData.getSubTitle() == null || itemData.getSubTitle().equals("")) {
            TextView tv2 = view.findViewById(R.id.text2);
            tv2.setVisibility(View.GONE);
        } else {
            TextView tv2 = view.findViewById(R.id.text2);
            // recycled views may have had the subtitle hidden
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(itemData.getSubTitle());

        }
    }



    @Override
    public int getPositionForSection(int section) {
        // Section 0 and any negative section map to the first row; sections past Z are clamped to
        // Z.
        if (section <= 0) {
            return 0;
        }
        if (section >= this.alphabetLength) {
            section = this.alphabetLength - 1;
        }
        char letter = ALPHABET.charAt(section);
        String strLetter = Character.toString(letter);

        int count = get_dataModels().length;
        // cached positions are stored negative until confirmed
        int cached = alphaMap.get(letter, Integer.MIN_VALUE);
        int start = 0;
        int end = count;
        // A non-negative cache hit skips the search entirely.
        if (cached != Integer.MIN_VALUE) {
            if (cached < 0) {
                end = -cached;
            } else {
                return cached;
            }
        }
        // Rows before the previous letter's start cannot belong to this section, so that start
        // narrows the search. Its absolute value is used in case it is stored negative.
        if (section > 0) {
            char prevLetter = ALPHABET.charAt(section - 1);
            int prevStart = alphaMap.get(prevLetter, Integer.MIN_VALUE);
            if (prevStart != Integer.MIN_VALUE) {
                start = Math.abs(prevStart);
            }
        }
        // With 10 models and nothing cached, start=0 and end=10, so the first probe is row 5. A
        // name sorting below the letter moves start to 6; a name equal or above moves end to 5.
        int pos = (start + end) / 2;
        while (pos < end) {
            ListItemModel san = this.get_dataModels()[pos];
            String name = san.getItemName();

            // Null names are skipped by stepping backward. At position 0 the search stops there.
            // At the lower bound a null item is treated as sorting below the letter.
            if (name == null) {
                if (pos == 0) {
                    break;
                }
                if (pos <= start) {
                    start = ++pos;
                    pos = (start + end) / 2;
                    continue;
                }
                pos--;
                continue;
            }

            int compare = compare(name, strLetter);
            if (compare != 0) {
                if (compare < 0) {
                    start = ++pos;
                    // If every name sorts below the letter, the result is count, one past the last
                    // row.
                    if (start >= count) {
                        pos = count;
                        break;
                    }
                } else {
                    end = pos;
                }
            } else {
                // On a match, end keeps moving down until start reaches the match, so the result
                // is the first row for that letter.
                if (start == pos) {
                    break;
                } else {
                    end = pos;
                }
            }
            pos = (start + end) / 2;
        }
        // The result is cached, so later calls for this letter return it directly.
        alphaMap.put(letter, pos);
        return pos;

    }

    @Override
    public int getSectionForPosition(int i) {
        // Returns the first section whose label matches the name's first character, or 0 if none
        // does (for example, a name starting with a symbol).
        String name = get_dataModels()[i].getItemName();
        for (i = 0; i < this.alphabetLength; i++) {
            String str = Character.toString(ALPHABET.charAt(i));
            if (compare(name, str) == 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return this.alphabetArray;
    }

    /**
     * Compares only the first character, and an empty name is compared as a space. A null name
     * would throw here, so getPositionForSection checks for null before calling this.
     */
    private int compare(String name, String str) {
        if(name.length() == 0){
            name = " ";
        } else {
            name = name.substring(0, 1);
        }
        return this.collator.compare(name, str);
    }

    public interface ModelToViewMappingHandler<DataModel> {
        public ModelToViewMappingHelper onModelMappingRequested(DataModel model, View view);

    }


    /**
     * Holds the display data for one row. getView compares instances of this class by identity to
     * detect recycled rows.
     */
    public static class ModelToViewMappingHelper {
        private String Title;
        private String SubTitle;
        private String icon;
        public BitmapDrawable iconLoaded;
        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getSubTitle() {
            return SubTitle;
        }

        public void setSubTitle(String subTitle) {
            SubTitle = subTitle;
        }

        public void setTag(Object tag) {
            this._tag = tag;
        }

        public Object getTag() {
            return this._tag;
        }

        private Object _tag;

        public String get_Icont() {
            return icon;
        }

        public void set_Icont(String icon) {
            this.icon = icon;
        }
    }

}
