// Stand-in for cwac-merge's MergeAdapter (not served here): one list adapter showing the rows of the
// adapters added to it, one after the other, each with its own view types; a change in any of them
// is a change of the whole.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** Index of the piece holding the row at this position. */
    private int pieceOf(int position) {
        int i = 0;
        while (position >= pieces.get(i).getCount()) {
            position -= pieces.get(i++).getCount();
        }
        return i;
    }

    /** Position of the first row of the piece at this index. */
    private int firstRowOf(int index) {
        int first = 0;
        for (int i = 0; i < index; i++) {
            first += pieces.get(i).getCount();
        }
        return first;
    }

    @Override
    public int getCount() {
        return firstRowOf(pieces.size());
    }

    @Override
    public Object getItem(int position) {
        int i = pieceOf(position);
        return pieces.get(i).getItem(position - firstRowOf(i));
    }

    @Override
    public long getItemId(int position) {
        int i = pieceOf(position);
        return pieces.get(i).getItemId(position - firstRowOf(i));
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int i = pieceOf(position);
        int type = pieces.get(i).getItemViewType(position - firstRowOf(i));
        for (int j = 0; j < i && type >= 0; j++) {
            type += pieces.get(j).getViewTypeCount();
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = pieceOf(position);
        return pieces.get(i).getView(position - firstRowOf(i), convertView, parent);
    }
}
