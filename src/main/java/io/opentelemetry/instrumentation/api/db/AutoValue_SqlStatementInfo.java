/*
 * Immutable holder of three optional SQL statement strings: full statement, operation and main
 * identifier. Any of them may be null, and equals, hashCode and toString all accept null as an
 * ordinary value.
 */
package io.opentelemetry.instrumentation.api.db;

import javax.annotation.Nullable;

final class AutoValue_SqlStatementInfo extends SqlStatementInfo {

  @Nullable
  private final String fullStatement;
  @Nullable
  private final String operation;
  @Nullable
  private final String mainIdentifier;

  AutoValue_SqlStatementInfo(
      @Nullable String fullStatement,
      @Nullable String operation,
      @Nullable String mainIdentifier) {
    // Fields are stored as given, with no checks, because each one may be null.
    this.fullStatement = fullStatement;
    this.operation = operation;
    this.mainIdentifier = mainIdentifier;
  }

  @Nullable
  @Override
  public String getFullStatement() {
    return fullStatement;
  }

  @Nullable
  @Override
  public String getOperation() {
    return operation;
  }

  @Nullable
  @Override
  public String getMainIdentifier() {
    return mainIdentifier;
  }

  @Override
  public String toString() {
    // Null fields print as the text null, e.g. SqlStatementInfo{fullStatement=null,
    // operation=SELECT, mainIdentifier=users}.
    return "SqlStatementInfo{"
        + "fullStatement=" + fullStatement + ", "
        + "operation=" + operation + ", "
        + "mainIdentifier=" + mainIdentifier
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SqlStatementInfo) {
      SqlStatementInfo that = (SqlStatementInfo) o;
      // Each field pair matches when both are null or when String.equals holds. The other object
      // can be any SqlStatementInfo and is read through its getters.
      return (this.fullStatement == null ? that.getFullStatement() == null : this.fullStatement.equals(that.getFullStatement()))
           && (this.operation == null ? that.getOperation() == null : this.operation.equals(that.getOperation()))
           && (this.mainIdentifier == null ? that.getMainIdentifier() == null : this.mainIdentifier.equals(that.getMainIdentifier()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null field contributes 0 to the xor, so instances that are null in the same fields still
    // hash alike when equal.
    h$ ^= (fullStatement == null) ? 0 : fullStatement.hashCode();
    h$ *= 1000003;
    h$ ^= (operation == null) ? 0 : operation.hashCode();
    h$ *= 1000003;
    h$ ^= (mainIdentifier == null) ? 0 : mainIdentifier.hashCode();
    return h$;
  }

}
