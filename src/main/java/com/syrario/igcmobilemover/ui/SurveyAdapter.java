package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;

import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Array adapter for surveyed items with name search and a 36-section fast-scroll index, digits
 * first and then letters. The adapter's rows, listSurveyedItems and filteredSurveyedItems are
 * separate lists that the filter keeps in step.
 */
public class SurveyAdapter extends ArrayAdapter<SurveyedItem> implements SectionIndexer { //For Indexed Scroller
	public static final int 	LIST_MODE_SURVEY_DESCRIPTIVE= 0;
	public static final int 	LIST_MODE_SURVEY_FAV_SELECT = 1;
	public static final int 	LIST_MODE_PVO_SELECT		= 2;
	public static final String	NoItemsFound				= "No items found in category.";

	private static final CharSequence ALPHABET 				= "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //For Indexed Scroller

	private ArrayList<SurveyedItem> 	listSurveyedItems; //Shared with filter class
	private ArrayList<SurveyedItem> 	filteredSurveyedItems; //Shared with filter class
	private SurveyedItemFilter			filter;
	private String[] 					alphabetArray; //For Indexed Scroller
	private HashMap<String, Integer> 	alphabetMap; //For Indexed Scroller
	private AlphabetIndexer 			indexer; //For Indexed Scroller
	private Collator 					collator; //For Indexed Scroller
	private boolean						listHasFilterResults		= true;

	public SurveyAdapter(Context c, ArrayList<SurveyedItem> res) {
		// -1 as resource works because getView inflates its own row layout.
		super(c, -1, res);
		this.listSurveyedItems = new ArrayList<SurveyedItem>(res);
		this.filteredSurveyedItems = new ArrayList<SurveyedItem>(res);

		//We need to record all the sections in the alphabet for Indexed Scroller to work
		this.alphabetArray = new String[ALPHABET.length()];
		for ( int i = 0; i < this.alphabetArray.length; i++ ) {
			this.alphabetArray[i] = String.valueOf( ALPHABET.charAt( i ) );
		}

		this.alphabetMap = new HashMap<String, Integer>( this.alphabetArray.length );
		this.collator = Collator.getInstance();
		// PRIMARY strength makes "a", "A" and accented forms compare equal, so names land in one
		// section regardless of case.
		this.collator.setStrength( Collator.PRIMARY );
	}

	/**
	 * Use this constructor to allocate a new SurveyAdapter from an array.
	 * Behind the scenes, it converts the array into an arrayList for the
	 * underlying adapter.
	 * @param context	The current context.
	 * @param surveyedItems	Array of SurveyedItems populated from the db.
	 */
	public SurveyAdapter( Context context, SurveyedItem[] surveyedItems ) {
		this( context, new ArrayList<SurveyedItem>( Arrays.asList( surveyedItems ) ) );
	}

	public void updateSurveyedItemsList( SurveyedItem[] surveyedItems ) {
		updateSurveyedItemsList( new ArrayList<SurveyedItem>( Arrays.asList( surveyedItems ) ) );
	}
	
	public void updateSurveyedItemsList( ArrayList<SurveyedItem> surveyedArrayList ) {
		super.clear();
		// addAll exists only from Honeycomb, so older releases add items one at a time.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			super.addAll( surveyedArrayList );
		} else {
			for ( SurveyedItem surveyedItem : surveyedArrayList ) {
				super.add( surveyedItem );
			}
		}
		this.listSurveyedItems = new ArrayList<SurveyedItem>( surveyedArrayList );
		this.filteredSurveyedItems = new ArrayList<SurveyedItem>( surveyedArrayList );
		alphabetMap.clear();
		// Cleared so the indexer uses the full list unless the reapplied search finds matches.
		listHasFilterResults = false;
		// Reapplies the last non-empty search so refreshed data stays filtered. Here the filter
		// runs synchronously on the calling thread.
		if ( filter != null && !AndroidUtils.isStringNullOrEmpty( filter.lastConstraint ) ) {
			filter.publishResults( filter.lastConstraint, filter.performFiltering( filter.lastConstraint ) );
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SurveyItemWrapper wrapper;
		View row = convertView;
		if ( convertView == null ) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			wrapper = createWrapper( inflater, parent );
			row = wrapper.container;
			row.setTag( wrapper );
		} else {
			wrapper = (SurveyItemWrapper)row.getTag();
		}
		// Reads filteredSurveyedItems, so that list must match the adapter's rows in size and
		// order.
		setupViewFromWrapper( this.filteredSurveyedItems.get( position ), wrapper);

		return row;
	}

	protected SurveyItemWrapper createWrapper( LayoutInflater anInflater, ViewGroup theParentView ) {
		SurveyItemWrapper wrapper = new SurveyItemWrapper();
		wrapper.container = anInflater.inflate( R.layout.survey_item, theParentView, false );
		wrapper.description = (TextView)wrapper.container.findViewById( R.id.SurveyItemDescription );
		wrapper.cube = (TextView)wrapper.container.findViewById( R.id.SurveyItemCube );
		wrapper.cube.setVisibility( View.GONE);
		wrapper.shipping = (TextView)wrapper.container.findViewById( R.id.SurveyItemShipping );
		wrapper.shipping.setVisibility( View.VISIBLE);

		wrapper.notShipping = (TextView)wrapper.container.findViewById( R.id.SurveyItemNotShipping );
		wrapper.notShipping.setVisibility( View.GONE);
		
		return wrapper;
    }

    protected void setupViewFromWrapper( SurveyedItem theSurveyedItem, SurveyItemWrapper theWrapper) {
    	NumberFormat format = NumberFormat.getNumberInstance();
		theWrapper.description.setText( theSurveyedItem.getItemName() );

		// The placeholder row shows only its name.
		if (!theSurveyedItem.getItemName().equalsIgnoreCase(NoItemsFound))
		{
			// A cube override, when set, is shown in place of the item's cube.
			if (theSurveyedItem.getCubeOverride() == null)
				theWrapper.cube.setText( "(" + doubleToString( theSurveyedItem.getCube() ) + ")" );
			else
				theWrapper.cube.setText( "(" + doubleToString( theSurveyedItem.getCubeOverride() ) + ")" );
			
			theWrapper.shipping.setText( format.format( theSurveyedItem.getShipping() ) );
			
			theWrapper.notShipping.setText( format.format( theSurveyedItem.getNotShipping() ) );
		}
		else
		{
			theWrapper.cube.setText( "" );
			theWrapper.shipping.setText( "" );
			theWrapper.notShipping.setText( "" );
		}
    }

    protected String doubleToString( Double theDouble ) {
    	NumberFormat format = NumberFormat.getNumberInstance();
    	return format.format( theDouble );
    }

    protected static class SurveyItemWrapper {
        View container;
        TextView description;
        TextView cube;
        TextView shipping;
        TextView notShipping;
        TextView tagNumber;
    }

	/**
	 * Implementation for Indexed Scroller
	 */
	public Object[] getSections() {
		return alphabetArray;
	}
	/**
	 * Compares the first character of the given name with a section
	 * letter, ignoring case and accents.
	 * Meant to be used for indexed scroller.
	 */
	protected int compare( String objectOne, String objectTwo ) {
		// Only the first character is compared. An empty name becomes a single space so substring
		// cannot fail.
		objectOne = objectOne.length( ) == 0 ? " " : objectOne.substring( 0, 1 );
		return collator.compare( objectOne, objectTwo );
	}

	/**
	 * For Indexed Scroller
	 * 
	 * @see android.widget.SectionIndexer#getPositionForSection(int)
	 */
	public int getPositionForSection( int section ) {
		if ( filteredSurveyedItems == null || alphabetArray == null ) {
			return 0;
		} else {
			int count = 0;
			// Section 0 always starts at row 0, and sections past the end are clamped to the last
			// one, "Z".
			if ( section <= 0 ) {
				return 0;
			} else if ( section >= alphabetArray.length ) {
				section = alphabetArray.length - 1;
			}

			ArrayList<SurveyedItem> list;

			if ( listHasFilterResults ) {
				list = filteredSurveyedItems;
			} else {
				list = listSurveyedItems;
			}

			//Determine the position by using the properties of a binary search
			//We assume the list is ordered by item name. This allows us to assume
			//that when I sort by a given letter and I find a letter bigger
			//than the given one, all letters after this guy will be too big.
			//In other words, if I binary search for a letter in its category
			//an I find that its category is bigger, then I know we'll have
			//to search in a smaller interval of the array.
			count = list.size();
			// Example: for names Apple, Bed, Box, Chair and section "B", mid 2 (Box) matches so
			// upper becomes 2. Mid 1 (Bed) matches so upper becomes 1. Mid 0 (Apple) is smaller so
			// lower becomes 1, and the loop ends at 1, the first B.
			int lengthOfAlphabet = count; // I use this as the size for my binary search
			int lowerBound = 0;
			int upperBound = lengthOfAlphabet;
			String assignName = alphabetArray[section];

			/**
			 * I am asked formally what is the position where the objects begin
			 * with the given section.
			 * Since I assume I will find such, then what I will be looking
			 * for is the position where an object is prefixed in the same
			 * section and the one before is not prefixed as such.
			 */
			//Do I have anything already stored?
			Integer value = alphabetMap.get( assignName );

			// A cached position is returned directly. Positions stored below are never negative,
			// so the negative branch only narrows the range.
			if ( value != null ) {
				if ( value < 0 ) {
					upperBound = -value;
				} else {
					return value;
				}
			}
			//I am asked about the item in section i.
			//I assume I'll find such.
			if ( section > 0 ) { //I can search in an interval below
				String previousIndex = alphabetArray[section - 1];
				value = alphabetMap.get( previousIndex );
				// In a sorted list this section starts no earlier than the previous one, so that
				// section's cached start is a lower bound.
				if ( value != null ) {
					if ( value < 0 ) {
						lowerBound = -value;
					} else {
						lowerBound = value;
					}
				}
			}

			//Perform the binary search. This is very standard just searching
			//for the letter in the interval.
			value = (lowerBound + upperBound) / 2;

			while ( value < upperBound ) {
				SurveyedItem nextSurveyedItem = list.get( value );
				String nextWeight = nextSurveyedItem.getItemName();
				if ( nextWeight != null ) {
					int compareValue = compare( nextWeight, assignName );
					if ( compareValue == 0 ) {
						if ( lowerBound == value ) {
							// I found it
							break;
						} else {
							//Found another match
							upperBound = value;
						}
					} else if ( compareValue < 0 ) {
						lowerBound = value + 1;
						// Every remaining name is smaller, so the section starts past the end, at
						// count.
						if ( lowerBound >= count ) {
							// Nothing bigger found
							value = count;
							break;
						}
					} else {
						upperBound = value;
					}
					value = (lowerBound + upperBound) / 2;
				} else {
					// A null name is skipped by stepping back one row. At row 0 the search stops
					// there.
					if ( value == 0 ) {
						break;
					}
					value--;
				}
			}

			// Cached per section letter and reused as the lower bound for the next section.
			alphabetMap.put( assignName, value );

			return value;
		}
	}

	/**
	 * For Indexed Scroller
	 * 
	 * @see android.widget.SectionIndexer#getSectionForPosition(int)
	 */
	public int getSectionForPosition( int position ) {
		ArrayList<SurveyedItem> list;
		if ( listHasFilterResults ) {
			list = filteredSurveyedItems;
		} else {
			list = listSurveyedItems;
		}
		// position must be within the list. Names whose first character is not a digit or letter
		// fall into section 0.
		String nextValue = list.get( position ).getItemName();
		for ( int i = 0; i < alphabetArray.length; i++ ) {
			if ( compare( nextValue, alphabetArray[i] ) == 0 ) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns a Filter matching surveyed items by their names.
	 *  
	 * @see android.widget.Adapter#getFilter()
	 */
	public Filter getFilter() {
		// A single filter is created on first use, so lastConstraint survives between searches and
		// data updates.
		if ( filter == null ) {
		    filter = new SurveyedItemFilter();
		}
		return filter;
	}

	/**
	 * Filters the surveyed items by a case-insensitive match on their names.
	 */
	protected class SurveyedItemFilter extends Filter {
		// Used to cache the last constraint, so we can refresh the
		// results list if some data gets changed
		private String lastConstraint;

		@Override
		protected FilterResults performFiltering( CharSequence constraint ) {
			// Lowercased once so matching is a case-insensitive substring test, e.g. "bed" matches
			// "Twin Bed".
			this.lastConstraint = constraint == null ? "" : constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();
			ArrayList<SurveyedItem> values = new ArrayList<SurveyedItem>();
			boolean doFilter = !AndroidUtils.isStringNullOrEmpty( lastConstraint );

			if ( doFilter == true ) {
				synchronized ( this ) {
					for ( SurveyedItem surveyedItem : listSurveyedItems ) {
						if ( surveyedItem.getItemName().toLowerCase().contains( lastConstraint ) == true ) {
							values.add( surveyedItem );
						}
					}
				}
			}
			// An empty search returns a copy of the whole list. The copies keep publishResults
			// from altering listSurveyedItems.
			results.values = doFilter ? new ArrayList<SurveyedItem>( values ) : new ArrayList<SurveyedItem>( listSurveyedItems );
			results.count = doFilter ? values.size() : listSurveyedItems.size();

			return results;
		}

		@Override
		protected void publishResults( CharSequence constraint, FilterResults results ) {
			alphabetMap.clear();
			// With no matches, the "No items found" row is appended to results.values itself, so
			// the adapter shows it, and the indexer falls back to the full list.
			if ( results.count == 0 ) {
				filteredSurveyedItems = (ArrayList<SurveyedItem>)results.values;
				listHasFilterResults = false;
				SurveyedItem tempSurveyedItem = new SurveyedItem();
				tempSurveyedItem.setItemName( NoItemsFound ); 
				filteredSurveyedItems.add( tempSurveyedItem );
			} else {
				// We can tell whatever results we have based on the
				// given constraint. That is, when the constraint is null
				// or empty we have retrieved every available resource.
				listHasFilterResults = !AndroidUtils.isStringNullOrEmpty( constraint.toString() );
			}
			// Adapter rows are always rebuilt; an empty search shows the whole list again.
			filteredSurveyedItems = (ArrayList<SurveyedItem>)results.values;
			clear();
			for ( int i = 0, size = filteredSurveyedItems.size(); i < size; i++ ) {
				add( filteredSurveyedItems.get( i ) );
			}

			notifyDataSetChanged();
		}

	}

}
