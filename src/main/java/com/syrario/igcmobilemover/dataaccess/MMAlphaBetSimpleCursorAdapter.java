/*
 * Binds cursor rows to list item views through SimpleCursorAdapter. It provides fast-scroll
 * sections by delegating to an AlphabetIndexer over cursor column 1.
 */
package com.syrario.igcmobilemover.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

public class MMAlphaBetSimpleCursorAdapter extends SimpleCursorAdapter implements SectionIndexer
{
    private final AlphabetIndexer alphaBetIndexer;

    public MMAlphaBetSimpleCursorAdapter(final Context context, final int layout, final Cursor cursor, final String[] from, final int[] to)
    {
        super(context, layout, cursor, from, to);

        // The sections are the digits 0 to 9 followed by A to Z. The indexer assumes the cursor is
        // sorted by column 1.
        this.alphaBetIndexer = new AlphabetIndexer(cursor, 1, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    public int getPositionForSection(final int section)
    {
        return this.alphaBetIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(final int position)
    {
        return this.alphaBetIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections()
    {
        return this.alphaBetIndexer.getSections();
    }
}
