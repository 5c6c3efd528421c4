/*
 * Copies any Iterable into a List through Kotlin's toList.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Collections {
  public static List copyOf(Iterable items) {
    return CollectionsKt.toList(items);
  }
}
