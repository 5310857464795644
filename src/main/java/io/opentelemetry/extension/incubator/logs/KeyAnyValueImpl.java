/*
 * Abstract KeyAnyValue type; create() returns the concrete null-rejecting implementation.
 */
package io.opentelemetry.extension.incubator.logs;

abstract class KeyAnyValueImpl implements KeyAnyValue {

  static KeyAnyValueImpl create(String key, AnyValue<?> value) {
    return new AutoValue_KeyAnyValueImpl(key, value);
  }
}
