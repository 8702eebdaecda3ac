/*
 * Shows a list of PayBean payment options, one row each with a time label and a formatted amount.
 * Tapping a row passes that PayBean to the ItemClickCallBack, then posts notifyDataSetChanged on a
 * Handler so every row rebinds after the callback returns. The list is held by reference, so later
 * changes the caller makes to it appear after the next refresh.
 */
package com.elmemex.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.util.OtherUtils;
import com.elmemex.bean.PayBean;
import com.elmemex.measure.R;

import java.util.List;

public class VipRecylerViewAdapter extends RecyclerView.Adapter<VipRecylerViewAdapter.ViewHolder> {


    private List<PayBean> paylist;
    private Context context;
    private ItemClickCallBack clickCallBack;

    public VipRecylerViewAdapter(List<PayBean> list, ItemClickCallBack itemClickCallBack) {
        this.paylist = list;
        this.clickCallBack = itemClickCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent on each creation and used only to get the inflater.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_pay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int bindPosition) {
        // Reads the holder's adapter position, not the bind argument. This final copy is captured
        // by the click listener, so a tap reports the item that was at that position when the row
        // was bound.
        final int position = holder.getAdapterPosition();
        holder.tvTimeType.setText(paylist.get(position).getTime());
        holder.tvMoney.setText(OtherUtils.moneyFormat(paylist.get(position).getMoney()));

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallBack.ItemClick(paylist.get(position));
                // Posted instead of called directly, so the full refresh runs on a later pass of
                // the looper, after the callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });

            }
        });

    }


    @Override
    public int getItemCount() {
        return paylist.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTimeType, tvMoneyCompany, tvMoney;
        RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTimeType = itemView.findViewById(R.id.pay_vip_time_type);
            tvMoney = itemView.findViewById(R.id.pay_vip_money);
            tvMoneyCompany = itemView.findViewById(R.id.pay_vip_money_company);
            layout = itemView.findViewById(R.id.ll_rootView);
        }
    }

    /**
     * Receives the PayBean of the tapped row.
     */
    public interface ItemClickCallBack {
        void ItemClick(PayBean useBean);
    }
}
