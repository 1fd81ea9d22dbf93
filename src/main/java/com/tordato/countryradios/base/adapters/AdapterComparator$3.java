/*
 * Orders NavigationEntityItem objects by rank, smallest first. Any pair that is not two such items
 * compares as equal. The combinator methods pass the default Comparator behaviour to the matching
 * j$.util.Comparator$_CC helpers.
 */
package com.tordato.countryradios.base.adapters;

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public class AdapterComparator$3 implements Comparator<Object>, j$.util.Comparator {
    public AdapterComparator$3() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        int result = 0;
        if (o1 instanceof NavigationEntityItem && o2 instanceof NavigationEntityItem) {
            // The sign of the rank difference sets the order; for example, ranks 3 and 7 give -4,
            // so the rank-3 item comes first, and equal ranks give 0.
            result = (int) (((NavigationEntityItem) o1).getRank() - ((NavigationEntityItem) o2).getRank());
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
