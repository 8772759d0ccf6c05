/*
 * Binds each DataHolder to a row view and reuses recycled views through a ViewHolder kept as the
 * view's tag. A row shows the name, the creation time with the file size, and either a checkbox
 * reflecting isChecked or the "more" button, chosen by isCheckShow. The button calls back into
 * ItemListActivity.showPop with the row's position.
 */
package com.cytemex.audiopen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytemex.audiopen.models.DataHolder;
import com.cytemex.audiopen.utils.MyImageView;

import java.util.List;

public class ListitemAdapter extends ArrayAdapter<DataHolder> {

    private Context mContext;
    private int resourceId;
    /**
     * Same list object the activity mutates, so its changes show after notifyDataSetChanged.
     */
    private List<DataHolder> mList;

    public ListitemAdapter(@NonNull Context context, int resource, @NonNull List<DataHolder> objects) {
        super(context, resource, objects);
        this.mContext = context;
        resourceId = resource;
        mList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Inflation and view lookups happen only when there is no recycled view to reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(resourceId, parent, false);
            holder.mName = view.findViewById(R.id.nameTv);
            holder.mTime = view.findViewById(R.id.timeTv);
            holder.mCheckBox = view.findViewById(R.id.checkbox);
            holder.dianIv = view.findViewById(R.id.diandian_btn);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The listener is set again on every bind because a recycled view may now show a different
        // position; mContext must be an ItemListActivity for the cast to work.
        holder.dianIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ItemListActivity)mContext).showPop(position);
            }
        });

        holder.mTime.setText(mList.get(position).getCreate_time_str()+" "+ mList.get(position).getFile_size());
        holder.mName.setText(mList.get(position).getName());
        holder.mCheckBox.setChecked(mList.get(position).isChecked());
        // checkShow makes exactly one of the checkbox and the "more" button visible.
        if (mList.get(position).isCheckShow()) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.dianIv.setVisibility(View.GONE);
        } else {
            holder.mCheckBox.setVisibility(View.GONE);
            holder.dianIv.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public class ViewHolder {
        public TextView mName;

        public TextView mTime;

        public CheckBox mCheckBox;

        public MyImageView dianIv;
    }
}
