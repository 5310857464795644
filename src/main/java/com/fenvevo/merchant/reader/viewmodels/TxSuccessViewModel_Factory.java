/*
 * Creates TxSuccessViewModel objects that need a SavedStateHandle at creation time as well as two
 * injected use cases. The factory holds providers for the receipt-event logging use case and the
 * result-timer use case. get(savedStateHandle) takes one instance from each provider and hands all
 * three values to newInstance(), which calls the constructor. It does not implement Factory, so
 * callers must pass the handle to get() themselves.
 */
package com.fenvevo.merchant.reader.viewmodels;

import androidx.lifecycle.SavedStateHandle;

import com.fenvevo.fiscalizationeventjournal.contract.LogNoOriginalReceiptPrintedEventUseCase;
import com.fenvevo.merchant.reader.txresult.domain.usecase.RunTxResultTimerUseCase;

import javax.inject.Provider;

public final class TxSuccessViewModel_Factory {
    private final Provider<LogNoOriginalReceiptPrintedEventUseCase> logNoOriginalReceiptPrintedEventUseCaseProvider;
    private final Provider<RunTxResultTimerUseCase> runTxResultTimerProvider;

    public TxSuccessViewModel_Factory(
            Provider<LogNoOriginalReceiptPrintedEventUseCase> logNoOriginalReceiptPrintedEventUseCaseProvider,
            Provider<RunTxResultTimerUseCase> runTxResultTimerProvider
    ) {
        this.logNoOriginalReceiptPrintedEventUseCaseProvider = logNoOriginalReceiptPrintedEventUseCaseProvider;
        this.runTxResultTimerProvider = runTxResultTimerProvider;
    }

    public static TxSuccessViewModel_Factory create(Provider<LogNoOriginalReceiptPrintedEventUseCase> logNoOriginalReceiptPrintedEventUseCaseProvider,
                                                    Provider<RunTxResultTimerUseCase> runTxResultTimerProvider) {
        return new TxSuccessViewModel_Factory(logNoOriginalReceiptPrintedEventUseCaseProvider, runTxResultTimerProvider);
    }

    /**
     * Argument order matches the constructor: handle first, then the logging use case, then the
     * timer.
     */
    public static TxSuccessViewModel newInstance(SavedStateHandle savedStateHandle,
                                                 LogNoOriginalReceiptPrintedEventUseCase logNoOriginalReceiptPrintedEventUseCase,
                                                 RunTxResultTimerUseCase runTxResultTimer) {
        return new TxSuccessViewModel(savedStateHandle, logNoOriginalReceiptPrintedEventUseCase, runTxResultTimer);
    }

    /**
     * Both providers are read on each call, so whether two view models share a use case depends on
     * how that use case is bound.
     */
    public TxSuccessViewModel get(SavedStateHandle savedStateHandle) {
        return newInstance(savedStateHandle,
                logNoOriginalReceiptPrintedEventUseCaseProvider.get(),
                runTxResultTimerProvider.get()
        );
    }
}
