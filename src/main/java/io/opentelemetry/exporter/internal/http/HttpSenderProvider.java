package io.opentelemetry.exporter.internal.http;

import io.opentelemetry.exporter.internal.auth.Authenticator;
import io.opentelemetry.exporter.internal.compression.Compressor;
import io.opentelemetry.sdk.common.export.RetryPolicy;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * A factory interface for creating an {@link HttpSender}.
 */
public interface HttpSenderProvider {

  /**
   * Creates a new sender.
   *
   * @param endpoint the endpoint url.
   * @param compressor the compression algorithm.
   * @param compressionEnabled whether compression is enabled/disabled.
   * @param contentType the content type.
   * @param connectTimeoutNanos the connect timeout, in nanoseconds.
   * @param writeTimeoutNanos the write timeout, in nanoseconds.
   * @param headersSupplier a supplier for the headers.
   * @param authenticator the {@link Authenticator}.
   * @param retryPolicy the {@link RetryPolicy}.
   * @param sslContext the SSL Context.
   * @param trustManager the Trust Manager.
   * @return the requested sender.
   */
  HttpSender createSender(
      String endpoint,
      @Nullable Compressor compressor,
      boolean compressionEnabled,
      String contentType,
      long connectTimeoutNanos,
      long writeTimeoutNanos,
      Supplier<Map<String, List<String>>> headersSupplier,
      @Nullable Authenticator authenticator,
      @Nullable RetryPolicy retryPolicy,
      @Nullable SSLContext sslContext,
      @Nullable X509TrustManager trustManager);
}
