/*
 * Builds TipOnCardReaderHelper objects for Dagger from five providers: ReaderPreferencesManager,
 * IdentityModel, OrderModel, TippingContract and CardReaderHelper. The constructor and create()
 * only store the providers, so none of these dependencies is resolved when the factory itself is
 * made. Each get() resolves all five and passes them, in the order the fields are declared,
 * through newInstance to the helper's constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.contract.contracts.TippingContract;
import com.fenvevo.identity.login.models.IdentityModel;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TipOnCardReaderHelper_Factory implements Factory<TipOnCardReaderHelper> {
  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<IdentityModel> identityModelProvider;

  private final Provider<OrderModel> orderModelProvider;

  private final Provider<TippingContract> tippingContractProvider;

  /**
   * CardReaderHelper is used here without an import, so it resolves to the type of that name in
   * this same helpers package.
   */
  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  public TipOnCardReaderHelper_Factory(
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<IdentityModel> identityModelProvider,
      Provider<OrderModel> orderModelProvider,
      Provider<TippingContract> tippingContractProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider) {
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.identityModelProvider = identityModelProvider;
    this.orderModelProvider = orderModelProvider;
    this.tippingContractProvider = tippingContractProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
  }

  @Override
  public TipOnCardReaderHelper get() {
    // Java evaluates these arguments left to right, so reader preferences are resolved first and
    // the card reader helper last. Every call builds a new TipOnCardReaderHelper, and provider
    // results are forwarded without null checks.
    return newInstance(readerPreferencesManagerProvider.get(), identityModelProvider.get(), orderModelProvider.get(), tippingContractProvider.get(), cardReaderHelperProvider.get());
  }

  public static TipOnCardReaderHelper_Factory create(
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<IdentityModel> identityModelProvider, Provider<OrderModel> orderModelProvider,
      Provider<TippingContract> tippingContractProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider) {
    return new TipOnCardReaderHelper_Factory(readerPreferencesManagerProvider, identityModelProvider, orderModelProvider, tippingContractProvider, cardReaderHelperProvider);
  }

  /**
   * Takes already-resolved dependencies in the same five-position order as get() and the
   * constructor. Callers, tests included, must keep to that order when building the helper
   * directly.
   */
  public static TipOnCardReaderHelper newInstance(
      ReaderPreferencesManager readerPreferencesManager, IdentityModel identityModel,
      OrderModel orderModel, TippingContract tippingContract, CardReaderHelper cardReaderHelper) {
    return new TipOnCardReaderHelper(readerPreferencesManager, identityModel, orderModel, tippingContract, cardReaderHelper);
  }
}
