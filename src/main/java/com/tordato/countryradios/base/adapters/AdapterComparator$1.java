/*
 * Sorts NavigationEntityItem objects by title, ignoring case, in the direction chosen at
 * construction, and passes the stored context to getTitle. Any pair that is not two such items
 * compares as equal. The other methods pass the default Comparator combinators to the matching
 * j$.util.Comparator$_CC helpers.
 */
package com.tordato.countryradios.base.adapters;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public class AdapterComparator$1 implements Comparator<Object>, j$.util.Comparator {
    public final Context val$context;
    public final boolean val$isOrderAsc;

    public AdapterComparator$1(final Context val$context, final boolean val$isOrderAsc) {
        this.val$context = val$context;
        this.val$isOrderAsc = val$isOrderAsc;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int result = 0;
        if (o1 instanceof NavigationEntityItem && o2 instanceof NavigationEntityItem) {
            // Both titles are lowercased with the default locale before comparing, so "Beta" and
            // "beta" compare as equal.
            String title1 = ((NavigationEntityItem) o1).getTitle(val$context).toString().toLowerCase();
            String title2 = ((NavigationEntityItem) o2).getTitle(val$context).toString().toLowerCase();

            // The sign of the title comparison is flipped when descending; for example, "beta"
            // against "alpha" compares positive, so ascending puts "alpha" first and descending
            // puts "beta" first.
            result = val$isOrderAsc ? 1 : -1;
            result *= title1.compareTo(title2);
        }
        return result;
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
