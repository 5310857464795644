/*
 * Produces TransactionSuccessViewModelFactory objects for Dagger from sixteen dependencies:
 * printing, receipts, loyalty, the current sale, user details, resources, an optional coffee shop
 * API and the cash drawer. The providers are kept rather than their values, so get pulls a fresh
 * value from each on every call. It passes them in one fixed order to newInstance, which calls the
 * nested factory's constructor. create and the public constructor are two equal ways to wire the
 * providers, and newInstance alone serves callers that already hold the values.
 */
package com.fenvevo.txresult.success;

import com.fenvevo.base.common.util.ResourceProvider;
import com.fenvevo.coffeeshop.api.CoffeeshopApi;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;
import com.fenvevo.fiscalizationeventjournal.contract.LogNoOriginalReceiptPrintedEventUseCase;
import com.fenvevo.loyalty.usecase.GetLoyaltySchemeUseCase;
import com.fenvevo.loyalty.usecase.GetLoyaltySignUpUrlUseCase;
import com.fenvevo.loyalty.usecase.IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase;
import com.fenvevo.print.contract.helper.FailureReasonStringMapper;
import com.fenvevo.receipt.contract.CurrentSaleProvider;
import com.fenvevo.receipt.contract.ReceiptQrCodeAvailableUseCase;
import com.fenvevo.txresult.api.TxResultApi;
import com.fenvevo.txresult.usecase.GetSuccessScreenTimeoutMillisUseCase;
import com.fenvevo.txresult.usecase.OpenDrawerIfNeededUseCase;
import com.fenvevo.txresult.usecase.PrintGiftCardsUseCase;
import com.fenvevo.txresult.usecase.PrintReceiptUseCase;
import com.fenvevo.txresult.usecase.SetupPrintingUseCase;

import dagger.internal.Factory;

import java.util.Optional;

import javax.inject.Provider;

public final class TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory implements Factory<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> {
  /**
   * All sixteen providers are final and set once in the constructor; a null provider passed in
   * fails with NullPointerException only when get calls it.
   */
  private final Provider<TxResultApi> txResultApiProvider;

  private final Provider<SetupPrintingUseCase> setupPrintingUseCaseProvider;

  private final Provider<PrintReceiptUseCase> printReceiptUseCaseProvider;

  private final Provider<PrintGiftCardsUseCase> printGiftCardsUseCaseProvider;

  private final Provider<FailureReasonStringMapper> failureReasonStringMapperProvider;

  private final Provider<GetSuccessScreenTimeoutMillisUseCase> getSuccessScreenTimeoutMillisUseCaseProvider;

  private final Provider<ReceiptQrCodeAvailableUseCase> receiptQrCodeAvailableUseCaseProvider;

  /**
   * The event-log use case is passed through untouched; this class neither logs nor prints
   * anything itself.
   */
  private final Provider<LogNoOriginalReceiptPrintedEventUseCase> logNoOriginalReceiptPrintedEventUseCaseProvider;

  /**
   * userDetailsProvider, currentSaleProvider and resourceProvider are javax Providers wrapping
   * provider types, so calling get on them returns the UserDetailsProvider, CurrentSaleProvider or
   * ResourceProvider object itself, not data.
   */
  private final Provider<UserDetailsProvider> userDetailsProvider;

  private final Provider<CurrentSaleProvider> currentSaleProvider;

  private final Provider<ResourceProvider> resourceProvider;

  private final Provider<IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase> isLoyaltyOnCheckoutSuccessScreenEnabledUseCaseProvider;

  private final Provider<GetLoyaltySchemeUseCase> getLoyaltySchemeUseCaseProvider;

  private final Provider<GetLoyaltySignUpUrlUseCase> getLoyaltySignUpUrlUseCaseProvider;

  /**
   * Its value is an Optional that may be empty; it is forwarded as is, so any handling of the
   * absent case lies outside this class.
   */
  private final Provider<Optional<CoffeeshopApi>> coffeeshopApiProvider;

  /**
   * Each list here repeats the full set of sixteen: the fields, both parameter lists, the
   * constructor body, the get call and the newInstance call. Adding or removing a dependency means
   * changing all of them together.
   */
  private final Provider<OpenDrawerIfNeededUseCase> openDrawerIfNeededUseCaseProvider;

  /**
   * The parameter order here matches the order in create and newInstance, and each field is
   * assigned from the argument of the same name.
   */
  public TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory(
      Provider<TxResultApi> txResultApiProvider,
      Provider<SetupPrintingUseCase> setupPrintingUseCaseProvider,
      Provider<PrintReceiptUseCase> printReceiptUseCaseProvider,
      Provider<PrintGiftCardsUseCase> printGiftCardsUseCaseProvider,
      Provider<FailureReasonStringMapper> failureReasonStringMapperProvider,
      Provider<GetSuccessScreenTimeoutMillisUseCase> getSuccessScreenTimeoutMillisUseCaseProvider,
      Provider<ReceiptQrCodeAvailableUseCase> receiptQrCodeAvailableUseCaseProvider,
      Provider<LogNoOriginalReceiptPrintedEventUseCase> logNoOriginalReceiptPrintedEventUseCaseProvider,
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<CurrentSaleProvider> currentSaleProvider, Provider<ResourceProvider> resourceProvider,
      Provider<IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase> isLoyaltyOnCheckoutSuccessScreenEnabledUseCaseProvider,
      Provider<GetLoyaltySchemeUseCase> getLoyaltySchemeUseCaseProvider,
      Provider<GetLoyaltySignUpUrlUseCase> getLoyaltySignUpUrlUseCaseProvider,
      Provider<Optional<CoffeeshopApi>> coffeeshopApiProvider,
      Provider<OpenDrawerIfNeededUseCase> openDrawerIfNeededUseCaseProvider) {
    this.txResultApiProvider = txResultApiProvider;
    this.setupPrintingUseCaseProvider = setupPrintingUseCaseProvider;
    this.printReceiptUseCaseProvider = printReceiptUseCaseProvider;
    this.printGiftCardsUseCaseProvider = printGiftCardsUseCaseProvider;
    this.failureReasonStringMapperProvider = failureReasonStringMapperProvider;
    this.getSuccessScreenTimeoutMillisUseCaseProvider = getSuccessScreenTimeoutMillisUseCaseProvider;
    this.receiptQrCodeAvailableUseCaseProvider = receiptQrCodeAvailableUseCaseProvider;
    this.logNoOriginalReceiptPrintedEventUseCaseProvider = logNoOriginalReceiptPrintedEventUseCaseProvider;
    this.userDetailsProvider = userDetailsProvider;
    this.currentSaleProvider = currentSaleProvider;
    this.resourceProvider = resourceProvider;
    this.isLoyaltyOnCheckoutSuccessScreenEnabledUseCaseProvider = isLoyaltyOnCheckoutSuccessScreenEnabledUseCaseProvider;
    this.getLoyaltySchemeUseCaseProvider = getLoyaltySchemeUseCaseProvider;
    this.getLoyaltySignUpUrlUseCaseProvider = getLoyaltySignUpUrlUseCaseProvider;
    this.coffeeshopApiProvider = coffeeshopApiProvider;
    this.openDrawerIfNeededUseCaseProvider = openDrawerIfNeededUseCaseProvider;
  }

  @Override
  public TransactionSuccessViewModel.TransactionSuccessViewModelFactory get() {
    // Java evaluates arguments left to right, so the providers are asked in field order. Each get
    // builds a new factory, and whether the dependencies inside are shared or new depends on how
    // each binding is scoped, not on this code. If one provider throws, the later ones are never
    // called and no factory is returned.
    return newInstance(txResultApiProvider.get(), setupPrintingUseCaseProvider.get(), printReceiptUseCaseProvider.get(), printGiftCardsUseCaseProvider.get(), failureReasonStringMapperProvider.get(), getSuccessScreenTimeoutMillisUseCaseProvider.get(), receiptQrCodeAvailableUseCaseProvider.get(), logNoOriginalReceiptPrintedEventUseCaseProvider.get(), userDetailsProvider.get(), currentSaleProvider.get(), resourceProvider.get(), isLoyaltyOnCheckoutSuccessScreenEnabledUseCaseProvider.get(), getLoyaltySchemeUseCaseProvider.get(), getLoyaltySignUpUrlUseCaseProvider.get(), coffeeshopApiProvider.get(), openDrawerIfNeededUseCaseProvider.get());
  }

  /**
   * A static entry point that only wraps the constructor; it resolves nothing, so the dependencies
   * are first requested when get runs.
   */
  public static TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory create(
      Provider<TxResultApi> txResultApiProvider,
      Provider<SetupPrintingUseCase> setupPrintingUseCaseProvider,
      Provider<PrintReceiptUseCase> printReceiptUseCaseProvider,
      Provider<PrintGiftCardsUseCase> printGiftCardsUseCaseProvider,
      Provider<FailureReasonStringMapper> failureReasonStringMapperProvider,
      Provider<GetSuccessScreenTimeoutMillisUseCase> getSuccessScreenTimeoutMillisUseCaseProvider,
      Provider<ReceiptQrCodeAvailableUseCase> receiptQrCodeAvailableUseCaseProvider,
      Provider<LogNoOriginalReceiptPrintedEventUseCase> logNoOriginalReceiptPrintedEventUseCaseProvider,
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<CurrentSaleProvider> currentSaleProvider, Provider<ResourceProvider> resourceProvider,
      Provider<IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase> isLoyaltyOnCheckoutSuccessScreenEnabledUseCaseProvider,
      Provider<GetLoyaltySchemeUseCase> getLoyaltySchemeUseCaseProvider,
      Provider<GetLoyaltySignUpUrlUseCase> getLoyaltySignUpUrlUseCaseProvider,
      Provider<Optional<CoffeeshopApi>> coffeeshopApiProvider,
      Provider<OpenDrawerIfNeededUseCase> openDrawerIfNeededUseCaseProvider) {
    return new TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory(txResultApiProvider, setupPrintingUseCaseProvider, printReceiptUseCaseProvider, printGiftCardsUseCaseProvider, failureReasonStringMapperProvider, getSuccessScreenTimeoutMillisUseCaseProvider, receiptQrCodeAvailableUseCaseProvider, logNoOriginalReceiptPrintedEventUseCaseProvider, userDetailsProvider, currentSaleProvider, resourceProvider, isLoyaltyOnCheckoutSuccessScreenEnabledUseCaseProvider, getLoyaltySchemeUseCaseProvider, getLoyaltySignUpUrlUseCaseProvider, coffeeshopApiProvider, openDrawerIfNeededUseCaseProvider);
  }

  /**
   * Every parameter has a distinct type, so passing arguments in the wrong order fails to compile
   * instead of silently swapping dependencies.
   */
  public static TransactionSuccessViewModel.TransactionSuccessViewModelFactory newInstance(
      TxResultApi txResultApi, SetupPrintingUseCase setupPrintingUseCase,
      PrintReceiptUseCase printReceiptUseCase, PrintGiftCardsUseCase printGiftCardsUseCase,
      FailureReasonStringMapper failureReasonStringMapper,
      GetSuccessScreenTimeoutMillisUseCase getSuccessScreenTimeoutMillisUseCase,
      ReceiptQrCodeAvailableUseCase receiptQrCodeAvailableUseCase,
      LogNoOriginalReceiptPrintedEventUseCase logNoOriginalReceiptPrintedEventUseCase,
      UserDetailsProvider userDetailsProvider, CurrentSaleProvider currentSaleProvider,
      ResourceProvider resourceProvider,
      IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase isLoyaltyOnCheckoutSuccessScreenEnabledUseCase,
      GetLoyaltySchemeUseCase getLoyaltySchemeUseCase,
      GetLoyaltySignUpUrlUseCase getLoyaltySignUpUrlUseCase,
      Optional<CoffeeshopApi> coffeeshopApi, OpenDrawerIfNeededUseCase openDrawerIfNeededUseCase) {
    // No checks or transformation happen here; all sixteen values, including the possibly empty
    // Optional, go straight to the nested factory's constructor in the order received.
    return new TransactionSuccessViewModel.TransactionSuccessViewModelFactory(txResultApi, setupPrintingUseCase, printReceiptUseCase, printGiftCardsUseCase, failureReasonStringMapper, getSuccessScreenTimeoutMillisUseCase, receiptQrCodeAvailableUseCase, logNoOriginalReceiptPrintedEventUseCase, userDetailsProvider, currentSaleProvider, resourceProvider, isLoyaltyOnCheckoutSuccessScreenEnabledUseCase, getLoyaltySchemeUseCase, getLoyaltySignUpUrlUseCase, coffeeshopApi, openDrawerIfNeededUseCase);
  }
}
