/*
 * Sets the four injected fields of a TransactionSuccessFragment from Dagger providers.
 * injectMembers resolves each provider once per call and hands the value to a static setter. The
 * setters can also be used alone, so one field can be injected without the others. The fields are
 * written directly, so the fragment must declare them visible within this package, and it cannot
 * use them before injection runs.
 */
package com.fenvevo.txresult.success;

import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.loyalty.ui.LoyaltyWidgetFactory;
import com.fenvevo.txresult.api.AndroidTerminalTransactionSoundPlayer;

import dagger.MembersInjector;

import java.util.Optional;

import javax.inject.Provider;

public final class TransactionSuccessFragment_MembersInjector implements MembersInjector<TransactionSuccessFragment> {
  private final Provider<LoyaltyWidgetFactory> loyaltyWidgetFactoryProvider;

  private final Provider<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> viewModelFactoryProvider;

  /**
   * The provider yields an Optional, so the fragment may receive an empty one; this injector
   * stores it without checking.
   */
  private final Provider<Optional<AndroidTerminalTransactionSoundPlayer>> soundPlayerOptionalProvider;

  /**
   * Despite its name, this field is a provider of ConfigProvider rather than a ConfigProvider
   * itself; get turns it into the value stored in the fragment.
   */
  private final Provider<ConfigProvider> configProvider;

  public TransactionSuccessFragment_MembersInjector(
      Provider<LoyaltyWidgetFactory> loyaltyWidgetFactoryProvider,
      Provider<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> viewModelFactoryProvider,
      Provider<Optional<AndroidTerminalTransactionSoundPlayer>> soundPlayerOptionalProvider,
      Provider<ConfigProvider> configProvider) {
    this.loyaltyWidgetFactoryProvider = loyaltyWidgetFactoryProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.soundPlayerOptionalProvider = soundPlayerOptionalProvider;
    this.configProvider = configProvider;
  }

  /**
   * Returns the interface type, so callers depend only on MembersInjector.
   */
  public static MembersInjector<TransactionSuccessFragment> create(
      Provider<LoyaltyWidgetFactory> loyaltyWidgetFactoryProvider,
      Provider<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> viewModelFactoryProvider,
      Provider<Optional<AndroidTerminalTransactionSoundPlayer>> soundPlayerOptionalProvider,
      Provider<ConfigProvider> configProvider) {
    return new TransactionSuccessFragment_MembersInjector(loyaltyWidgetFactoryProvider, viewModelFactoryProvider, soundPlayerOptionalProvider, configProvider);
  }

  @Override
  public void injectMembers(TransactionSuccessFragment instance) {
    // Fields are set in this fixed order with one provider call each; if a provider throws, the
    // later fields stay unset on that instance.
    injectLoyaltyWidgetFactory(instance, loyaltyWidgetFactoryProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSoundPlayerOptional(instance, soundPlayerOptionalProvider.get());
    injectConfigProvider(instance, configProvider.get());
  }

  public static void injectLoyaltyWidgetFactory(TransactionSuccessFragment instance,
      LoyaltyWidgetFactory loyaltyWidgetFactory) {
    instance.loyaltyWidgetFactory = loyaltyWidgetFactory;
  }

  public static void injectViewModelFactory(TransactionSuccessFragment instance,
      TransactionSuccessViewModel.TransactionSuccessViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSoundPlayerOptional(TransactionSuccessFragment instance,
      Optional<AndroidTerminalTransactionSoundPlayer> soundPlayerOptional) {
    instance.soundPlayerOptional = soundPlayerOptional;
  }

  public static void injectConfigProvider(TransactionSuccessFragment instance,
      ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }
}
