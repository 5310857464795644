package com.fenvevo.reader.sdk.di.dagger;

import android.content.Context;
import android.preference.PreferenceManager;
import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.contract.offline.auth.IdentityContract;
import com.fenvevo.contract.offline.data.OfflineLocalDataStoreContract;
import com.fenvevo.contract.offline.network.OfflineRemoteDataSource;
import com.fenvevo.merchant.reader.auth.IdentityDetailsProvider;
import com.fenvevo.merchant.reader.managers.CardReaderProperties;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.offline.OfflineObservability;
import com.fenvevo.merchant.reader.offline.OfflinePreferencesManager;
import com.fenvevo.merchant.reader.offline.OfflineRemoteDataSourceImpl;
import com.fenvevo.merchant.reader.offline.OfflineSharedPreferencesDataStore;
import com.fenvevo.merchant.reader.offline.ReaderMobileEdgeOfflineTransactionUploadRequestMapper;
import com.fenvevo.merchant.reader.offline.di.HiltReaderOfflineModule;
import com.fenvevo.merchant.reader.offline.encryption.KeyStoreManager;
import com.fenvevo.merchant.reader.offline.encryption.OfflineDatabaseRekeyMigration;
import com.fenvevo.merchant.reader.offline.encryption.SqlCipherDatabaseGatewayImpl;
import com.fenvevo.merchant.reader.offline.encryption.SqlCipherKeyManager;
import com.fenvevo.merchant.reader.offline.limits.data.OfflineLimitsApiToDomainMapper;
import com.fenvevo.merchant.reader.offline.limits.data.OfflineLimitsDataSourceImpl;
import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase;
import com.fenvevo.merchant.reader.offline.network.api.limits.OfflineSecurityPatchRepository;
import com.fenvevo.merchant.reader.offline.network.api.limits.OfflineSecurityPatchRepositoryImpl;
import com.fenvevo.merchant.reader.offline.network.api.upload.OfflineTransactionsUploadRepository;
import com.fenvevo.merchant.reader.offline.network.mappers.BinListMapper;
import com.fenvevo.merchant.reader.offline.network.mappers.TerminalApiModelMapper;
import com.fenvevo.merchant.reader.offline.providers.AuthTokenProvider;
import com.fenvevo.merchant.reader.offline.network.providers.OfflineApiProvider;
import com.fenvevo.merchant.reader.offline.network.providers.OfflinePaymentApiProvider;
import com.fenvevo.merchant.reader.offline.network.providers.OfflineResultProvider;
import com.fenvevo.merchant.reader.offline.network.providers.TerminalsBatchUploadRequestApiModelProvider;
import com.fenvevo.merchant.reader.offline.session.data.OfflineSessionRepositoryImpl;
import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase;
import com.fenvevo.merchant.reader.offline.session.domain.usecase.StartOfflineSessionUseCase;
import com.fenvevo.merchant.reader.offline.session.domain.usecase.StopOfflineSessionUseCase;
import com.fenvevo.merchant.reader.offline.storage.OfflineDatabaseStorageManager;
import com.fenvevo.merchant.reader.offline.storage.OfflineStorageManager;
import com.fenvevo.merchant.reader.offline.storage.SumUpAppDatabase;
import com.fenvevo.merchant.reader.offline.usecase.GetCurrentOfflineSessionInfoUseCase;
import com.fenvevo.merchant.reader.offline.usecase.HandleOfflineTransactionsUploadSuccess;
import com.fenvevo.merchant.reader.offline.usecase.UpdateOfflineLimitationsIfEnabledUseCase;
import com.fenvevo.merchant.reader.offline.usecase.UploadOfflineTransactionsUseCase;
import com.fenvevo.merchant.reader.offline.usecase.ValidateSameMerchantUseCase;
import com.fenvevo.merchant.reader.offline.usecase.VerifyOfflineDatabaseInitializedUseCase;
import com.fenvevo.merchant.reader.order.GetOfflineOrderModelTransactionInfoUseCaseImpl;
import com.fenvevo.merchant.reader.usecase.IsOfflineFeatureEnabledUseCase;
import com.fenvevo.reader.sdk.contracts.SdkObservabilityContract;
import com.fenvevo.reader.sdk.tracking.LoggerProvider;
import java.security.KeyStore;

import com.fenvevo.affiliate.AffiliateContract;
import com.fenvevo.affiliate.AffiliateHelper;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.base.common.util.ResourceProvider;
import com.fenvevo.coffeeshop.api.CoffeeshopApi;
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider;
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.core.system.config.AppConfigProvider;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.core.system.di.HiltCoreSystemModule_Companion_ProvideDeviceUuidPreferencesDataStoreFactory;
import com.fenvevo.core.system.di.HiltCoreSystemModule_Companion_ProvideEnvironmentPreferencesDataStoreFactory;
import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.core.system.environment.EnvironmentProvider;
import com.fenvevo.core.system.environment.EnvironmentStorage;
import com.fenvevo.core.system.uuid.DeviceUuidFactory;
import com.fenvevo.core.system.uuid.DeviceUuidStorage;
import com.fenvevo.core.tmp.bridge.identity.AccessTokenChecker;
import com.fenvevo.core.tmp.bridge.identity.ExpiredTokenHandler;
import com.fenvevo.core.tmp.bridge.identity.LoginStateProvider;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;
import com.fenvevo.fiscalizationeventjournal.contract.LogNoOriginalReceiptPrintedEventUseCase;
import com.fenvevo.fiscalizationeventjournal.contract.StubLogNoOriginalReceiptPrintedEventUseCase;
import com.fenvevo.identity.login.di.HiltIdentityLoginModule_Companion_ProvideIdentityDataStoreFactory;
import com.fenvevo.identity.login.helpers.IdentityAuthLoginToggle;
import com.fenvevo.identity.login.helpers.UserLoginStateProvider;
import com.fenvevo.identity.login.models.IdentityModel;
import com.fenvevo.identity.login.preferences.IdentityPreferencesManager;
import com.fenvevo.identity.login.stub.StubAuthRequestProvider;
import com.fenvevo.loyalty.ui.LoyaltyWidgetFactory;
import com.fenvevo.loyalty.usecase.GetLoyaltySchemeUseCase;
import com.fenvevo.loyalty.usecase.GetLoyaltySignUpUrlUseCase;
import com.fenvevo.loyalty.usecase.IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.core.datetime.utils.LocaleUtils;
import com.fenvevo.merchant.reader.ObservabilityInitialization;
import com.fenvevo.merchant.reader.ObservabilityInitialization_Factory;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.di.hilt.HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory;
import com.fenvevo.merchant.reader.tracking.modifiers.AppModifier_Factory;
import com.fenvevo.merchant.reader.tracking.modifiers.DeviceModifier_Factory;
import com.fenvevo.merchant.reader.tracking.modifiers.LocaleModifier_Factory;
import com.fenvevo.merchant.reader.tracking.modifiers.MerchantEnvironmentModifier_Factory;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity;
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.di.dagger.ReaderComponent;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.GetCurrentOfflineSessionInfoHelper;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.helpers.StartOfflineSessionSdkHelper;
import com.fenvevo.merchant.reader.helpers.StopOfflineSessionSdkHelper;
import com.fenvevo.merchant.reader.helpers.UpdateOfflineLimitsHelper;
import com.fenvevo.merchant.reader.helpers.UploadOfflineTransactionHelper;
import com.fenvevo.merchant.reader.identitylib.helpers.AccessTokenHelper;
import com.fenvevo.merchant.reader.identitylib.helpers.ExpiredTokenCallback;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.AffiliateModelDetailsProvider;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.presenter.ReceiptPresenter;
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetHomeFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.PinPlusBtToggleFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderSelectionFragment;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity;
import com.fenvevo.merchant.reader.ui.activities.PaymentSettingsActivity;
import com.fenvevo.merchant.reader.ui.adapters.ListSelectionAdapter;
import com.fenvevo.merchant.reader.ui.adapters.PaymentSettingAdapter;
import com.fenvevo.merchant.reader.ui.animations.CheckoutAnimationController;
import com.fenvevo.merchant.reader.ui.fragments.ApplicationSelectionFragment;
import com.fenvevo.merchant.reader.ui.fragments.ApplicationSelectionFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment;
import com.fenvevo.merchant.reader.ui.fragments.ListSelectionFragment;
import com.fenvevo.merchant.reader.ui.fragments.PaymentSettingsFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBluetoothDiscoveryFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBtMoreHelpFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusErrorFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadFailedFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadOngoingFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusOverlayPageFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusSelectBtSmartDiscoveryFragment;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment;
import com.fenvevo.merchant.reader.ui.fragments.SignatureFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment;
import com.fenvevo.merchant.reader.ui.views.ClearableAutoCompleteTextView;
import com.fenvevo.merchant.reader.wrappers.contracts.ProductProvider;
import com.fenvevo.loyalty.usecase.StubGetLoyaltySchemeUseCase;
import com.fenvevo.loyalty.usecase.StubGetLoyaltySignUpUrlUseCase;
import com.fenvevo.loyalty.usecase.StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase;
import com.fenvevo.loyalty.ui.StubLoyaltyWidgetFactory;
import com.fenvevo.merchant.reader.tracking.stub.RemoteConfigurationStub;
import com.fenvevo.merchant.reader.print.PrintFailureReasonMessageMapper;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;
import com.fenvevo.print.contract.StubReceiptPrintingHelper;
import com.fenvevo.print.contract.helper.FailureReasonStringMapper;
import com.fenvevo.receipt.contract.CurrentSaleProvider;
import com.fenvevo.receipt.contract.ReceiptObservabilityWrapper;
import com.fenvevo.receipt.contract.ReceiptQrCodeAvailableUseCase;
import com.fenvevo.receipt.stub.StubCurrentSaleProvider;
import com.fenvevo.receipt.stub.StubReceiptObservabilityWrapper;
import com.fenvevo.receipt.stub.StubReceiptQrCodeAvailableUseCase;
import com.fenvevo.reader.sdk.contracts.base.common.SdkAffiliateContract;
import com.fenvevo.reader.sdk.contracts.identity.login.SdkIdentityAuthLoginToggleContract;
import com.fenvevo.reader.sdk.di.dagger.modules.DaggerSDKSingletonModule_Companion_ProvideBuildConfigurationFactory;
import com.fenvevo.reader.sdk.di.dagger.modules.DaggerSDKSingletonModule_Companion_ProvideUserDetailsProviderFactory;
import com.fenvevo.staff.api.di.LockAppManagerHolder;
import com.fenvevo.txresult.api.TxResultApi;
import com.fenvevo.txresult.api.TxResultApiImpl;

import java.util.Optional;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * Written by hand in the shape Dagger generates for ReaderSDKSingletonComponent (no annotation
 * processing runs in this build): scoped bindings are held in DoubleCheck providers, unscoped ones are
 * built on each request from their classes' constructors and the modules' provide methods. The screens
 * of the inject() targets are stand-ins with nothing to inject, but for ApplicationSelectionFragment,
 * filled by its members injector.
 */
public final class DaggerReaderSDKSingletonComponent {
  private DaggerReaderSDKSingletonComponent() {
  }

  public static Factory factory() {
    return new Factory();
  }

  public static final class Factory implements ReaderSDKSingletonComponent.Factory {
    @Override
    public ReaderSDKSingletonComponent create(Context context) {
      return new ReaderSDKSingletonComponentImpl(context);
    }
  }

  private static final class ReaderSDKSingletonComponentImpl implements ReaderSDKSingletonComponent {
    private final Context context;

    private final Provider<ConfigProvider> configProvider;
    private final Provider<EnvironmentHandler> environmentHandler;
    private final Provider<AffiliateModel> affiliateModel;
    private final Provider<IdentityPreferencesManager> identityPreferencesManager;
    private final Provider<IdentityModel> identityModel;
    private final Provider<UserDetailsProvider> userDetailsProvider;
    private final Provider<ReaderCoreManager> readerCoreManager;
    private final Provider<ReaderPreferencesManager> readerPreferencesManager;
    private final Provider<EventBusWrapper> eventBusWrapper;
    private final Provider<CardReaderHelper> cardReaderHelper;
    private final Provider<FailureReasonStringMapper> failureReasonStringMapper;
    private final Provider<DeviceInformation> deviceInformation;
    private final Provider<OrderModel> orderModel;
    private final Provider<ReaderConfigurationModel> readerConfigurationModel;
    private final Provider<KeyStore> keyStore;
    private final Provider<SqlCipherKeyManager> sqlCipherKeyManager;
    private final Provider<OfflineDatabaseRekeyMigration> offlineDatabaseRekeyMigration;
    private final Provider<SumUpAppDatabase> sumUpAppDatabase;
    private final Provider<OfflineStorageManager> offlineStorageManager;
    private final Provider<OfflineRemoteDataSource> offlineRemoteDataSource;
    private final Provider<OfflineSecurityPatchRepository> offlineSecurityPatchRepository;

    ReaderSDKSingletonComponentImpl(Context context) {
      this.context = context;
      PreferencesDataStoreProvider dataStores = new PreferencesDataStoreProvider(context);
      this.configProvider = DoubleCheck.provider(() -> new AppConfigProvider(
          DaggerSDKSingletonModule_Companion_ProvideBuildConfigurationFactory.provideBuildConfiguration(), context));
      this.environmentHandler = DoubleCheck.provider(() -> new EnvironmentProvider(context, configProvider.get(),
          new EnvironmentStorage(HiltCoreSystemModule_Companion_ProvideEnvironmentPreferencesDataStoreFactory
              .provideEnvironmentPreferencesDataStore(dataStores))));
      this.affiliateModel = DoubleCheck.provider(AffiliateModel::new);
      this.identityPreferencesManager = DoubleCheck.provider(() -> new IdentityPreferencesManager(
          HiltIdentityLoginModule_Companion_ProvideIdentityDataStoreFactory.provideIdentityDataStore(dataStores)));
      Provider<DeviceUuidFactory> deviceUuidFactory = () -> new DeviceUuidFactory(context, new DeviceUuidStorage(
          HiltCoreSystemModule_Companion_ProvideDeviceUuidPreferencesDataStoreFactory
              .provideDeviceUuidPreferencesDataStore(dataStores)));
      this.identityModel = DoubleCheck.provider(() -> new IdentityModel(
          new IdentityAuthLoginToggle(new SdkIdentityAuthLoginToggleContract(
              new AffiliateModelDetailsProvider(affiliateModel.get()), identityPreferencesManager.get())),
          new StubAuthRequestProvider(), deviceUuidFactory.get()));
      this.deviceInformation = DoubleCheck.provider(() -> HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory
          .provideDeviceInformation(context, deviceUuidFactory.get()));
      this.readerCoreManager = DoubleCheck.provider(ReaderCoreManager::new);
      this.readerPreferencesManager = DoubleCheck.provider(() -> new ReaderPreferencesManager(context));
      this.eventBusWrapper = DoubleCheck.provider(EventBusWrapper::new);
      this.cardReaderHelper = DoubleCheck.provider(CardReaderHelper::new);
      this.failureReasonStringMapper = DoubleCheck.provider(PrintFailureReasonMessageMapper::new);
      this.userDetailsProvider = DoubleCheck.provider(() -> DaggerSDKSingletonModule_Companion_ProvideUserDetailsProviderFactory
          .provideUserDetailsProvider(identityModel.get()));
      this.orderModel = DoubleCheck.provider(() -> new OrderModel(eventBusWrapper.get(), userDetailsProvider.get(),
          new ResourceProvider(context)));
      this.readerConfigurationModel = DoubleCheck.provider(ReaderConfigurationModel::new);
      this.keyStore = DoubleCheck.provider(HiltReaderOfflineModule.Companion::provideAndroidKeyStore);
      this.sqlCipherKeyManager = DoubleCheck.provider(() -> new SqlCipherKeyManager(context, offlineLocalDataStore(),
          new KeyStoreManager(keyStore.get()), offlineObservability()));
      Provider<SqlCipherDatabaseGatewayImpl> sqlCipherDatabaseGateway = DoubleCheck.provider(SqlCipherDatabaseGatewayImpl::new);
      this.offlineDatabaseRekeyMigration = DoubleCheck.provider(() -> new OfflineDatabaseRekeyMigration(context,
          sqlCipherKeyManager.get(), offlineLocalDataStore(), sqlCipherDatabaseGateway.get(), offlineObservability()));
      this.sumUpAppDatabase = DoubleCheck.provider(() -> HiltReaderOfflineModule.Companion.provideRoomDatabase(context,
          sqlCipherKeyManager.get(), offlinePreferencesManager(), offlineDatabaseRekeyMigration.get()));
      this.offlineStorageManager = DoubleCheck.provider(() -> new OfflineDatabaseStorageManager(sumUpAppDatabase.get(),
          new com.fenvevo.merchant.reader.offline.utils.CoroutinesDispatcherProvider()));
      this.offlineRemoteDataSource = DoubleCheck.provider(() -> new OfflineRemoteDataSourceImpl(
          new AuthTokenProvider(identityContract()), new OfflineApiProvider(), new OfflinePaymentApiProvider()));
      this.offlineSecurityPatchRepository = DoubleCheck.provider(() -> new OfflineSecurityPatchRepositoryImpl(
          offlineRemoteDataSource.get(), sumUpAppDatabase.get(), new BinListMapper(), new com.fenvevo.merchant.reader.offline.utils.CoroutinesDispatcherProvider(),
          new OfflineLimitsDataSourceImpl(offlineLocalDataStore()), new OfflineLimitsApiToDomainMapper()));
    }

    // No module of the component binds SharedPreferences; the app's default preferences hold the offline flags.
    private OfflineLocalDataStoreContract offlineLocalDataStore() {
      return new OfflineSharedPreferencesDataStore(PreferenceManager.getDefaultSharedPreferences(context));
    }

    private OfflineObservability offlineObservability() { return new OfflineObservability(new SdkObservabilityContract(new LoggerProvider())); }
    private OfflinePreferencesManager offlinePreferencesManager() { return new OfflinePreferencesManager(offlineLocalDataStore()); }
    private IdentityContract identityContract() { return new IdentityDetailsProvider(identityModel.get()); }
    private IsOfflineFeatureEnabledUseCase isOfflineFeatureEnabledUseCase() { return new IsOfflineFeatureEnabledUseCase(readerConfigurationModel.get()); }
    private GetOfflineLimitsUseCase getOfflineLimitsUseCase() { return new GetOfflineLimitsUseCase(new OfflineLimitsDataSourceImpl(offlineLocalDataStore())); }
    private OfflineSessionRepositoryImpl offlineSessionRepository() { return new OfflineSessionRepositoryImpl(offlineLocalDataStore()); }
    private IsOfflineSessionActiveUseCase isOfflineSessionActiveUseCase() {
      return new IsOfflineSessionActiveUseCase(offlineSessionRepository(), getOfflineLimitsUseCase());
    }
    private ValidateSameMerchantUseCase validateSameMerchantUseCase() {
      return new ValidateSameMerchantUseCase(offlinePreferencesManager(), identityContract());
    }
    private CardReaderProperties cardReaderProperties() { return new CardReaderProperties(readerPreferencesManager.get(), cardReaderHelper.get()); }

    private ObservabilityInitialization observabilityInitialization() {
      return ObservabilityInitialization_Factory.newInstance(
          DeviceModifier_Factory.newInstance(deviceInformation::get, context),
          AppModifier_Factory.newInstance(deviceInformation::get),
          LocaleModifier_Factory.newInstance(new LocaleUtils()),
          MerchantEnvironmentModifier_Factory.newInstance(this::getUserDetailsProvider, environmentHandler::get),
          environmentHandler.get());
    }

    private ExpiredTokenCallback expiredTokenCallback() { return new ExpiredTokenCallback(context, new LoginIntentProvider(context)); }

    @Override public AffiliateHelper affiliateHelper() { return new ReaderAffiliateHelper(); }
    @Override public AffiliateContract affiliateContract() { return new SdkAffiliateContract(); }
    @Override public ConfigProvider configProvider() { return configProvider.get(); }
    @Override public LoginStateProvider loginStateProvider() { return new UserLoginStateProvider(identityModel.get()); }
    @Override public AccessTokenChecker accessTokenChecker() { return new AccessTokenHelper(identityModel.get(), expiredTokenCallback()); }
    @Override public ExpiredTokenHandler expiredTokenHandler() { return expiredTokenCallback(); }
    @Override public LockAppManagerHolder lockAppManagerHolder() { return new LockAppManagerHolder(Optional.empty()); }
    @Override public LoyaltyWidgetFactory getLoyaltyWidgetFactory() { return new StubLoyaltyWidgetFactory(); }
    @Override public RemoteConfig remoteConfig() { return new RemoteConfigurationStub(); }
    @Override public PermissionUtils permissionUtils() { return new PermissionUtils(); }
    @Override public CurrentSaleProvider currentSaleProvider() { return new StubCurrentSaleProvider(); }
    @Override public Optional<CoffeeshopApi> coffeeshopApi() { return Optional.empty(); }
    @Override public ReceiptPrintingHelperApi printerApi() { return new StubReceiptPrintingHelper(); }
    @Override public UserDetailsProvider getUserDetailsProvider() { return userDetailsProvider.get(); }
    @Override public ResourceProvider getResourceProvider() { return new ResourceProvider(context); }
    @Override public EventBusWrapper getEventBus() { return eventBusWrapper.get(); }
    @Override public TxResultApi txResultApi() { return new TxResultApiImpl(eventBusWrapper.get()); }
    @Override public FailureReasonStringMapper failureReasonStringMapper() { return failureReasonStringMapper.get(); }
    @Override public GetLoyaltySchemeUseCase getLoyaltySchemeUseCase() { return new StubGetLoyaltySchemeUseCase(); }
    @Override public IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase isLoyaltyOnCheckoutSuccessScreenEnabledUseCase() { return new StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase(); }
    @Override public GetLoyaltySignUpUrlUseCase getLoyaltySignUpUrlUseCase() { return new StubGetLoyaltySignUpUrlUseCase(); }
    @Override public CoroutinesDispatcherProvider coroutinesDispatcherProvider() { return new CoroutinesDispatcherProvider(); }
    @Override public LogNoOriginalReceiptPrintedEventUseCase logNoOriginalReceiptPrintedEventUseCase() { return new StubLogNoOriginalReceiptPrintedEventUseCase(); }
    @Override public ReceiptQrCodeAvailableUseCase receiptQrCodeAvailableUseCase() { return new StubReceiptQrCodeAvailableUseCase(); }
    @Override public EnvironmentHandler getEnvironmentHandler() { return environmentHandler.get(); }
    @Override public ReceiptObservabilityWrapper receiptObservabilityWrapper() { return new StubReceiptObservabilityWrapper(); }
    @Override public ReaderCoreManager getReaderCoreManager() { return readerCoreManager.get(); }
    @Override public ReaderPreferencesManager getReaderPreferencesManager() { return readerPreferencesManager.get(); }
    @Override public AffiliateModel getAffiliateModel() { return affiliateModel.get(); }
    @Override public IdentityModel getIdentityModel() { return identityModel.get(); }
    @Override public IdentityPreferencesManager getIdentityPreferencesManager() { return identityPreferencesManager.get(); }
    @Override public LoginIntentProvider getLoginIntentProvider() { return new LoginIntentProvider(context); }
    @Override public com.fenvevo.merchant.reader.usecase.GetSavedReaderDetailsUseCase getSavedCardReaderDetails() {
      return new com.fenvevo.merchant.reader.usecase.GetSavedReaderDetailsUseCase(cardReaderHelper.get());
    }
    @Override public GetCurrentOfflineSessionInfoHelper getCurrentOfflineSessionInfoHelper() {
      return new GetCurrentOfflineSessionInfoHelper(new GetCurrentOfflineSessionInfoUseCase(isOfflineSessionActiveUseCase(),
          offlineSessionRepository(), getOfflineLimitsUseCase(), offlineStorageManager.get(),
          new GetOfflineOrderModelTransactionInfoUseCaseImpl(orderModel.get())),
          new CoroutinesDispatcherProvider(), identityModel.get(), validateSameMerchantUseCase());
    }
    @Override public UpdateOfflineLimitsHelper getDownloadOfflineLimitsHelper() {
      return new UpdateOfflineLimitsHelper(new UpdateOfflineLimitationsIfEnabledUseCase(isOfflineFeatureEnabledUseCase(),
          offlineSecurityPatchRepository.get()));
    }
    @Override public StartOfflineSessionSdkHelper getStartOfflineSessionHelper() {
      return new StartOfflineSessionSdkHelper(new StartOfflineSessionUseCase(identityContract(), isOfflineFeatureEnabledUseCase(),
          new VerifyOfflineDatabaseInitializedUseCase(offlinePreferencesManager()), isOfflineSessionActiveUseCase(),
          offlineStorageManager.get(), getOfflineLimitsUseCase(), offlineSessionRepository(), offlinePreferencesManager()),
          new CoroutinesDispatcherProvider());
    }
    @Override public StopOfflineSessionSdkHelper getStopOfflineSessionHelper() {
      return new StopOfflineSessionSdkHelper(new StopOfflineSessionUseCase(identityContract(), isOfflineSessionActiveUseCase(),
          offlineSessionRepository()), new CoroutinesDispatcherProvider());
    }
    @Override public UploadOfflineTransactionHelper getUploadOfflineTransactionHelper() {
      return new UploadOfflineTransactionHelper(new UploadOfflineTransactionsUseCase(
          new OfflineTransactionsUploadRepository(offlineRemoteDataSource.get(),
              new ReaderMobileEdgeOfflineTransactionUploadRequestMapper(new TerminalsBatchUploadRequestApiModelProvider(
                  offlineStorageManager.get(), new TerminalApiModelMapper(new GetOfflineOrderModelTransactionInfoUseCaseImpl(
                      orderModel.get()), new OfflineResultProvider(), cardReaderProperties()), cardReaderProperties()))),
          offlineStorageManager.get(), new HandleOfflineTransactionsUploadSuccess(cardReaderProperties(), offlineStorageManager.get()),
          identityContract(), validateSameMerchantUseCase()));
    }

    @Override public void inject(UserDetailsProvider target) { }
    @Override public void inject(ReaderModuleCoreState target) {
      target.setObservabilityInitialization(observabilityInitialization());
    }
    @Override public void inject(AutoReceiptSettingsActivity target) { }
    @Override public void inject(StopAutoReceiptsNotificationModal target) { }
    @Override public void inject(SumUpBtSmartScanner target) { }
    @Override public void inject(SoloUsbIdentifier target) { }
    @Override public void inject(LoginActivity target) { }
    @Override public void inject(SSOLoginActivity target) { }
    @Override public void inject(rpcAction target) { }
    @Override public void inject(rpcEvent target) { }
    @Override public void inject(ReceiptPresenter target) { }
    @Override public void inject(ReaderTroubleshootingActivity target) { }
    @Override public void inject(BluetoothResetInstructionsFragment target) { }
    @Override public void inject(BluetoothSetupInstructionsFragment target) { }
    @Override public void inject(BtConnectionFailureFragment target) { }
    @Override public void inject(BtResetHomeFragment target) { }
    @Override public void inject(BtResetOptionFragment target) { }
    @Override public void inject(BtTroubleshootingActivity target) { }
    @Override public void inject(BtTroubleshootingFragment target) { }
    @Override public void inject(PinPlusBtToggleFragment target) { }
    @Override public void inject(ReaderNotFoundFragment target) { }
    @Override public void inject(ReaderSelectionFragment target) { }
    @Override public void inject(CardReaderPageActivity target) { }
    @Override public void inject(CardReaderPaymentAPIDrivenPageActivity target) { }
    @Override public void inject(CardReaderSetupActivity target) { }
    @Override public void inject(PaymentSettingsActivity target) { }
    @Override public void inject(ListSelectionAdapter.ViewHolder target) { }
    @Override public void inject(ListSelectionAdapter target) { }
    @Override public void inject(PaymentSettingAdapter target) { }
    @Override public void inject(CheckoutAnimationController target) { }
    @Override public void inject(ApplicationSelectionFragment target) {
      ApplicationSelectionFragment_MembersInjector.create(affiliateModel, orderModel, configProvider, eventBusWrapper,
          eventBusWrapper).injectMembers(target);
    }
    @Override public void inject(CardReaderPaymentFragment target) { }
    @Override public void inject(ListSelectionFragment target) { }
    @Override public void inject(PaymentSettingsFragment target) { }
    @Override public void inject(PinPlusBluetoothDiscoveryFragment target) { }
    @Override public void inject(PinPlusBtMoreHelpFragment target) { }
    @Override public void inject(PinPlusErrorFragment target) { }
    @Override public void inject(PinPlusFirmwareUploadFailedFragment target) { }
    @Override public void inject(PinPlusFirmwareUploadOngoingFragment target) { }
    @Override public void inject(PinPlusOverlayPageFragment target) { }
    @Override public void inject(PinPlusSelectBtSmartDiscoveryFragment target) { }
    @Override public void inject(ReadCardFragment target) { }
    @Override public void inject(SignatureFragment target) { }
    @Override public void inject(TxFailedFragment target) { }
    @Override public void inject(TxSuccessFragment target) { }
    @Override public void inject(ClearableAutoCompleteTextView target) { }
    @Override public void inject(ProductProvider target) { }
  }
}
