/*
 * Builds RemoteImageLoader objects for injection: the factory keeps a Provider of Coil's
 * ImageLoader and, on every get(), takes a loader from that provider and passes it to a new
 * RemoteImageLoader through newInstance().
 */
package com.fenvevo.merchant.reader.util;

import coil.ImageLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteImageLoader_Factory implements Factory<RemoteImageLoader> {
  private final Provider<ImageLoader> imageLoaderProvider;

  public RemoteImageLoader_Factory(Provider<ImageLoader> imageLoaderProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public RemoteImageLoader get() {
    return newInstance(imageLoaderProvider.get());
  }

  /**
   * Returns a new factory on each call; factories are not cached here.
   */
  public static RemoteImageLoader_Factory create(Provider<ImageLoader> imageLoaderProvider) {
    return new RemoteImageLoader_Factory(imageLoaderProvider);
  }

  public static RemoteImageLoader newInstance(ImageLoader imageLoader) {
    return new RemoteImageLoader(imageLoader);
  }
}
