/*
 * Assembles the registration object graph. The builder collects seven inputs, six of them
 * required, and the implementation turns them into a chain of providers, then builds a
 * RegistrationVM from four delegates. initCore creates the upstream adapters, the store, buffer
 * and scope, and the service, session and cache delegates; initUi then builds the data delegate
 * from providers that initCore has already set. The store, buffer, scope and all four delegates
 * are cached per component, so view models from one component share them and separate builds share
 * nothing.
 */
package app.registration;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.MutableStateFlow;

import api.ApiService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import app.payment.CoreComponent;
import app.payment.PaymentConfig;
import app.payment.PaymentMethodFormatterContract;
import app.payment.PaymentProcessor;
import app.payment.Provider;
import app.payment.Selector;

import appui.UiComponent;

import bootstrap.AppDependencies;
import bootstrap.BootstrapService;

import clock.ClockSourceFactory;

import delegate.CacheDelegate;
import delegate.CacheDelegateFactory;
import delegate.DataDelegate;
import delegate.DataDelegateFactory;
import delegate.ServiceDelegate;
import delegate.ServiceDelegateFactory;
import delegate.SessionDelegate;
import delegate.SessionDelegateFactory;

import navigation.Navigator;

import network.NetworkComponent;

import registrationdata.FlowFactory;
import registrationdata.FormatterFactory;
import registrationdata.InteractorFactory;
import registrationdata.InteractorHelperFactory;
import registrationdata.MapperFactory;
import registrationdata.RepositoryFactory;
import registrationdata.RepositoryProviderFactory;
import registrationdata.UseCaseFactory;

import user.UserData;
import user.UserSettings;

import userdata.UserDataComponent;

public abstract class RegistrationComponent {
    /**
     * Each builder starts empty; the six required inputs must be set before build is called.
     */
    public static RegistrationComponentBuilder builder() {
        return new RegistrationComponentBuilder();
    }

    /**
     * All provider fields are filled by initCore and then initUi during construction and are not
     * reassigned afterwards.
     */
    private static final class RegistrationComponentImpl implements RegistrationComponentProvider {
        private dagger.internal.Provider appNavigatorProvider;
        private dagger.internal.Provider bufferProvider;
        private dagger.internal.Provider cacheUseCase;
        private dagger.internal.Provider cacheUseCaseProvider;
        private dagger.internal.Provider clockSource;
        private dagger.internal.Provider dataSourceProvider;
        private dagger.internal.Provider deviceInfoProvider;
        private dagger.internal.Provider flowProvider;
        private dagger.internal.Provider formatterProvider;
        private dagger.internal.Provider interactorFactory;
        private dagger.internal.Provider interactorHelper;
        /**
         * Kept because createViewModel asks it for the payment method formatter directly instead
         * of going through a provider field.
         */
        private final CoreComponent coreComponent;
        private dagger.internal.Provider mapperProvider;
        private dagger.internal.Provider navigationProvider;
        private dagger.internal.Provider networkProvider;
        private dagger.internal.Provider selectorProvider;
        private dagger.internal.Provider providerSource;
        private final RegistrationComponentImpl selfRef = this;
        private dagger.internal.Provider serviceProvider;
        private dagger.internal.Provider repositoryFactory;
        private dagger.internal.Provider repositoryProvider;
        private dagger.internal.Provider scopeProvider;
        private dagger.internal.Provider sessionUseCase;
        private dagger.internal.Provider sessionUseCaseProvider;
        private dagger.internal.Provider storeProvider;
        private dagger.internal.Provider useCaseFactory;
        private dagger.internal.Provider viewModelFactory;
        private dagger.internal.Provider viewModelFactoryProvider;
        private dagger.internal.Provider userDataProvider;
        private dagger.internal.Provider useCaseProvider;
        private dagger.internal.Provider viewModelProvider;
        private dagger.internal.Provider paymentConfigProvider;
        private dagger.internal.Provider formatterContractProvider;

        /**
         * The nested providers below each adapt one getter of an upstream component. They cache
         * nothing, call the getter on every get, and fail with NullPointerException if it returns
         * null. This one returns the BootstrapService from AppDependencies.
         */
        private static final class NavigatorProvider implements dagger.internal.Provider {
            private final AppDependencies component;

            NavigatorProvider(AppDependencies c) {
                this.component = c;
            }

            @Override
            public BootstrapService get() {
                return (BootstrapService) Preconditions.checkNotNullFromComponent(this.component.bootstrapService());
            }
        }

        private static final class UserDataProvider implements dagger.internal.Provider {
            private final UserDataComponent component;

            UserDataProvider(UserDataComponent c) {
                this.component = c;
            }

            @Override
            public UserData get() {
                return (UserData) Preconditions.checkNotNullFromComponent(this.component.userData());
            }
        }

        private static final class NetworkProvider implements dagger.internal.Provider {
            private final NetworkComponent component;

            NetworkProvider(NetworkComponent c) {
                this.component = c;
            }

            @Override
            public ApiService get() {
                return (ApiService) Preconditions.checkNotNullFromComponent(this.component.apiService());
            }
        }

        /**
         * Returns the PaymentProcessor from the CoreComponent.
         */
        private static final class DeviceInfoProvider implements dagger.internal.Provider {
            private final CoreComponent component;

            DeviceInfoProvider(CoreComponent c) {
                this.component = c;
            }

            @Override
            public PaymentProcessor get() {
                return (PaymentProcessor) Preconditions.checkNotNullFromComponent(this.component.paymentProcessor());
            }
        }

        private static final class SelectorProvider implements dagger.internal.Provider {
            private final CoreComponent component;

            SelectorProvider(CoreComponent c) {
                this.component = c;
            }

            @Override
            public Selector get() {
                return (Selector) Preconditions.checkNotNullFromComponent(this.component.selector());
            }
        }

        /**
         * Returns the payment Provider from the CoreComponent.
         */
        private static final class ProviderSource implements dagger.internal.Provider {
            private final CoreComponent component;

            ProviderSource(CoreComponent c) {
                this.component = c;
            }

            @Override
            public Provider get() {
                return (Provider) Preconditions.checkNotNullFromComponent(this.component.provider());
            }
        }

        private static final class PaymentConfigProvider implements dagger.internal.Provider {
            private final CoreComponent component;

            PaymentConfigProvider(CoreComponent c) {
                this.component = c;
            }

            @Override
            public PaymentConfig get() {
                return (PaymentConfig) Preconditions.checkNotNullFromComponent(this.component.paymentConfig());
            }
        }

        private static final class FormatterContractProvider implements dagger.internal.Provider {
            private final CoreComponent component;

            FormatterContractProvider(CoreComponent c) {
                this.component = c;
            }

            @Override
            public PaymentMethodFormatterContract get() {
                return (PaymentMethodFormatterContract) Preconditions.checkNotNullFromComponent(this.component.paymentMethodFormatter());
            }
        }

        private static final class NavigationProvider implements dagger.internal.Provider {
            private final UiComponent component;

            NavigationProvider(UiComponent c) {
                this.component = c;
            }

            @Override
            public Navigator get() {
                return (Navigator) Preconditions.checkNotNullFromComponent(this.component.navigator());
            }
        }

        private static final class UserSettingsProvider implements dagger.internal.Provider {
            private final UserDataComponent component;

            UserSettingsProvider(UserDataComponent c) {
                this.component = c;
            }

            @Override
            public UserSettings get() {
                return (UserSettings) Preconditions.checkNotNullFromComponent(this.component.userSettings());
            }
        }

        /**
         * Builds a new RegistrationVM on every call. Its four delegates and the store, buffer and
         * scope come from DoubleCheck providers, so every view model from this component receives
         * the same instances. The argument order must match the RegistrationVM constructor:
         * service, session, cache, data, formatter, scope, store, buffer.
         */
        private RegistrationVM createViewModel() {
            return new RegistrationVM((ServiceDelegate) viewModelProvider.get(), (SessionDelegate) sessionUseCaseProvider.get(), (CacheDelegate) cacheUseCaseProvider.get(), (DataDelegate) viewModelFactoryProvider.get(), (PaymentMethodFormatterContract) Preconditions.checkNotNullFromComponent(coreComponent.paymentMethodFormatter()), (CoroutineScope) scopeProvider.get(), (MutableStateFlow) storeProvider.get(), (kotlinx.coroutines.flow.MutableSharedFlow) bufferProvider.get());
        }

        /**
         * The order of assignments matters: each create call captures the provider fields as they
         * are at that moment, so a field must be assigned before any line that passes it on. If a
         * field were still null, the factory would capture the null.
         */
        private void initCore(RegistrationModule registrationModule, ServiceModule serviceModule, AppDependencies appDependencies, NetworkComponent networkComponent, CoreComponent coreComponent, UiComponent uiComponent, UserDataComponent dataComponent) {
            appNavigatorProvider = new NavigatorProvider(appDependencies);
            // Both repositoryFactory and repositoryProvider take appNavigatorProvider, so it has
            // to be assigned first.
            repositoryFactory = RepositoryFactory.create(appNavigatorProvider);
            userDataProvider = new UserDataProvider(dataComponent);
            repositoryProvider = RepositoryProviderFactory.create(appNavigatorProvider, repositoryFactory, userDataProvider);
            // Store, buffer and scope are cached so the service, session, cache and data delegates
            // all read and emit through the same objects.
            storeProvider = DoubleCheck.provider(RegistrationStoreFactory.create(registrationModule));
            bufferProvider = DoubleCheck.provider(RegistrationBufferFactory.create(registrationModule));
            scopeProvider = DoubleCheck.provider(RegistrationScopeFactory.create(registrationModule));
            serviceProvider = ServiceFactory.create(serviceModule);
            // The uncached factory stays in useCaseProvider, while createViewModel reads the
            // cached wrapper in viewModelProvider.
            useCaseProvider = ServiceDelegateFactory.create(repositoryProvider, storeProvider, bufferProvider, scopeProvider, serviceProvider);
            viewModelProvider = DoubleCheck.provider(useCaseProvider);
            networkProvider = new NetworkProvider(networkComponent);
            // The network adapter is set here because clockSource, interactorHelper and, in
            // initUi, flowProvider and mapperProvider all depend on it.
            clockSource = ClockSourceFactory.create(networkProvider);
            interactorFactory = InteractorFactory.create(appNavigatorProvider, clockSource);
            interactorHelper = InteractorHelperFactory.create(networkProvider);
            sessionUseCase = SessionDelegateFactory.create(interactorFactory, interactorHelper, storeProvider, bufferProvider, scopeProvider);
            sessionUseCaseProvider = DoubleCheck.provider(sessionUseCase);
            deviceInfoProvider = new DeviceInfoProvider(coreComponent);
            selectorProvider = new SelectorProvider(coreComponent);
            providerSource = new ProviderSource(coreComponent);
            paymentConfigProvider = new PaymentConfigProvider(coreComponent);
            formatterProvider = FormatterFactory.create(providerSource, paymentConfigProvider);
            formatterContractProvider = new FormatterContractProvider(coreComponent);
            // The cache delegate takes eight providers, including repositoryFactory from above and
            // the shared store, buffer and scope.
            cacheUseCase = CacheDelegateFactory.create(deviceInfoProvider, selectorProvider, repositoryFactory, formatterProvider, formatterContractProvider, storeProvider, bufferProvider, scopeProvider);
            cacheUseCaseProvider = DoubleCheck.provider(cacheUseCase);
            // Set here although only initUi reads it, so initUi can rely on it being non-null.
            navigationProvider = new NavigationProvider(uiComponent);
        }

        /**
         * Must run after initCore: it reads networkProvider, navigationProvider, clockSource,
         * storeProvider, bufferProvider and scopeProvider, which initCore assigns.
         */
        private void initUi(RegistrationModule registrationModule, ServiceModule serviceModule, AppDependencies appDependencies, NetworkComponent networkComponent, CoreComponent coreComponent, UiComponent uiComponent, UserDataComponent dataComponent) {
            flowProvider = FlowFactory.create(networkProvider, navigationProvider, clockSource);
            dataSourceProvider = new UserSettingsProvider(dataComponent);
            useCaseFactory = UseCaseFactory.create(flowProvider, dataSourceProvider);
            mapperProvider = MapperFactory.create(networkProvider);
            viewModelFactory = DataDelegateFactory.create(useCaseFactory, mapperProvider, storeProvider, bufferProvider, scopeProvider);
            // Caches the data delegate, which createViewModel passes as the fourth argument.
            viewModelFactoryProvider = DoubleCheck.provider(viewModelFactory);
        }

        @Override
        public RegistrationViewModel getRegistrationViewModel() {
            // Returns a new view model on each call; there is no caching at this level.
            return createViewModel();
        }

        /**
         * coreComponent is stored before the init methods run, and initCore must precede initUi.
         */
        private RegistrationComponentImpl(RegistrationModule registrationModule, ServiceModule serviceModule, AppDependencies appDependencies, NetworkComponent networkComponent, CoreComponent coreComponent, UiComponent uiComponent, UserDataComponent dataComponent) {
            this.coreComponent = coreComponent;
            initCore(registrationModule, serviceModule, appDependencies, networkComponent, coreComponent, uiComponent, dataComponent);
            initUi(registrationModule, serviceModule, appDependencies, networkComponent, coreComponent, uiComponent, dataComponent);
        }
    }

    /**
     * Only registrationModule has a fallback; build creates a RegistrationModule when none is set.
     */
    public static final class RegistrationComponentBuilder {
        private RegistrationModule registrationModule;

        private AppDependencies appDependencies;

        private NetworkComponent networkComponent;

        private CoreComponent coreComponent;

        private ServiceModule serviceModule;

        private UiComponent uiComponent;

        private UserDataComponent dataComponent;

        /**
         * Like every setter here, it throws NullPointerException at once on null and returns this
         * for chaining.
         */
        public RegistrationComponentBuilder setAppDependencies(AppDependencies appDependencies) {
            this.appDependencies = (AppDependencies) Preconditions.checkNotNull(appDependencies);
            return this;
        }

        /**
         * Checks the required inputs in a fixed order, so the first one missing makes it throw
         * IllegalStateException naming that class. Each call builds a separate component with its
         * own cached store, buffer, scope and delegates.
         */
        public RegistrationComponentProvider build() {
            if (registrationModule == null) {
                registrationModule = new RegistrationModule();
            }
            Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
            Preconditions.checkBuilderRequirement(appDependencies, AppDependencies.class);
            Preconditions.checkBuilderRequirement(networkComponent, NetworkComponent.class);
            Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
            Preconditions.checkBuilderRequirement(uiComponent, UiComponent.class);
            Preconditions.checkBuilderRequirement(dataComponent, UserDataComponent.class);
            return new RegistrationComponentImpl(registrationModule, serviceModule, appDependencies, networkComponent, coreComponent, uiComponent, dataComponent);
        }

        public RegistrationComponentBuilder setNetworkComponent(NetworkComponent networkComponent) {
            this.networkComponent = (NetworkComponent) Preconditions.checkNotNull(networkComponent);
            return this;
        }

        public RegistrationComponentBuilder setDataComponent(UserDataComponent dataComponent) {
            this.dataComponent = (UserDataComponent) Preconditions.checkNotNull(dataComponent);
            return this;
        }

        public RegistrationComponentBuilder setCoreComponent(CoreComponent coreComponent) {
            this.coreComponent = (CoreComponent) Preconditions.checkNotNull(coreComponent);
            return this;
        }

        public RegistrationComponentBuilder setServiceModule(ServiceModule serviceModule) {
            this.serviceModule = (ServiceModule) Preconditions.checkNotNull(serviceModule);
            return this;
        }

        public RegistrationComponentBuilder setUiComponent(UiComponent uiComponent) {
            this.uiComponent = (UiComponent) Preconditions.checkNotNull(uiComponent);
            return this;
        }

        private RegistrationComponentBuilder() {
        }
    }
}
