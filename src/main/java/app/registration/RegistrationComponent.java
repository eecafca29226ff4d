package app.registration;

import Ai.P_2;

import Di.B_2;

import api.ApiService;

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

/**
 * The component itself is the private RegistrationComponentImpl, reachable only through
 * RegistrationComponentBuilder.build().
 */
public abstract class RegistrationComponent {
    public static RegistrationComponentBuilder builder() {
        return new RegistrationComponentBuilder();
    }

    /**
     * All provider fields are assigned once in the constructor, with initCore running before
     * initUi. Each factory reads the fields assigned above it, and a field that is not yet set is
     * still null at that point.
     */
    private static final class RegistrationComponentImpl implements RegistrationComponentProvider {
        private Zg.i_2 appNavigatorProvider;
        private Zg.i_2 bufferProvider;
        private Zg.i_2 cacheUseCase;
        private Zg.i_2 cacheUseCaseProvider;
        private Zg.i_2 clockSource;
        private Zg.i_2 dataSourceProvider;
        private Zg.i_2 deviceInfoProvider;
        private Zg.i_2 flowProvider;
        private Zg.i_2 formatterProvider;
        private Zg.i_2 interactorFactory;
        private Zg.i_2 interactorHelper;
        private final CoreComponent coreComponent;
        private Zg.i_2 mapperProvider;
        private Zg.i_2 navigationProvider;
        private Zg.i_2 networkProvider;
        private Zg.i_2 selectorProvider;
        private Zg.i_2 providerSource;
        private final RegistrationComponentImpl selfRef = this;
        private Zg.i_2 serviceProvider;
        private Zg.i_2 repositoryFactory;
        private Zg.i_2 repositoryProvider;
        private Zg.i_2 scopeProvider;
        private Zg.i_2 sessionUseCase;
        private Zg.i_2 sessionUseCaseProvider;
        private Zg.i_2 storeProvider;
        private Zg.i_2 useCaseFactory;
        private Zg.i_2 viewModelFactory;
        private Zg.i_2 viewModelFactoryProvider;
        private Zg.i_2 userDataProvider;
        private Zg.i_2 useCaseProvider;
        private Zg.i_2 viewModelProvider;
        private Zg.i_2 paymentConfigProvider;
        private Zg.i_2 formatterContractProvider;

        /**
         * The adapter classes below hold only the upstream component and call it again on every
         * get(), passing the result through Zg.h_2.d.
         */
        private static final class NavigatorProvider implements Zg.i_2 {
            private final AppDependencies component;

            NavigatorProvider(AppDependencies c) {
                this.component = c;
            }

            @Override
            public BootstrapService get() {
                // This returns the bootstrap service, not a Navigator; the Navigator comes from
                // NavigationProvider.
                return (BootstrapService) Zg.h_2.d(this.component.bootstrapService());
            }
        }

        private static final class UserDataProvider implements Zg.i_2 {
            private final UserDataComponent component;

            UserDataProvider(UserDataComponent c) {
                this.component = c;
            }

            @Override
            public UserData get() {
                return (UserData) Zg.h_2.d(this.component.userData());
            }
        }

        private static final class NetworkProvider implements Zg.i_2 {
            private final NetworkComponent component;

            NetworkProvider(NetworkComponent c) {
                this.component = c;
            }

            @Override
            public ApiService get() {
                return (ApiService) Zg.h_2.d(this.component.apiService());
            }
        }

        private static final class DeviceInfoProvider implements Zg.i_2 {
            private final CoreComponent component;

            DeviceInfoProvider(CoreComponent c) {
                this.component = c;
            }

            @Override
            public PaymentProcessor get() {
                // This returns the payment processor, despite the class name.
                return (PaymentProcessor) Zg.h_2.d(this.component.paymentProcessor());
            }
        }

        private static final class SelectorProvider implements Zg.i_2 {
            private final CoreComponent component;

            SelectorProvider(CoreComponent c) {
                this.component = c;
            }

            @Override
            public Selector get() {
                return (Selector) Zg.h_2.d(this.component.selector());
            }
        }

        private static final class ProviderSource implements Zg.i_2 {
            private final CoreComponent component;

            ProviderSource(CoreComponent c) {
                this.component = c;
            }

            @Override
            public Provider get() {
                return (Provider) Zg.h_2.d(this.component.provider());
            }
        }

        private static final class PaymentConfigProvider implements Zg.i_2 {
            private final CoreComponent component;

            PaymentConfigProvider(CoreComponent c) {
                this.component = c;
            }

            @Override
            public PaymentConfig get() {
                return (PaymentConfig) Zg.h_2.d(this.component.paymentConfig());
            }
        }

        private static final class FormatterContractProvider implements Zg.i_2 {
            private final CoreComponent component;

            FormatterContractProvider(CoreComponent c) {
                this.component = c;
            }

            @Override
            public PaymentMethodFormatterContract get() {
                return (PaymentMethodFormatterContract) Zg.h_2.d(this.component.paymentMethodFormatter());
            }
        }

        private static final class NavigationProvider implements Zg.i_2 {
            private final UiComponent component;

            NavigationProvider(UiComponent c) {
                this.component = c;
            }

            @Override
            public Navigator get() {
                return (Navigator) Zg.h_2.d(this.component.navigator());
            }
        }

        private static final class UserSettingsProvider implements Zg.i_2 {
            private final UserDataComponent component;

            UserSettingsProvider(UserDataComponent c) {
                this.component = c;
            }

            @Override
            public UserSettings get() {
                return (UserSettings) Zg.h_2.d(this.component.userSettings());
            }
        }

        private RegistrationVM createViewModel() {
            // A new RegistrationVM is built on every call. viewModelProvider supplies the
            // ServiceDelegate and viewModelFactoryProvider the DataDelegate. The formatter comes
            // straight from coreComponent, not from formatterContractProvider.
            return new RegistrationVM((ServiceDelegate) viewModelProvider.get(), (SessionDelegate) sessionUseCaseProvider.get(), (CacheDelegate) cacheUseCaseProvider.get(), (DataDelegate) viewModelFactoryProvider.get(), (PaymentMethodFormatterContract) Zg.h_2.d(coreComponent.paymentMethodFormatter()), (P_2) scopeProvider.get(), (B_2) storeProvider.get(), (Di.A_2) bufferProvider.get());
        }

        /**
         * Order matters: appNavigatorProvider must exist before the repository and interactor
         * factories, userDataProvider before repositoryProvider, and networkProvider before
         * clockSource and interactorHelper.
         */
        private void initCore(RegistrationModule registrationModule, ServiceModule serviceModule, AppDependencies appDependencies, NetworkComponent networkComponent, CoreComponent coreComponent, UiComponent uiComponent, UserDataComponent dataComponent) {
            appNavigatorProvider = new NavigatorProvider(appDependencies);
            repositoryFactory = RepositoryFactory.create(appNavigatorProvider);
            userDataProvider = new UserDataProvider(dataComponent);
            repositoryProvider = RepositoryProviderFactory.create(appNavigatorProvider, repositoryFactory, userDataProvider);
            // Store, buffer and scope are each passed once through Zg.d_2.c. The resulting objects
            // are handed to every delegate factory and to createViewModel, so all of them share
            // the same three providers.
            storeProvider = Zg.d_2.c(RegistrationStoreFactory.create(registrationModule));
            bufferProvider = Zg.d_2.c(RegistrationBufferFactory.create(registrationModule));
            scopeProvider = Zg.d_2.c(RegistrationScopeFactory.create(registrationModule));
            serviceProvider = ServiceFactory.create(serviceModule);
            // useCaseProvider is the raw service delegate factory; createViewModel reads only
            // viewModelProvider, which is its Zg.d_2.c result.
            useCaseProvider = ServiceDelegateFactory.create(repositoryProvider, storeProvider, bufferProvider, scopeProvider, serviceProvider);
            viewModelProvider = Zg.d_2.c(useCaseProvider);
            networkProvider = new NetworkProvider(networkComponent);
            clockSource = ClockSourceFactory.create(networkProvider);
            interactorFactory = InteractorFactory.create(appNavigatorProvider, clockSource);
            interactorHelper = InteractorHelperFactory.create(networkProvider);
            sessionUseCase = SessionDelegateFactory.create(interactorFactory, interactorHelper, storeProvider, bufferProvider, scopeProvider);
            sessionUseCaseProvider = Zg.d_2.c(sessionUseCase);
            deviceInfoProvider = new DeviceInfoProvider(coreComponent);
            selectorProvider = new SelectorProvider(coreComponent);
            providerSource = new ProviderSource(coreComponent);
            paymentConfigProvider = new PaymentConfigProvider(coreComponent);
            formatterProvider = FormatterFactory.create(providerSource, paymentConfigProvider);
            formatterContractProvider = new FormatterContractProvider(coreComponent);
            // The cache delegate receives repositoryFactory directly, not repositoryProvider.
            cacheUseCase = CacheDelegateFactory.create(deviceInfoProvider, selectorProvider, repositoryFactory, formatterProvider, formatterContractProvider, storeProvider, bufferProvider, scopeProvider);
            cacheUseCaseProvider = Zg.d_2.c(cacheUseCase);
            // navigationProvider is assigned here but is first read in initUi by FlowFactory.
            navigationProvider = new NavigationProvider(uiComponent);
        }

        /**
         * This reads networkProvider, navigationProvider, clockSource, storeProvider,
         * bufferProvider and scopeProvider from initCore, so it must run after initCore.
         */
        private void initUi(RegistrationModule registrationModule, ServiceModule serviceModule, AppDependencies appDependencies, NetworkComponent networkComponent, CoreComponent coreComponent, UiComponent uiComponent, UserDataComponent dataComponent) {
            flowProvider = FlowFactory.create(networkProvider, navigationProvider, clockSource);
            // dataSourceProvider holds the user settings adapter.
            dataSourceProvider = new UserSettingsProvider(dataComponent);
            useCaseFactory = UseCaseFactory.create(flowProvider, dataSourceProvider);
            mapperProvider = MapperFactory.create(networkProvider);
            viewModelFactory = DataDelegateFactory.create(useCaseFactory, mapperProvider, storeProvider, bufferProvider, scopeProvider);
            // viewModelFactoryProvider is what createViewModel passes as the DataDelegate.
            viewModelFactoryProvider = Zg.d_2.c(viewModelFactory);
        }

        @Override
        public RegistrationViewModel getRegistrationViewModel() {
            return createViewModel();
        }

        private RegistrationComponentImpl(RegistrationModule registrationModule, ServiceModule serviceModule, AppDependencies appDependencies, NetworkComponent networkComponent, CoreComponent coreComponent, UiComponent uiComponent, UserDataComponent dataComponent) {
            // coreComponent is kept because createViewModel reads the payment method formatter
            // from it on every call.
            this.coreComponent = coreComponent;
            initCore(registrationModule, serviceModule, appDependencies, networkComponent, coreComponent, uiComponent, dataComponent);
            initUi(registrationModule, serviceModule, appDependencies, networkComponent, coreComponent, uiComponent, dataComponent);
        }
    }

    /**
     * RegistrationModule is the only part with a default. The other six parts go through Zg.h_2.b
     * when set and through Zg.h_2.a when the component is built.
     */
    public static final class RegistrationComponentBuilder {
        private RegistrationModule registrationModule;

        private AppDependencies appDependencies;

        private NetworkComponent networkComponent;

        private CoreComponent coreComponent;

        private ServiceModule serviceModule;

        private UiComponent uiComponent;

        private UserDataComponent dataComponent;

        public RegistrationComponentBuilder setAppDependencies(AppDependencies appDependencies) {
            this.appDependencies = (AppDependencies) Zg.h_2.b(appDependencies);
            return this;
        }

        /**
         * Every call creates a new component; components built from the same builder share the
         * modules it holds.
         */
        public RegistrationComponentProvider build() {
            if (registrationModule == null) {
                // This default is stored in the builder, so later build() calls reuse the same
                // module instance.
                registrationModule = new RegistrationModule();
            }
            Zg.h_2.a(serviceModule, ServiceModule.class);
            Zg.h_2.a(appDependencies, AppDependencies.class);
            Zg.h_2.a(networkComponent, NetworkComponent.class);
            Zg.h_2.a(coreComponent, CoreComponent.class);
            Zg.h_2.a(uiComponent, UiComponent.class);
            Zg.h_2.a(dataComponent, UserDataComponent.class);
            return new RegistrationComponentImpl(registrationModule, serviceModule, appDependencies, networkComponent, coreComponent, uiComponent, dataComponent);
        }

        public RegistrationComponentBuilder setNetworkComponent(NetworkComponent networkComponent) {
            this.networkComponent = (NetworkComponent) Zg.h_2.b(networkComponent);
            return this;
        }

        public RegistrationComponentBuilder setDataComponent(UserDataComponent dataComponent) {
            this.dataComponent = (UserDataComponent) Zg.h_2.b(dataComponent);
            return this;
        }

        public RegistrationComponentBuilder setCoreComponent(CoreComponent coreComponent) {
            this.coreComponent = (CoreComponent) Zg.h_2.b(coreComponent);
            return this;
        }

        public RegistrationComponentBuilder setServiceModule(ServiceModule serviceModule) {
            this.serviceModule = (ServiceModule) Zg.h_2.b(serviceModule);
            return this;
        }

        public RegistrationComponentBuilder setUiComponent(UiComponent uiComponent) {
            this.uiComponent = (UiComponent) Zg.h_2.b(uiComponent);
            return this;
        }

        /**
         * The builder can only be obtained through RegistrationComponent.builder().
         */
        private RegistrationComponentBuilder() {
        }
    }
}
