/*
 * Each inject call builds a new view-model factory and new use cases from the host component's
 * provisions. Nothing is cached, so repeated calls create new instances. TxResultDaggerHandler
 * constructs this graph once, during setup.
 */
package com.fenvevo.txresult.api.di.dagger;

import android.content.Context;

import com.fenvevo.txresult.success.TransactionSuccessFragment;
import com.fenvevo.txresult.success.TransactionSuccessFragment_MembersInjector;
import com.fenvevo.txresult.success.TransactionSuccessViewModel;
import com.fenvevo.txresult.success.TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory;
import com.fenvevo.txresult.usecase.GetSuccessScreenTimeoutMillisUseCase_Factory;
import com.fenvevo.txresult.usecase.OpenDrawerIfNeededUseCase_Factory;
import com.fenvevo.txresult.usecase.PrintGiftCardsUseCase_Factory;
import com.fenvevo.txresult.usecase.PrintReceiptUseCase;
import com.fenvevo.txresult.usecase.PrintReceiptUseCase_Factory;
import com.fenvevo.txresult.usecase.SetupPrintingUseCase_Factory;

import java.util.Optional;

/**
 * Written by hand in the shape Dagger generates (no annotation processing runs in this build): the
 * result screens' graph, every binding taken from the host's TxResultComponent and the application
 * context. No sound player is bound (it is an optional binding that only Android terminals have).
 */
final class DaggerTxResultInternalComponent implements TxResultInternalComponent {
  /**
   * Holds the application context that TxResultDaggerHandler passes in; the printing and drawer
   * use cases need it.
   */
  private final Context applicationContext;

  private final TxResultComponent txResultComponent;

  /**
   * Both arguments are stored as given; a null shows up only when a binding is first built.
   */
  DaggerTxResultInternalComponent(Context applicationContext, TxResultComponent txResultComponent) {
    this.applicationContext = applicationContext;
    this.txResultComponent = txResultComponent;
  }

  /**
   * Unscoped: each call makes a new PrintReceiptUseCase, so the factory gets two separate
   * instances, one directly and one inside SetupPrintingUseCase.
   */
  private PrintReceiptUseCase printReceiptUseCase() {
    return PrintReceiptUseCase_Factory.newInstance(applicationContext, txResultComponent.printerApi(),
        txResultComponent.permissionUtils(), txResultComponent.getEventBus(),
        txResultComponent.coroutinesDispatcherProvider());
  }

  /**
   * The arguments follow the factory's newInstance parameter order, so any change to those
   * parameters needs the same change here.
   */
  private TransactionSuccessViewModel.TransactionSuccessViewModelFactory transactionSuccessViewModelFactory() {
    TxResultComponent c = txResultComponent;
    return TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory.newInstance(
        c.txResultApi(),
        SetupPrintingUseCase_Factory.newInstance(c.printerApi(), printReceiptUseCase(), c.coroutinesDispatcherProvider()),
        printReceiptUseCase(),
        PrintGiftCardsUseCase_Factory.newInstance(c.printerApi()),
        c.failureReasonStringMapper(),
        GetSuccessScreenTimeoutMillisUseCase_Factory.newInstance(c.configProvider(), c.remoteConfig()),
        c.receiptQrCodeAvailableUseCase(),
        c.logNoOriginalReceiptPrintedEventUseCase(),
        c.getUserDetailsProvider(),
        c.currentSaleProvider(),
        c.getResourceProvider(),
        c.isLoyaltyOnCheckoutSuccessScreenEnabledUseCase(),
        c.getLoyaltySchemeUseCase(),
        c.getLoyaltySignUpUrlUseCase(),
        c.coffeeshopApi(),
        OpenDrawerIfNeededUseCase_Factory.newInstance(applicationContext, c.printerApi()));
  }

  /**
   * Sets all four of the fragment's injected members; it must run before the fragment reads any of
   * them.
   */
  @Override
  public void inject(TransactionSuccessFragment fragment) {
    TransactionSuccessFragment_MembersInjector.injectLoyaltyWidgetFactory(fragment, txResultComponent.getLoyaltyWidgetFactory());
    // A new factory for each injection, so each fragment gets its own use case instances.
    TransactionSuccessFragment_MembersInjector.injectViewModelFactory(fragment, transactionSuccessViewModelFactory());
    // Always empty, so the fragment gets no sound player from this graph.
    TransactionSuccessFragment_MembersInjector.injectSoundPlayerOptional(fragment, Optional.empty());
    TransactionSuccessFragment_MembersInjector.injectConfigProvider(fragment, txResultComponent.configProvider());
  }
}
