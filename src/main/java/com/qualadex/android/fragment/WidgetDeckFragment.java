/*
 * Renders a deck widget as one row per deck that has cards. Each row is a header with an optional
 * image and a title, above a horizontally scrolling list of cards that snaps to the start. The
 * DecksAndCardsLoader is started in onActivityCreated, after onCreateView has found
 * mDecksContainer. onLoadFinished passes its deck list to createDecksAndCards, which rebuilds the
 * container from scratch. The widget type decides whether deck headers are shown, and tapping a
 * header opens that deck and logs a widget-viewed event with dashboard, widget and deck details.
 */
package com.qualadex.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DecksAndCardsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class WidgetDeckFragment extends WidgetBaseFragment {
    /**
     * Adds mHorizontalSpace pixels to the right of every card except the last, so cards are
     * separated without trailing space at the end of the row. For example, with three cards the
     * first two get the gap and the third gets none. When the RecyclerView has no adapter, no
     * offset is set.
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int mHorizontalSpace;

        HorizontalSpaceItemDecoration(int horizontalSpace) {
            this.mHorizontalSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, @NotNull RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                if (parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
                    return;
                }
                outRect.right = mHorizontalSpace;
            }
        }
    }

    /**
     * Loader id handled in onCreateLoader and onLoadFinished; other ids go to the base class.
     */
    private static final int LOADER_DECKS_AND_CARDS = 100;

    private ViewGroup mDecksContainer;

    /**
     * Opens the deck through Utils.openDeckAsset, then logs the event with properties combining
     * the dashboard navigation item, the widget and the tapped deck.
     */
    private void onDeckHeaderClicked(DeckAsset deckAsset, View view) {
        Debug.v();
        Utils.openDeckAsset(mContext, deckAsset);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
        properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
        properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
        properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
        properties.put(mContext.getString(R.string.property_deck_title), deckAsset.getTitle());
        properties.put(mContext.getString(R.string.property_deck_type), deckAsset.getDeckType());
        Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
    }

    private void createDecksAndCards(@NonNull ArrayList<DeckAsset> deckAssets) {
        Debug.v();
        // Each delivery replaces all rows, so reloads do not duplicate decks.
        mDecksContainer.removeAllViews();

        for (DeckAsset deckAsset : deckAssets) {
            Debug.v("deckAsset: %s", deckAsset);
            // Decks without cards get no row at all, header included.
            if (deckAsset.getCards().size() > 0) {
                // Inflated without a parent; the row is attached by addView at the end of this
                // block.
                View view = LayoutInflater.from(mContext).inflate(R.layout.widget_deck_view, null, false);
                ViewGroup header = view.findViewById(R.id.header);
                // Only "block" and "showcase" set the header visibility; any other widget type
                // leaves whatever the layout declares.
                switch (mDashboardWidgetAsset.getWidgetType()) {
                    case "block":
                        header.setVisibility(View.VISIBLE);
                        break;
                    case "showcase":
                        header.setVisibility(View.GONE);
                        break;
                }

                ImageView imageView = view.findViewById(R.id.icon);

                // Cleared before loading so the view starts empty; it is hidden altogether when
                // the deck has no large image URL.
                imageView.setImageDrawable(null);

                String largeImageUrl = deckAsset.getLargeContentUrl();
                if (!TextUtils.isEmpty(largeImageUrl)) {
                    imageView.setVisibility(View.VISIBLE);
                    String largeImagePath = Utils.getImagePathWithUrlAsDefault(mContext, largeImageUrl);
                    Debug.v("imageUrl: %s", largeImagePath);
                    Picasso.get().load(largeImagePath).into(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                TextView textView = view.findViewById(R.id.title);
                textView.setText(deckAsset.getTitle());

                header.setOnClickListener(v -> onDeckHeaderClicked(deckAsset, v));

                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                recyclerView.setContentDescription(deckAsset.getTitle());
                // Each row gets its own decoration, layout manager, snap helper and adapter; the
                // spacing is the global_padding dimension in pixels.
                recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding)));

                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                // setHasFixedSize tells RecyclerView that adapter content changes do not change
                // the recycler's own size, so it can skip relayout of the recycler itself.
                recyclerView.setHasFixedSize(true);
                // Snapping to START aligns the first visible card with the row's leading edge
                // after a fling.
                SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
                snapHelper.attachToRecyclerView(recyclerView);

                CardsAdapter cardsAdapter = new CardsAdapter(mContext, mNavigationItemAsset, deckAsset, mDashboardWidgetAsset);
                recyclerView.setAdapter(cardsAdapter);

                mDecksContainer.addView(view);
            }
        }
    }

    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset currentNavigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetDeckFragment widgetDeckFragment = new WidgetDeckFragment();
        setArguments(widgetDeckFragment, currentNavigationItemAsset, dashboardWidgetAsset);
        return widgetDeckFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreate so that mDecksContainer, found in onCreateView, is
        // set before createDecksAndCards can run.
        mLoaderManager.initLoader(LOADER_DECKS_AND_CARDS, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        mView = layoutInflater.inflate(R.layout.fragment_widget_deck, viewGroup, false);
        setup(mDashboardWidgetAsset.getWidgetType());

        // Container that createDecksAndCards clears and refills; it must be set before the loader
        // delivers.
        mDecksContainer = mView.findViewById(R.id.decks_container);

        return mView;
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_DECKS_AND_CARDS: {
                return new DecksAndCardsLoader(mContext, args);
            }
            default: {
                return super.onCreateLoader(id, args);
            }
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final int id = loader.getId();
        Debug.v(id);
        switch (id) {
            case LOADER_DECKS_AND_CARDS: {
                // The loader result must be a non-null list of DeckAsset; the cast is unchecked.
                createDecksAndCards((ArrayList<DeckAsset>) data);
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
