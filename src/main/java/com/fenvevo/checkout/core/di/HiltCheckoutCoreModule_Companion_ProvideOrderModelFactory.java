/*
 * Supplies OrderModel instances to the injection graph. get() pulls one value from each of the
 * three providers and passes them to the static provideOrderModel. That method delegates to the
 * module companion's provider method and rejects a null result, so callers either receive a
 * non-null OrderModel or an exception.
 */
package com.fenvevo.checkout.core.di;

import com.fenvevo.base.common.util.ResourceProvider;
import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HiltCheckoutCoreModule_Companion_ProvideOrderModelFactory implements Factory<OrderModel> {
  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  private final Provider<UserDetailsProvider> userDetailsProvider;

  private final Provider<ResourceProvider> resourceProvider;

  public HiltCheckoutCoreModule_Companion_ProvideOrderModelFactory(
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<ResourceProvider> resourceProvider) {
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.userDetailsProvider = userDetailsProvider;
    this.resourceProvider = resourceProvider;
  }

  @Override
  public OrderModel get() {
    // Nothing is cached here: each call fetches fresh provider values and runs the companion
    // method again.
    return provideOrderModel(eventBusWrapperProvider.get(), userDetailsProvider.get(), resourceProvider.get());
  }

  // Only stores the providers. No dependency is resolved until get() is called.
  public static HiltCheckoutCoreModule_Companion_ProvideOrderModelFactory create(
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<ResourceProvider> resourceProvider) {
    return new HiltCheckoutCoreModule_Companion_ProvideOrderModelFactory(eventBusWrapperProvider, userDetailsProvider, resourceProvider);
  }

  public static OrderModel provideOrderModel(EventBusWrapper eventBusWrapper,
      UserDetailsProvider userDetailsProvider, ResourceProvider resourceProvider) {
    // checkNotNullFromProvides throws a NullPointerException if the companion method returns null,
    // so a null OrderModel never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(HiltCheckoutCoreModule.Companion.provideOrderModel(eventBusWrapper, userDetailsProvider, resourceProvider));
  }
}
