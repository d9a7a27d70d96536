/*
 * Static helpers over collections and arrays for joining to strings, iterating, looking up,
 * filtering, mapping, summing, taking maxima and merging. The iterating methods walk their input
 * in order and apply the given function to each element. in, find and exists stop at the first
 * match. Collection results are new ArrayList or LinkedHashSet instances, while merge adds to the
 * list it is given. Null input is tolerated only where a method checks for it; the summing, max,
 * filter, convert and find methods iterate their collection directly.
 */
package br.com.garvitix.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public class Lists {

    public static <T> String concat(Iterable<T> list, Function<T, Object> event, String separator) {
        StringBuilder result = new StringBuilder();

        if (list != null) {
            // The counter starts at -1 so the first item sees 0 and gets no separator: [a, b, c]
            // with ", " gives "a, b, c". A null or empty list yields an empty string, and a null
            // or empty separator joins with nothing.
            int i = -1;
            for (T item : list) {
                i++;
                if (i > 0 && separator != null && separator.length() > 0) {
                    result.append(separator);
                }
                // append(Object) writes "null" when the function returns null.
                result.append(event.apply(item));
            }
        }

        return result.toString();
    }

    public static <T> String concat(Iterable<T> list, BiFunction<Integer, T, Object> event, String separator) {
        StringBuilder result = new StringBuilder();

        if (list != null) {
            // Same joining as above, but the function also receives the zero-based position, e.g.
            // (0, a), then (1, b).
            int i = -1;
            for (T item : list) {
                i++;
                if (i > 0 && separator != null && separator.length() > 0) {
                    result.append(separator);
                }
                result.append(event.apply(i, item));
            }
        }

        return result.toString();
    }

    public static <T> String concat(T[] items, String separator) {
        StringBuilder result = new StringBuilder();

        if (items != null) {
            int i = -1;
            for (T item : items) {
                i++;
                if (i > 0 && separator != null && separator.length() > 0) {
                    result.append(separator);
                }
                // toString is called directly, so a null element throws NullPointerException,
                // unlike in the list overloads.
                result.append(item.toString());
            }
        }

        return result.toString();
    }


    /**
     * Runs the consumer over each collection in argument order and skips null ones; an element
     * present in two collections is visited twice.
     */
    public static <T> void forEachList(Consumer<T> event, Collection<T>... lists) {
        for (Collection<T> list : lists) {
            if (list != null) {
                for (T item : list) {
                    event.accept(item);
                }
            }
        }
    }

    public static <T> void forEach(Consumer<T> event, T... items) {
        for (T item : items) {
            event.accept(item);
        }
    }


    public static <T> T random(List<T> list) {
        // The upper bound passed is the last valid index; for an empty list that is -1.
        return list.get(Random.randomInt(0, list.size() - 1));
    }


    public static boolean isEmpty(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

    public static boolean isNonEmpty(Collection<?> collection) {
        return (collection != null && !collection.isEmpty());
    }

    public static <T> T first(List<T> list) {
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }
    /**
     * Like first, but returns fallback for a null or empty list; a null first element is still
     * returned as is.
     */
    public static <T> T firstOr(List<T> list, T fallback) {
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return fallback;
        }
    }

    /**
     * Calls value.equals on each extracted key, so value must be non-null once the list has an
     * element; a null list gives false without touching value.
     */
    public static <T,V> boolean in(V value, Collection<T> list, Function<T, V> supplier) {

        if (list != null) {
            for (T item : list) {
                V v = supplier.apply(item);
                if (value.equals(v)) {
                    return true;
                }
            }
        }

        return false;
    }


    public static <T> int sumInt(Collection<T> list, Function<T, Integer> event) {
        int amount = 0;
        for (T item : list) {
            // Each result is unboxed, so a null from the function throws NullPointerException; an
            // empty list sums to 0.
            amount += event.apply(item);
        }
        return amount;
    }

    public static <T> int maxInt(Collection<T> list, Function<T, Integer> event) {
        // Starts at 0, so an empty list, or one with only negative values such as -3 and -5,
        // returns 0.
        int max = 0;
        for (T item : list) {
            int value = event.apply(item);
            if (value > max) {
                max = value;
            }
        }
        return max;
    }


    public static <T> double sumDouble(Collection<T> list, Function<T, Double> event) {
        double amount = 0;
        for (T item : list) {
            // A null result goes through Objects.ifNull with 0d as the second argument before it
            // is added.
            double value = Objects.ifNull(event.apply(item), 0d);
            amount += value;
        }
        return amount;
    }

    public static <T> BigDecimal sumBigDecimal(Collection<T> list, Function<T, BigDecimal> event) {
        BigDecimal amount = new BigDecimal(0);
        for (T item : list) {
            // Same as sumDouble but with exact decimal addition; add returns a new BigDecimal, so
            // amount is reassigned on each step.
            BigDecimal value = Objects.ifNull(event.apply(item), new BigDecimal(0));
            amount = amount.add(value);
        }
        return amount;
    }


    public static <T> double maxDouble(Collection<T> list, Function<T, Double> event) {
        // Floor of 0 as in maxInt: values all below zero return 0.
        double max = 0;
        for (T item : list) {
            double value = Objects.ifNull(event.apply(item), 0d);
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public static <T> T maxByDouble(Collection<T> list, Function<T, Double> event) {
        T matchItem = null;
        double matchValue = 0;
        for (T item : list) {
            double value = Objects.ifNull(event.apply(item), 0d);
            // The null check makes the first item the initial match whatever its value, so
            // negative values work: -2 then -1 picks the second item. Ties keep the earlier item,
            // and an empty list returns null.
            if (value > matchValue || matchItem == null) {
                matchItem = item;
                matchValue = value;
            }
        }
        return matchItem;
    }


    /**
     * Returns the first item the predicate accepts, or null; a matching null element cannot be
     * told apart from no match.
     */
    public static <T> T find(Collection<T> list, Function<T, Boolean> event) {
        for (T item : list) {
            boolean match = event.apply(item);
            if (match) {
                return item;
            }
        }

        return null;
    }

    public static <T,V> T find(Collection<T> list, Function<T, V> event, V value) {

        // A null value returns null at once without touching the list, so null keys are never
        // matched here.
        if (value != null) {
            for (T item : list) {
                V v = event.apply(item);
                // Checks identity first, then equals on the extracted key.
                if (v == value) return item;
                if (v != null && v.equals(value)) return item;
            }

        }

        return null;
    }

    public static <T> boolean exists(Collection<T> list, Function<T, Boolean> event) {
        for (T item : list) {
            boolean match = event.apply(item);
            if (match) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike find, a null value is allowed: the identity check matches it to an item whose
     * extracted key is null.
     */
    public static <T, V> boolean exists(Collection<T> list, Function<T, V> event, V value) {

        for (T item : list) {
            V v = event.apply(item);
            if (v == value) return true;
            if (v != null && v.equals(value)) return true;
        }

        return false;
    }

    /**
     * Returns a new ArrayList in input order; a null Boolean from the predicate throws on
     * unboxing.
     */
    public static <T> List<T> filter(Collection<T> list, Function<T, Boolean> event) {
        List<T> items = new ArrayList<>();
        boolean match;
        for (T item : list) {
            match = event.apply(item);
            if (match) {
                items.add(item);
            }
        }
        return items;
    }

    public static <T> Set<T> filterAsSet(Collection<T> list, Function<T, Boolean> event) {
        // LinkedHashSet keeps first-seen order and drops any match equal to an earlier one.
        Set<T> items = new LinkedHashSet<>();
        for (T item : list) {
            boolean match = event.apply(item);
            if (match) {
                items.add(item);
            }
        }
        return items;
    }

    public static <T> Collection<T> filterAsCollection(Collection<T> list, Function<T, Boolean> event) {
        return filter(list, event);
    }

    /**
     * One output per input, nulls included, in input order.
     */
    public static <S, T> List<T> convert(Collection<S> in, Function<S, T> event) {
        List<T> out = new ArrayList<>();
        for (S item : in) {
            T t = event.apply(item);
            out.add(t);
        }
        return out;
    }

    public static <S, T> Set<T> convertAsSet(Collection<S> in, Function<S, T> event) {
        // Mapped results that are equal collapse into one entry, so the set can be smaller than
        // the input.
        Set<T> out = new LinkedHashSet<>();
        for (S item : in) {
            T t = event.apply(item);
            out.add(t);
        }
        return out;
    }

    public static <S, T> Collection<T> convertAsCollection(Collection<S> in, Function<S, T> event) {
        return convert(in, event);
    }


    /**
     * Appends to list each secondList item whose key matches no key already in list, by identity
     * or equals, and returns how many were added; list must support add. Added items take part in
     * the comparison for later ones, so merging [x, x] into an empty list adds x once and returns
     * 1. Two null keys count as equal.
     */
    public static <T, V> int merge(Collection<T> list, Collection<T> secondList, Function<T, V> comparer) {
        int count = 0;
        boolean exists;

        for (T secondItem : secondList) {

            exists = false;

            V secondValue = comparer.apply(secondItem);

            for (T item : list) {

                V value = comparer.apply(item);

                if (secondValue == value) {
                    exists = true;
                } else if (secondValue != null && value != null && secondValue.equals(value)) {
                    exists = true;
                }

                // Stops scanning list at the first match for this item.
                if (exists) break;
            }
            if (!exists) {
                list.add(secondItem);
                count++;
            }
        }
        return count;
    }

    /*
     * Convert from array to LinkedHashSet
     * */
    public static <T> Set<T> arrayToSet(T[] array) {

        // A duplicate in the array is kept once, at its first position; a null array throws on
        // iteration.
        Set<T> items = new LinkedHashSet<>();
        for (T item : array) {
            items.add(item);
        }
        return items;
    }


}
