/*
 * Lays out one group row per payment method and, beneath each, a single child built from the
 * fragment that the map gives for that method. The list sets the order and the count of groups.
 * The map is read only when a child is requested, so every method in the list must be a key in it.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.models.PaymentMethodModel;

import java.util.HashMap;
import java.util.List;

/**
 * Payment methods as expandable groups: each group row shows the method, and its one child shows
 * the view of the fragment the method maps to.
 */
public class PaymentMethodExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<PaymentMethodModel> mList;
    private HashMap<PaymentMethodModel, Fragment> mListDataChild;

    public PaymentMethodExpandableListAdapter(Context context, List<PaymentMethodModel> list,
                                              HashMap<PaymentMethodModel, Fragment> listDataChild,
                                              FragmentManager fragmentManager) {
        mContext = context;
        mList = list;
        mListDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, whatever its method.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The lookup uses the model object, so the map's keys must equal the list's entries; a
        // missing key returns null, which getChildView cannot inflate.
        return mListDataChild.get(mList.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are plain positions, so they don't stay stable when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is never reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mi_klic_item, parent, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(mList.get(groupPosition).getIcon());
        ((TextView) view.findViewById(R.id.name)).setText(mList.get(groupPosition).getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child view comes from calling the fragment's onCreateView directly, with no saved
        // state and outside any FragmentManager. It is a new view each time the group is drawn.
        return ((Fragment) getChild(groupPosition, childPosition)).onCreateView(LayoutInflater.from(mContext), parent, null);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never report as selectable, so the list does not treat clicks on them as
        // selections.
        return false;
    }
}
