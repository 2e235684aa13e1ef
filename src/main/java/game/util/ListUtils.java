/*
 * Converts any Iterable into a List, sized up front when it is a Collection and drained element by
 * element otherwise. Zero elements give EmptyList.INSTANCE, one gives an immutable singleton list,
 * and more give a new ArrayList copy, so a caller's collection is never returned itself.
 */
package game.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lang.Checks;

public abstract class ListUtils extends SequenceBase {
    public static List toList(Iterable iterable) {
        List listOf;
        Checks.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size == 0) {
                return EmptyList.INSTANCE;
            }
            if (size != 1) {
                return new ArrayList(collection);
            }
            // A List yields its single element by index, and any other collection yields it from
            // its iterator.
            if (iterable instanceof List) {
                listOf = Collections.singletonList(((List) iterable).get(0));
            } else {
                listOf = Collections.singletonList(iterable.iterator().next());
            }
            Checks.checkNotNullValue(listOf, "singletonList(element)");
            return listOf;
        }
        ArrayList arrayList;
        if (iterable instanceof Collection) {
            arrayList = new ArrayList((Collection) iterable);
        } else {
            // Any other iterable is read fully into a fresh list, then sized with the same three
            // cases as above.
            arrayList = new ArrayList();
            for (Object element : iterable) {
                arrayList.add(element);
            }
        }
        int size2 = arrayList.size();
        if (size2 == 0) {
            return EmptyList.INSTANCE;
        }
        if (size2 != 1) {
            return arrayList;
        }
        List listOf2 = Collections.singletonList(arrayList.get(0));
        Checks.checkNotNullValue(listOf2, "singletonList(element)");
        return listOf2;
    }
}
