/*
 * Assembles the payment Screen from four required inputs set on a builder. build only stores them;
 * all object creation waits until provideScreen. There, a gateway is made from payment data and
 * two formatters, a repository from the data source and that gateway, and the Screen from
 * ScreenModuleFactory with that repository. Nothing is cached, so each provideScreen call builds a
 * new gateway, repository and Screen.
 */
package app.screen;

import dagger.internal.Preconditions;

import app.payment.CoreComponent;
import app.payment.FormatMoneyAction;
import app.payment.PaymentMethodFormatterContract;

import dependencies.DataSource;
import dependencies.PaymentDependencies;

import paymentdata.PaymentData;
import paymentdata.PaymentDataComponent;

import paymentscreen.Screen;
import paymentscreen.ScreenModule;
import paymentscreen.ScreenModuleFactory;

import screendata.ScreenGateway;
import screendata.ScreenRepository;

public abstract class DaggerScreenComponent {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private CoreComponent appComponent;
        private PaymentDataComponent dataComponent;
        private PaymentDependencies dependenciesModule;
        private ScreenModule screenModule;

        private Builder() {
        }

        /**
         * Unlike the registration builder, no input has a default. The first missing one, checked
         * in this order, throws IllegalStateException naming its class.
         */
        public ScreenComponent build() {
            Preconditions.checkBuilderRequirement(this.screenModule, ScreenModule.class);
            Preconditions.checkBuilderRequirement(this.dependenciesModule, PaymentDependencies.class);
            Preconditions.checkBuilderRequirement(this.appComponent, CoreComponent.class);
            Preconditions.checkBuilderRequirement(this.dataComponent, PaymentDataComponent.class);
            return new ScreenComponentImpl(this.screenModule, this.dependenciesModule, this.appComponent, this.dataComponent);
        }

        /**
         * Each setter throws NullPointerException at once on null and returns this, so calls can
         * be chained in any order.
         */
        public Builder setAppComponent(CoreComponent appComponent) {
            this.appComponent = (CoreComponent) Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder setDataComponent(PaymentDataComponent dataComponent) {
            this.dataComponent = (PaymentDataComponent) Preconditions.checkNotNull(dataComponent);
            return this;
        }

        public Builder setDependenciesModule(PaymentDependencies dependenciesModule) {
            this.dependenciesModule = (PaymentDependencies) Preconditions.checkNotNull(dependenciesModule);
            return this;
        }

        public Builder setScreenModule(ScreenModule screenModule) {
            this.screenModule = (ScreenModule) Preconditions.checkNotNull(screenModule);
            return this;
        }
    }

    private static final class ScreenComponentImpl implements ScreenComponent {
        private final CoreComponent appComponent;
        private final PaymentDataComponent dataComponent;
        private final PaymentDependencies dependenciesModule;
        private final ScreenModule screenModule;
        private final ScreenComponentImpl selfRef = this;

        /**
         * Reads payment data, the money formatter and the payment method formatter from their
         * components on every call. Any of them returning null throws NullPointerException.
         */
        private ScreenGateway createGateway() {
            return new ScreenGateway((PaymentData) Preconditions.checkNotNullFromComponent(dataComponent.paymentData()), (FormatMoneyAction) Preconditions.checkNotNullFromComponent(appComponent.formatMoneyAction()), (PaymentMethodFormatterContract) Preconditions.checkNotNullFromComponent(appComponent.paymentMethodFormatter()));
        }

        /**
         * Builds a new gateway for each repository, so repositories never share one.
         */
        private ScreenRepository createRepository() {
            return new ScreenRepository((DataSource) Preconditions.checkNotNullFromComponent(dependenciesModule.dataSource()), createGateway());
        }

        @Override
        public Screen provideScreen() {
            // Each call runs the whole chain again: components, gateway, repository, then
            // ScreenModuleFactory.provide.
            return ScreenModuleFactory.provide(screenModule, createRepository());
        }

        /**
         * Only stores the four inputs, so a component returning null shows up at provideScreen,
         * not at build.
         */
        private ScreenComponentImpl(ScreenModule screenModule, PaymentDependencies dependenciesModule, CoreComponent appComponent, PaymentDataComponent dataComponent) {
            this.appComponent = appComponent;
            this.dataComponent = dataComponent;
            this.dependenciesModule = dependenciesModule;
            this.screenModule = screenModule;
        }
    }
}
