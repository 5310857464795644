/*
 * Builds TransactionStatusScreenMigrationHelper objects for Dagger from an AffiliateModel provider
 * and a TransactionSuccessScreenFactory provider. create() and the constructor only keep the
 * providers. Each get() resolves the affiliate model first, then the screen factory, and passes
 * both through newInstance to the helper's constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.merchant.reader.models.AffiliateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionStatusScreenMigrationHelper_Factory implements Factory<TransactionStatusScreenMigrationHelper> {
  private final Provider<AffiliateModel> affiliateModelProvider;

  /**
   * TransactionSuccessScreenFactory is referenced without an import, so it is the type of that
   * name in this helpers package.
   */
  private final Provider<TransactionSuccessScreenFactory> transactionSuccessScreenFactoryProvider;

  public TransactionStatusScreenMigrationHelper_Factory(Provider<AffiliateModel> affiliateModelProvider,
      Provider<TransactionSuccessScreenFactory> transactionSuccessScreenFactoryProvider) {
    this.affiliateModelProvider = affiliateModelProvider;
    this.transactionSuccessScreenFactoryProvider = transactionSuccessScreenFactoryProvider;
  }

  @Override
  public TransactionStatusScreenMigrationHelper get() {
    // No instance is kept, so each call resolves both providers again and returns a new helper
    // with their values unchecked.
    return newInstance(affiliateModelProvider.get(), transactionSuccessScreenFactoryProvider.get());
  }

  public static TransactionStatusScreenMigrationHelper_Factory create(
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<TransactionSuccessScreenFactory> transactionSuccessScreenFactoryProvider) {
    return new TransactionStatusScreenMigrationHelper_Factory(affiliateModelProvider, transactionSuccessScreenFactoryProvider);
  }

  /**
   * Direct construction path for code that already holds both dependencies, using the same order
   * as get().
   */
  public static TransactionStatusScreenMigrationHelper newInstance(AffiliateModel affiliateModel,
      TransactionSuccessScreenFactory transactionSuccessScreenFactory) {
    return new TransactionStatusScreenMigrationHelper(affiliateModel, transactionSuccessScreenFactory);
  }
}
