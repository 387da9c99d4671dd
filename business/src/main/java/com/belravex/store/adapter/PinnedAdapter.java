/*
 * Shows filter entries in a pinned-section list, where each entry's own type decides whether it is
 * a header or a choice. Entries of type 1 are section titles that the list keeps pinned at the
 * top, and entries of type 0 are choices. Tapping a choice hands its index back to the hosting
 * activity as the result and closes that activity.
 */
package com.belravex.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belravex.store.R;
import com.belravex.store.entity.other.PinnedFilterItem;
import com.belravex.store.widget.PinnedSectionListView;
import com.zhusx.core.adapter._BaseAdapter;

import java.util.List;

public class PinnedAdapter extends _BaseAdapter<PinnedFilterItem> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Activity activity;


    public PinnedAdapter(Activity activity,List<PinnedFilterItem> datas) {
        super(R.layout.lib_list_item_1, datas);
        this.activity=activity;
    }

    @Override
    protected int getLayoutResource(int itemViewType) {
        // Type 0 gets the choice layout; any other type gets the title layout, which matches the
        // type-1 title branch in bindViewHolder.
        if (itemViewType==0){
            return R.layout.item_list_pinned_item;
        }else {
            return R.layout.item_list_pinned_title;
        }
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position, final PinnedFilterItem item) {
        // type 1 is a section title, everything else is a selectable item
         if (getItemViewType(position)== 1){
            ((TextView) holder.getView(com.melvozo.business.R.id.tv_name)).setText(item.getShowContent());
        }else {
            ((TextView) holder.getView(com.melvozo.business.R.id.tv_name)).setText(item.getShowContent());
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller reads the chosen entry's index from the result intent under this
                    // same "FDSAF" extra key, so both sides must change together.
                    activity.setResult(Activity.RESULT_OK,new Intent().putExtra("FDSAF",item.getIndex()));
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int getViewTypeCount() {
        // Every item's getType must return 0 or 1, since list view types have to stay below this
        // count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType== 1;
    }
}
