/*
 * Builds and shows a snackbar whose default content is replaced by a custom layout: a tinted
 * title, a close button and a horizontal row of item icons. showListSnackbar inflates that layout
 * into the snackbar's own container and wires ListSnackbarAdapter to a RecyclerView. It gives the
 * adapter a callback that dismisses the snackbar before passing the tapped item to the caller's
 * listener. The adapter keeps its own copy of the items, loads each icon through Picasso with one
 * shared placeholder, and its view holders report clicks by adapter position.
 */
package com.garlano.ituner.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SnackbarUtils {

    /**
     * Does nothing when anchorView is null. The snackbar uses LENGTH_INDEFINITE, so it stays until
     * the close button or an item tap dismisses it. The message goes to Snackbar.make, but the
     * default text view is removed below, so the custom title is what shows it.
     */
    public static void showListSnackbar(@NonNull Context context, @Nullable View anchorView, String message, int colorBackground, int colorTint, List<? extends NavigationEntityItem> items, ListSnackbarAdapter.OnItemClickListener itemClickListener) {
        if (anchorView == null) {
            return;
        }

        Snackbar snackbar = Snackbar.make(anchorView, message, Snackbar.LENGTH_INDEFINITE);
        final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(colorBackground);
        // Clearing the built-in children and the padding leaves an empty container that only the
        // inflated layout fills.
        snackbarLayout.removeAllViews();
        snackbarLayout.setPadding(0, 0, 0, 0);
        // Disable swiping dismissal
        snackbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout params are read at the first global layout, after the snackbar has
                // been attached, because only then do they reflect its parent. A CoordinatorLayout
                // parent gets a SwipeDismissBehavior whose canSwipeDismissView always returns
                // false, and setting the params again applies the new behavior.
                ViewGroup.LayoutParams params = snackbarLayout.getLayoutParams();
                if (params instanceof CoordinatorLayout.LayoutParams) {
                    CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) params;
                    SwipeDismissBehavior<Snackbar.SnackbarLayout> behavior = new SwipeDismissBehavior() {
                        @Override
                        public boolean canSwipeDismissView(View view) {
                            return false;
                        }
                    };
                    coordinatorParams.setBehavior(behavior);
                    snackbarLayout.setLayoutParams(params);
                }

                // The listener removes itself, so this runs on the first layout pass only; if the
                // parent at that point is not a CoordinatorLayout, no behavior is replaced.
                snackbarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Inflated against snackbarLayout so its layout params fit that container, but not
        // attached yet; addView attaches it below once every child is set up.
        View snackbarView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.list_snackbar_layout, snackbarLayout, false);

        // title
        TextView tvMessage = (TextView) snackbarView.findViewById(R.id.tv_message);
        tvMessage.setTextColor(colorTint);
        tvMessage.setText(message);

        // dismiss button
        ImageButton btnDismiss = (ImageButton) snackbarView.findViewById(R.id.btn_close);
        btnDismiss.setColorFilter(colorTint);
        btnDismiss.setOnClickListener(view -> snackbar.dismiss());

        // items
        RecyclerView rvItems = (RecyclerView) snackbarView.findViewById(R.id.rv_items);
        // The icons scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvItems.setLayoutManager(linearLayoutManager);

        // Dismissing first and then calling the caller's listener means the listener always runs
        // after the snackbar has been asked to hide.
        ListSnackbarAdapter adapter = new ListSnackbarAdapter(context, items, item -> {
            snackbar.dismiss();
            itemClickListener.onItemClicked(item);
        });

        rvItems.setAdapter(adapter);

        snackbarLayout.addView(snackbarView);
        // show() attaches the snackbar to its parent, which triggers the global layout that swaps
        // in the no-swipe behavior registered above.
        snackbar.show();
    }

    /**
     * Adapter for the snackbar's icon row; it holds the context through a WeakReference and keeps
     * its own list of items.
     */
    public static class ListSnackbarAdapter extends RecyclerView.Adapter<ListSnackbarAdapter.EntityItemViewHolder> {

        private final WeakReference<Context> mContext;
        private final List<NavigationEntityItem> mItems;
        private final OnItemClickListener mOnItemClickListener;
        private final Drawable mPlaceholder;

        /**
         * A null items list gives an empty adapter. The items are added to a new list, so later
         * changes to the caller's list do not reach the adapter. The placeholder drawable is
         * resolved once here and shared by every row; requireNonNull throws if it cannot be
         * loaded.
         */
        public ListSnackbarAdapter(@NonNull Context context, @Nullable List<? extends NavigationEntityItem> items, OnItemClickListener onItemClickListener) {
            this.mItems = new ArrayList<>();
            this.mContext = new WeakReference<>(context);

            if (items != null)
                this.mItems.addAll(items);

            this.mOnItemClickListener = onItemClickListener;

            this.mPlaceholder = AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations);
            Objects.requireNonNull(mPlaceholder);
        }

        @Override
        public EntityItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext.get())
                    .inflate(R.layout.list_snackbar_item_layout, parent, false);
            return new EntityItemViewHolder(v);
        }

        /**
         * Only the icon is bound: Picasso loads item.getImageURL(true) into the row's ImageView,
         * showing the placeholder while loading and again if loading fails.
         */
        @Override
        public void onBindViewHolder(EntityItemViewHolder holder, int position) {
            NavigationEntityItem item = mItems.get(position);
            Picasso.get()
                    .load(item.getImageURL(true))
                    .placeholder(mPlaceholder)
                    .error(mPlaceholder)
                    .into(holder.mIvIcon);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public interface OnItemClickListener {
            void onItemClicked(NavigationEntityItem item);
        }

        /**
         * This is an inner class, not a static one, so each holder reads the enclosing adapter's
         * item list and listener.
         */
        public class EntityItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final ImageView mIvIcon;

            public EntityItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mIvIcon = itemView.findViewById(R.id.iv_icon);
            }

            @Override
            public void onClick(View view) {
                // Looks up the item at the holder's adapter position when the click happens, so
                // the item matches where the row sits now rather than where it was bound.
                mOnItemClickListener.onItemClicked(mItems.get(getAdapterPosition()));
            }
        }
    }
}
