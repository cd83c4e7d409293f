/*
 * Shows notice titles in a RecyclerView as a loop that seems endless. Whenever the list has data,
 * the item count is reported as Integer.MAX_VALUE, and each bound position is folded back onto the
 * list with a modulo. Tapping a row opens WebViewActivity on a URL built from the server address,
 * Config.NOTICE_URL and the notice id. refreshList swaps in a new list reference and rebinds every
 * row.
 */
package com.garvanix.office.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvanix.office.R;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.XinWen;

import java.util.List;

public class AniAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<XinWen> dataList;
    public AniAdapter(Context context,List<XinWen> dataList){
        this.context = context;
        this.dataList = dataList;
    }
    public void refreshList(List<XinWen> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.imforviewflipper,parent,false);
        return new AniHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Maps the virtual position onto a real index, so rows repeat in order; with 3 notices,
        // position 7 becomes 7 % 3 = 1.
        if (dataList.size() == 0)
            position = 0;
        else
            position = position % dataList.size();
        // Copied into a final local so the click listener keeps the folded index of this binding.
        final int newPosition = position;
        if(holder instanceof AniHolder){
            ((AniHolder) holder).tit.setText(dataList.get(position).getNoticeName());
            // The listener is replaced on every bind, so a recycled row always opens the notice it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", Config.getServer() + "/" + Config.NOTICE_URL + dataList.get(newPosition).getNoticeId());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (dataList != null && dataList.size() > 0) {
            // Reporting the largest int lets the list scroll almost without end; a null or empty
            // list reports 0 rows.
            return Integer.MAX_VALUE;
        } else {
            return 0;
        }
    }

    public class AniHolder extends RecyclerView.ViewHolder{

        TextView tit;
        public AniHolder(@NonNull View itemView) {
            super(itemView);
            tit = itemView.findViewById(R.id.imNoticeItem);
        }
    }
}
