package com.syrario.igcmobilemover.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.ui.utils.IListItemIndexable;
import com.syrario.igcmobilemover.ui.utils.MMPVOSimpleListBaseAdapter;

/**
 * <b>Notes for use:</b>
 * <ul>
 *  <li>the list layout {@code R.layout.pvo_simple_list_layout} is inflated
 *  <li>creates and sets a {@link ArrayAdapter} {@link MMPVOSimpleListBaseAdapter}
 *  <li>calls {@link MMPVOSimpleListBaseAdapter#setRequestSimpleItemDataHandler}
 * </ul>
 *  @param <DataModel>
 */
public abstract class MMSimpleListActivity<DataModel extends IListItemIndexable> extends MMBaseListGenericsActivity<DataModel> implements MMPVOSimpleListBaseAdapter.ModelToViewMappingHandler<DataModel> {
    
    private TextView emptyListText;
	private ListView listView;
	private View footerContent;
	private ArrayAdapter<DataModel> listAdapter;
	
	public MMSimpleListActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_simple_list_layout);
		listView = getListView();
		emptyListText = findViewById(android.R.id.empty);
		footerContent = onCreateFooter(getLayoutInflater());
		if(footerContent != null)
			listView.addFooterView(footerContent, null, false);
		
		// Called during onCreate, so an override must not depend on state the subclass sets after
		// super.onCreate.
		listView.setFastScrollEnabled(isFastScrollEnabled());
		
		// The list gets a context menu; building the menu is left to subclasses.
		registerForContextMenu(listView);
	}			
	
	protected void setEmptyTextViewText(String text) {
		emptyListText.setText(text);
	}
	
	/**
	 * true hides the empty-list text (GONE), false shows it.
	 */
	protected void hideEmptyTextView(boolean visible)
	{
		if(visible)
			emptyListText.setVisibility(View.GONE);
        else
	        emptyListText.setVisibility(View.VISIBLE);
    }
		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes the adapter set in the last bindView call.
		DataModel model = listAdapter.getItem(position);

		// Refresh the list when the click handler asks for it
		if(onDataModelListItemClick(position, model,v))
			listAdapter.notifyDataSetChanged();
	}

	/**
	 * Method that happens when an item on a list is selected and returns its
     * Model that is received.
	 *
	 * @param position Position of the object in the list
	 * @param entry The selected object
	 * @param selectedView The view object which is selected.
	 * @return <c>true</c> to refresh the list. Otherwise <c>false</c>
	 */
	protected boolean onDataModelListItemClick(int position, DataModel entry, View selectedView){
		return false;
	}
	
    @Override
	protected void bindView(DataModel[] dataModel) {        	
		// Every bind builds and sets a new adapter, replacing the one getCreatedAdapter returned
		// before.
		listAdapter = createAdapter(dataModel);
        setListAdapter(listAdapter);

        // The empty-list text is shown when the array is null or has no entries.
        if(dataModel==null || dataModel.length < 1)
            hideEmptyTextView(false);
        else
            hideEmptyTextView(true);
	}
    
    /**
     * This method returns the basic adapter which can be assigned to the inflated list.
     */
    protected ArrayAdapter<DataModel> createAdapter(DataModel[] dataModel){
    	
    	MMPVOSimpleListBaseAdapter<DataModel> baseAdapter = new MMPVOSimpleListBaseAdapter<DataModel>(this, dataModel);
        // This activity supplies the per-row mapping through onModelMappingRequested.
        baseAdapter.setRequestSimpleItemDataHandler(this);
        return baseAdapter;
    }
	
	/**
	 * Returns the current created adapter to perform this kind of list type. 
	 */
	protected ArrayAdapter<DataModel> getCreatedAdapter(){
		return listAdapter;
	}
	
	/**
	 * @return <tt>true</tt> to enable fast scroll; <tt>false</tt> to disable fast scroll.
	 */
	protected boolean isFastScrollEnabled() {
		return false;
	}
	
	/**
	 * Creates the footer view.
	 * 
	 * @param inflater The pre-loaded layout inflater.
	 * @return The footer view.
	 */
	protected abstract View onCreateFooter(LayoutInflater inflater);
		
	@Override
	public MMPVOSimpleListBaseAdapter.ModelToViewMappingHelper onModelMappingRequested(DataModel dataModel, View view) {
		// Subclasses override this to map a model onto its row view; this default supplies no
		// mapping.
		return null;
	}
		
	@Override
	protected boolean saveData() {
		// There is nothing to persist, so saving always reports success.
		return true;
	}
}
