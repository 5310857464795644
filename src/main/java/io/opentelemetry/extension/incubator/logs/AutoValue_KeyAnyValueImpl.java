/*
 * Immutable key/value pair. Its constructor refuses null for either part, and equality and hashing
 * are defined by both parts.
 */
package io.opentelemetry.extension.incubator.logs;

final class AutoValue_KeyAnyValueImpl extends KeyAnyValueImpl {

  private final String key;
  private final AnyValue<?> anyValue;

  AutoValue_KeyAnyValueImpl(
      String key,
      AnyValue<?> anyValue) {
    // The key is checked first, so when both are null the message names the key.
    if (key == null) {
      throw new NullPointerException("Null key");
    }
    this.key = key;
    if (anyValue == null) {
      throw new NullPointerException("Null anyValue");
    }
    this.anyValue = anyValue;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public AnyValue<?> getAnyValue() {
    return anyValue;
  }

  @Override
  public String toString() {
    return "KeyAnyValueImpl{"
        + "key=" + key + ", "
        + "anyValue=" + anyValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any KeyAnyValueImpl is comparable, with its fields read through getters.
    if (o instanceof KeyAnyValueImpl) {
      KeyAnyValueImpl that = (KeyAnyValueImpl) o;
      return (this.key.equals(that.getKey()))
           && (this.anyValue.equals(that.getAnyValue()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds both hashes with multiplier 1000003 in wrapping int arithmetic. For key "a" (hash 97),
    // the first step gives 1000003 ^ 97 = 999970.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= key.hashCode();
    h$ *= 1000003;
    h$ ^= anyValue.hashCode();
    return h$;
  }

}
