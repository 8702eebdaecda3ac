// Stand-in for SuperAdapter (org.byteam.superadapter), which no registry here serves: the members
// this app calls. Each item is inflated from one layout and bound in onBind.
package org.byteam.superadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    private final Context context;
    private final List<T> data;
    private final int layoutResId;

    public SuperAdapter(Context context, List<T> data, int layoutResId) {
        this.context = context;
        this.data = data;
        this.layoutResId = layoutResId;
    }

    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    @NonNull
    @Override
    public SuperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every item inflates the constructor's one layout; SuperAdapter itself can also pick a
        // layout per view type through a multi-type constructor.
        return new SuperViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SuperViewHolder holder, int position) {
        onBind(holder, getItemViewType(position), holder.getLayoutPosition(), data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
