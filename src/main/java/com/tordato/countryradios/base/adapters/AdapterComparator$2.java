package com.tordato.countryradios.base.adapters;

import com.garlano.ituner.navigation.entities.FavoriteEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Orders favorites by timestamp or podcast episodes by ranking; with isOrderAsc true the larger
 * value comes first, since rank2 is compared against rank1.
 */
public class AdapterComparator$2 implements Comparator<Object>, j$.util.Comparator {
    public final boolean val$isOrderAsc;

    public AdapterComparator$2(final boolean val$isOrderAsc) {
        this.val$isOrderAsc = val$isOrderAsc;
    }

    @Override
    public int compare(Object o1, Object o2) {
        long rank1 = 0;
        long rank2 = 0;
        int result = 0;
        if (o1 instanceof FavoriteEntityItem && o2 instanceof FavoriteEntityItem) {
            rank1 = ((FavoriteEntityItem) o1).getTimestamp();
            rank2 = ((FavoriteEntityItem) o2).getTimestamp();

            // Example with ascending: timestamps 100 and 250 give a positive result, so the
            // 250 item sorts first.
            result = val$isOrderAsc ? 1 : -1;
        } else if (o1 instanceof PodcastEpisode && o2 instanceof PodcastEpisode) {
            rank1 = ((PodcastEpisode) o1).mRanking;
            rank2 = ((PodcastEpisode) o2).mRanking;

            result = val$isOrderAsc ? 1 : -1;
        }

        // The long values are compared directly, so large gaps keep their sign. Pairs of other
        // or mixed kinds give 0.
        return result * Long.compare(rank2, rank1);
    }

    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}
