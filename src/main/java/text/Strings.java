/*
 * Finds part in text from start through Kotlin's indexOf, optionally ignoring case.
 */
package text;

import kotlin.text.StringsKt;

public final class Strings {
  public static int indexOf(CharSequence text, String part, int start, boolean ignoreCase) {
    return StringsKt.indexOf(text, part, start, ignoreCase);
  }
}
