package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * An easy adapter to map the values of custom objects to TextViews. 
 * This is like the SimpleAdapter only for objects. 
 * In some cases it is more useful than the SimpleAdapter. 
 */
public class MMArrayAdapter<T> extends ArrayAdapter<T> {
    
    /**
     * Template implementation for custom view binding.
     *
     * @param <T> The type of the model which the location of the to-array contains the values.
     */
    public interface ViewBinder<T> {

        /**
         * Implementation must be the developers responsibility. If this method returns true,
         * then the implementation was sucesfull. Otherwise, there will be tried to use the
         * default behaviour.
         * @param view The view whiche the value has to be set.
         * @param data The object which contains all values in all locations.
         * @param setter The getter resolved for this view, or null if none was resolved.
         * @return true if the view was bound.
         * @see MMArrayAdapter#bindView(com.syrario.igcmobilemover.ui.MMArrayAdapter.ViewWrapper, int)
         */
        public boolean setViewValue(View view, T data, Method setter);
    }

    // Private Members
    // ********************************************************************************************
    private LayoutInflater inflater;
    /**
     * to and methods are parallel arrays: the result of methods[i] is bound to the view with id
     * to[i]. When getters are used, from needs at least as many entries as to.
     */
    private int viewResourceId;
    private int[] to;
    private Method[] methods;
    private ViewBinder<T> viewBinder;
    // ********************************************************************************************


    // Constructors
    // ********************************************************************************************
    /**
     * Creates an adapter which binds the results of the getters named in {@code from}
     * to the views in {@code to}.
     */
    public MMArrayAdapter(Context context, int viewResourceId, List<T> objects, Class<T> clazz, String[] from, int[] to) {
        super(context, viewResourceId, objects);
        init(context, viewResourceId, clazz, from, to);
    }

    /**
     * Creates an adapter which binds the results of the getters named in {@code from}
     * to the views in {@code to}.
     */
    public MMArrayAdapter(Context context, int viewResourceId, T[] objects, Class<T> clazz, String[] from, int[] to) {
        super(context, viewResourceId, objects);
        init(context, viewResourceId, clazz, from, to);
    }

    /**
     * Creates an adapter which binds the views in {@code to} through the given view binder.
     */
    public MMArrayAdapter(Context context, int viewResourceId, List<T> objects, Class<T> clazz, int[] to, ViewBinder<T> viewBinder) {
        super(context, viewResourceId, objects);

        // These constructors resolve no getters, so the binder is the only way the views get their
        // values.
        if(viewBinder==null)
            throw new NullPointerException("viewBinder is not allowed to be null.");

        init(context, viewResourceId, clazz, null, to);
        this.viewBinder=viewBinder;
    }

    /**
     * Creates an adapter which binds the views in {@code to} through the given view binder.
     */
    public MMArrayAdapter(Context context, int viewResourceId, T[] objects, Class<T> clazz, int[] to, ViewBinder<T> viewBinder) {
        super(context, viewResourceId, objects);

        if(viewBinder==null)
            throw new NullPointerException("viewBinder is not allowed to be null.");

        init(context, viewResourceId, clazz, null, to);
        this.viewBinder=viewBinder;
    }
    // ********************************************************************************************


    // Initialisation
    // ********************************************************************************************
    /**
     * Initializes the adapter.
     */
    private void init(Context context, int viewResourceId, Class<T> clazz, String[] from, int[] to) {
        // Init passed fields
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewResourceId = viewResourceId;
        this.to = to;

        // Init other fields
        if(from!=null){
            // methods stays null when the adapter is built with a view binder instead of getter
            // names.
            methods = new Method[from.length];

            for (int i = 0, to_length = from.length; i < to_length; i++) {
                try {
                    // Finds only public methods that take no arguments, including inherited ones.
                    methods[i] = clazz.getMethod(from[i], new Class[0]);
                } catch (SecurityException e) {
                    // A name that cannot be resolved leaves methods[i] null. The view binder then
                    // receives null as its setter argument.
                    continue;
                } catch (NoSuchMethodException e) {
                    continue;
                }
            }
        }
    }
    // ********************************************************************************************


    // Properties
    // ********************************************************************************************
    /**
     * Returns the current view binder.
     */
    public ViewBinder<T> getViewBinder(){
        return viewBinder;
    }

    /**
     * Sets a new view binder. If you assign a view binder by the constructor, no reflection code is executed to reduce
     * the overhead for creating the view binder object.
     * @param viewBinder Your custom view binder.
     */
    public void setViewBinder(ViewBinder<T> viewBinder){
        // Passing null falls back to getter binding, which works only with the constructors that
        // take from.
        this.viewBinder=viewBinder;
    }
    // ********************************************************************************************


    // Adapter Logic
    // ********************************************************************************************
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Are we supposed to recycle or inflate the convertView?
        if (convertView == null) {
            // Resource must be inflated
            convertView = inflater.inflate(viewResourceId, parent, false);

            // Initialise holder
            ViewWrapper holder = new ViewWrapper();            
            // A slot stays null when its id is missing from the layout or is neither a TextView
            // nor an ImageView.
            holder.views = new View[to.length];            
            for (int i = 0; i < to.length; i++) {
            	View v = convertView.findViewById(to[i]);
                if (v instanceof TextView) {
                	holder.views[i] = (TextView) v;
                }
                else if (v instanceof ImageView) {
                	holder.views[i] = (ImageView) v ;
                }
            }

            // Save holder
            convertView.setTag(holder);
        }

        // A recycled view reuses the holder that was tagged on it when it was first inflated.
        ViewWrapper holder = (ViewWrapper) convertView.getTag();

        // Initialise component with values from the item
        try {
            bindView(holder, position);
        }
        catch (IllegalArgumentException e) {
            // getView cannot declare checked exceptions, so reflection failures are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // Return inflated view
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass supplies the drop-down view. A holder is built only once per view and
        // kept in its tag.
        View v = super.getDropDownView(position, convertView, parent);
        if (v.getTag() == null) {
            ViewWrapper holder = new ViewWrapper();
            // Every id in to must be a TextView here; any other view type throws
            // ClassCastException.
            holder.views = new TextView[to.length];
            for (int i = 0; i < to.length; i++) {
                holder.views[i] = (TextView) v.findViewById(to[i]);
            }
            v.setTag(holder);
        }

        ViewWrapper holder = (ViewWrapper) v.getTag();
        try {
            // Reflection errors are ignored here, which leaves the text the superclass already
            // set.
            bindView(holder, position);
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return v;
    }

    /**
     * Binds the item at the given position to the views of the holder, first through the
     * view binder and otherwise by invoking the resolved getter.
     */
    protected void bindView(ViewWrapper holder, int position) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // For each destination the view binder goes first. If it returns false, the getter is
        // used, and that default path fills only TextViews.
        T tmp = getItem(position);

        // Iterate through all destinations
        for (int j = 0, viewsSize = to.length; j < viewsSize; j++) {
            boolean binded = false;

            // Try to bind view custom
            if(viewBinder!=null)
                binded = viewBinder.setViewValue(holder.views[j], tmp, methods==null ? null : methods[j]);

            // Bind view by default behavior
            if(!binded){
                final View v = holder.views[j];
                if (v instanceof TextView && methods != null && methods[j] != null) {
                    Object value = methods[j].invoke(tmp,(Object[])null);
                    ((TextView)holder.views[j]).setText(value == null ? "" : value.toString());
                }
            }
        }
    }
    // ********************************************************************************************


    // Subclasses
    // ********************************************************************************************
    private static class ViewWrapper {
    	/**
    	 * Holds one entry per id in to, in the same order.
    	 */
    	private View[] views;
    }

    // ********************************************************************************************
}
