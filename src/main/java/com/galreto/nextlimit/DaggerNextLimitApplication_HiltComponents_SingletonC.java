/*
 * Builds and wires the application's object graph with Hilt and Dagger. A singleton component
 * creates the app-wide objects, and nested components for retained activity state, activities,
 * fragments, views, view models and services reach back to their parents for shared objects. Each
 * component keeps one provider field per binding. A SwitchingProvider picks what to construct from
 * an integer id in a switch, and wrapping it in DoubleCheck makes its first result the only one
 * that component ever hands out. Constructors only assign providers, so objects are built lazily
 * on the first get(), which recursively pulls in their dependencies. Android entry points receive
 * their fields through the inject methods, and view models are found by class-name keys in two
 * parallel maps.
 */
package com.galreto.nextlimit;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.WorkManager;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.galreto.nextlimit.auto.NextLimitCarAppService;
import com.galreto.nextlimit.auto.NextLimitCarAppService_MembersInjector;
import com.galreto.nextlimit.core.data.audio.AndroidAudioFocusController;
import com.galreto.nextlimit.core.data.audio.AndroidAudioFocusGatewayFactory;
import com.galreto.nextlimit.core.data.audio.AudioFocusGatewayFactory;
import com.galreto.nextlimit.core.data.car.AndroidCarConnectionGatewayFactory;
import com.galreto.nextlimit.core.data.car.AndroidCarConnectionMonitor;
import com.galreto.nextlimit.core.data.car.CarConnectionGatewayFactory;
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider;
import com.galreto.nextlimit.core.data.di.CoreDataModule_ProvideClockFactory;
import com.galreto.nextlimit.core.data.di.CoreDataModule_ProvideCommunityReportingServiceFactory;
import com.galreto.nextlimit.core.data.di.CoreDataModule_ProvideDriveSessionRepositoryFactory;
import com.galreto.nextlimit.core.data.di.CoreDataModule_ProvideOfflineDataEndpointFactory;
import com.galreto.nextlimit.core.data.di.CoreDataModule_ProvideRoadDataEndpointFactory;
import com.galreto.nextlimit.core.data.di.OfflineMapModule_Companion_ProvideWorkManagerFactory;
import com.galreto.nextlimit.core.data.di.UserPreferencesModule_ProvideUserPreferencesDataStoreFactory;
import com.galreto.nextlimit.core.data.di.UserPreferencesModule_ProvideUserPreferencesRepositoryFactory;
import com.galreto.nextlimit.core.data.diagnostics.AndroidDiagnosticDocumentWriter;
import com.galreto.nextlimit.core.data.diagnostics.AndroidNetworkStatusSource;
import com.galreto.nextlimit.core.data.location.AndroidLocationSource;
import com.galreto.nextlimit.core.data.location.AndroidTraceDocumentReader;
import com.galreto.nextlimit.core.data.location.ReplayableLocationSource;
import com.galreto.nextlimit.core.data.offline.HttpDatasetPackageSource;
import com.galreto.nextlimit.core.data.offline.NextLimitWorkerFactory;
import com.galreto.nextlimit.core.data.offline.OfflineCatalogRepository;
import com.galreto.nextlimit.core.data.offline.OfflineDataEndpoint;
import com.galreto.nextlimit.core.data.offline.OfflineDatasetInstaller;
import com.galreto.nextlimit.core.data.offline.OfflineDatasetValidator;
import com.galreto.nextlimit.core.data.offline.OfflineMapStateStore;
import com.galreto.nextlimit.core.data.offline.WorkManagerOfflineMapManager;
import com.galreto.nextlimit.core.data.offline.WorkManagerOfflineUpdateScheduler;
import com.galreto.nextlimit.core.data.permission.AndroidPermissionManager;
import com.galreto.nextlimit.core.data.road.CommunityInstallationIdStore;
import com.galreto.nextlimit.core.data.road.CommunityReportRemoteSource;
import com.galreto.nextlimit.core.data.road.DefaultDynamicRoadDataSynchronizer;
import com.galreto.nextlimit.core.data.road.DynamicRoadDataRemoteSource;
import com.galreto.nextlimit.core.data.road.FileCommunityReportRepository;
import com.galreto.nextlimit.core.data.road.FileDynamicRoadDataRepository;
import com.galreto.nextlimit.core.data.road.HttpCommunityReportRemoteSource;
import com.galreto.nextlimit.core.data.road.HttpDynamicRoadDataRemoteSource;
import com.galreto.nextlimit.core.data.road.RoadDataEndpoint;
import com.galreto.nextlimit.core.data.road.WorkManagerDynamicRoadDataSyncScheduler;
import com.galreto.nextlimit.core.data.speech.AndroidSpeechEngine;
import com.galreto.nextlimit.core.data.speech.AndroidTextToSpeechGatewayFactory;
import com.galreto.nextlimit.core.domain.Clock;
import com.galreto.nextlimit.core.domain.CommunityReportingService;
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine;
import com.galreto.nextlimit.core.domain.DecelerationAdvisor;
import com.galreto.nextlimit.core.domain.DispatcherProvider;
import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import com.galreto.nextlimit.core.domain.OfflineDatasetImporter;
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine;
import com.galreto.nextlimit.core.domain.PermissionManager;
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine;
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine;
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine;
import com.galreto.nextlimit.core.domain.UserPreferencesRepository;
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration;
import com.galreto.nextlimit.feature.dashboard.DashboardViewModel;
import com.galreto.nextlimit.feature.dashboard.DashboardViewModel_HiltModules;
import com.galreto.nextlimit.feature.dashboard.DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.dashboard.DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.driving.DrivingViewModel;
import com.galreto.nextlimit.feature.driving.DrivingViewModel_HiltModules;
import com.galreto.nextlimit.feature.driving.DrivingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.driving.DrivingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.onboarding.OnboardingViewModel;
import com.galreto.nextlimit.feature.onboarding.OnboardingViewModel_HiltModules;
import com.galreto.nextlimit.feature.onboarding.OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.onboarding.OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.settings.AboutViewModel;
import com.galreto.nextlimit.feature.settings.AboutViewModel_HiltModules;
import com.galreto.nextlimit.feature.settings.AboutViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.settings.AboutViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.settings.DiagnosticsViewModel;
import com.galreto.nextlimit.feature.settings.DiagnosticsViewModel_HiltModules;
import com.galreto.nextlimit.feature.settings.DiagnosticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.settings.DiagnosticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.settings.GpsReplayViewModel;
import com.galreto.nextlimit.feature.settings.GpsReplayViewModel_HiltModules;
import com.galreto.nextlimit.feature.settings.GpsReplayViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.settings.GpsReplayViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.settings.LanguageAndMapsViewModel;
import com.galreto.nextlimit.feature.settings.LanguageAndMapsViewModel_HiltModules;
import com.galreto.nextlimit.feature.settings.LanguageAndMapsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.settings.LanguageAndMapsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.settings.OfflineMapsViewModel;
import com.galreto.nextlimit.feature.settings.OfflineMapsViewModel_HiltModules;
import com.galreto.nextlimit.feature.settings.OfflineMapsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.settings.OfflineMapsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.settings.SettingsViewModel;
import com.galreto.nextlimit.feature.settings.SettingsViewModel_HiltModules;
import com.galreto.nextlimit.feature.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.feature.settings.SettingsVoiceTestRunner;
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulationRunner;
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorDebugModule_ProvideSimulatorAnnouncementEngineFactory;
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel;
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel_HiltModules;
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galreto.nextlimit.provider.osm.OfflineDrivingAssistService;
import com.galreto.nextlimit.provider.osm.OsmProviderModule_Companion_ProvideDecelerationAdvisorFactory;
import com.galreto.nextlimit.provider.osm.OsmProviderModule_Companion_ProvideDrivingAssistConfigurationFactory;
import com.galreto.nextlimit.provider.osm.OsmProviderModule_Companion_ProvideHorizonAnalyzerFactory;
import com.galreto.nextlimit.provider.osm.OsmSpeedLimitProvider;
import com.galreto.nextlimit.provider.osm.confidence.DrivingConfidenceCalculator;
import com.galreto.nextlimit.provider.osm.debug.AndroidOsmDebugLogger;
import com.galreto.nextlimit.provider.osm.debug.SpeedLimitDebugLogger;
import com.galreto.nextlimit.provider.osm.eta.TravelTimeEstimator;
import com.galreto.nextlimit.provider.osm.horizon.HorizonAnalyzer;
import com.galreto.nextlimit.provider.osm.matching.StatefulMapMatcher;
import com.galreto.nextlimit.provider.osm.rules.CountrySpeedRulesRegistry;
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver;
import com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore;
import com.galreto.nextlimit.provider.osm.storage.PbfOfflineDatasetImporter;
import com.galreto.nextlimit.service.driving.AudioAnnouncementCoordinator;
import com.galreto.nextlimit.service.driving.DataStoreDrivingSessionRuntimeStore;
import com.galreto.nextlimit.service.driving.DrivingAnnouncementPipeline;
import com.galreto.nextlimit.service.driving.DrivingForegroundService;
import com.galreto.nextlimit.service.driving.DrivingForegroundService_MembersInjector;
import com.galreto.nextlimit.service.driving.DrivingNotificationManager;
import com.galreto.nextlimit.service.driving.DrivingRuntimeModule_ProvideCurrentSpeedLimitAnnouncementEngineFactory;
import com.galreto.nextlimit.service.driving.DrivingRuntimeModule_ProvideDrivingCoordinatorScopeFactory;
import com.galreto.nextlimit.service.driving.DrivingRuntimeModule_ProvideDrivingSessionDataStoreFactory;
import com.galreto.nextlimit.service.driving.DrivingRuntimeModule_ProvideOverspeedAnnouncementEngineFactory;
import com.galreto.nextlimit.service.driving.DrivingRuntimeModule_ProvideReleaseAnnouncementEngineFactory;
import com.galreto.nextlimit.service.driving.DrivingRuntimeModule_ProvideRuntimeStoreFactory;
import com.galreto.nextlimit.service.driving.DrivingRuntimeModule_ProvideSafetyZoneAnnouncementEngineFactory;
import com.galreto.nextlimit.service.driving.DrivingRuntimeModule_ProvideSpeedAnnouncementEngineFactory;
import com.galreto.nextlimit.service.driving.DrivingSessionController;
import com.galreto.nextlimit.service.driving.DrivingSessionCoordinator;
import com.galreto.nextlimit.service.driving.DrivingSessionRuntimeStore;
import com.galreto.nextlimit.service.driving.DrivingSessionTerminalStore;
import com.galreto.nextlimit.service.driving.DrivingSessionUiInputs;
import com.galreto.nextlimit.service.driving.DrivingSessionUiStateAggregator;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

/**
 * Holds only the static entry point and the nested builder and component classes. The warning
 * suppressions cover the raw Provider casts and the unchecked (T) casts used throughout the
 * provider switches.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerNextLimitApplication_HiltComponents_SingletonC {
  // Never instantiated; a component is obtained only through builder() followed by build().
  private DaggerNextLimitApplication_HiltComponents_SingletonC() {
  }

  // Each call returns a new Builder. Each build() therefore yields an independent graph with its
  // own DoubleCheck caches, so objects are never shared between two SingletonCImpl instances.
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Required before build(). It supplies the application Context that every Android-facing
     * binding below reads through ApplicationContextModule_ProvideContextFactory.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull rejects null at once with a NullPointerException, so a bad argument surfaces
      // here rather than at the first object that needs a Context.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public NextLimitApplication_HiltComponents.SingletonC build() {
      // Throws if applicationContextModule was never set. On success the returned SingletonCImpl
      // has every provider field assigned but has not constructed any dependency yet.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Builder for the activity-retained component. SingletonCImpl.retainedComponentBuilder() hands
  // out a new one per call, and all of them share the same singleton parent.
  private static final class ActivityRetainedCBuilder implements NextLimitApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Null is rejected here with a NullPointerException; leaving the holder unset is caught
      // later by build().
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public NextLimitApplication_HiltComponents.ActivityRetainedC build() {
      // build() refuses to proceed until savedStateHandleHolder has been supplied, so a retained
      // component always comes from a fully filled builder.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Builder for per-activity components, obtained from
  // ActivityRetainedCImpl.activityComponentBuilder(). It carries both the singleton and the
  // retained parent so the new ActivityCImpl can reach the bindings and builders of each.
  private static final class ActivityCBuilder implements NextLimitApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public NextLimitApplication_HiltComponents.ActivityC build() {
      // An activity must be supplied before build(); a builder with no activity set throws instead
      // of creating a component.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Builder for fragment components. ActivityCImpl.fragmentComponentBuilder() seeds it with all
  // three ancestors, and build() requires a non-null Fragment.
  private static final class FragmentCBuilder implements NextLimitApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public NextLimitApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Builder for views attached directly to an activity. Unlike ViewWithFragmentCBuilder it has no
  // fragment parent, so views built here cannot reach anything held by a FragmentCImpl.
  private static final class ViewCBuilder implements NextLimitApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public NextLimitApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Builder for views hosted inside a fragment. Only
  // FragmentCImpl.viewWithFragmentComponentBuilder() creates it, so it always carries the fragment
  // component as a fourth parent.
  private static final class ViewWithFragmentCBuilder implements NextLimitApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public NextLimitApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Builder for view-model components. Both the SavedStateHandle and the ViewModelLifecycle must
  // be set, and each build() yields a fresh ViewModelCImpl whose cached simulator helpers belong
  // to that component alone.
  private static final class ViewModelCBuilder implements NextLimitApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public NextLimitApplication_HiltComponents.ViewModelC build() {
      // Both checks run before construction. A builder missing either input throws, and no
      // partially wired ViewModelCImpl is ever created.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Builder for service components. SingletonCImpl.serviceComponentBuilder() creates it, so
  // services hang directly off the singleton and have no activity or retained ancestors.
  private static final class ServiceCBuilder implements NextLimitApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public NextLimitApplication_HiltComponents.ServiceC build() {
      // A Service is required; without one build() throws instead of returning a component that
      // could inject nothing.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Component for a fragment-hosted view. It records its four ancestors but declares no bindings
  // or inject methods of its own here.
  private static final class ViewWithFragmentCImpl extends NextLimitApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Fragment component. It defers view-model lookups to its activity and creates
  // view-with-fragment components beneath itself.
  private static final class FragmentCImpl extends NextLimitApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so a fragment sees the same eleven view-model keys as its host
      // and receives a new ViewModelCBuilder on each call.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes itself as the fragment parent, which is what separates these views from those built
      // by ViewCBuilder.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // Component for a view attached directly to an activity. Like ViewWithFragmentCImpl, it only
  // records its ancestors and adds no bindings.
  private static final class ViewCImpl extends NextLimitApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Activity component. It injects MainActivity, answers view-model factory queries for the
  // activity and its fragments, and creates fragment and view child components.
  private static final class ActivityCImpl extends NextLimitApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // All MainActivity field injection happens in injectMainActivity2, which reads only
      // singleton providers.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory object on every call from the current key map and a fresh
      // ViewModelCBuilder, so nothing about view-model creation is cached at the activity level.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Keys are class-name strings rather than Class objects. LazyClassKeyMap matches a looked-up
      // Class by its name, so a view model class is never loaded just to build this map. The
      // eleven entries, one per view model, list the same names as
      // ViewModelCImpl.getHiltViewModelMap(). A view model present in one map and missing from the
      // other would be inconsistently resolvable. The expected size 11 is only a capacity hint to
      // the ImmutableMap builder.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(11).put(AboutViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AboutViewModel_HiltModules.KeyModule.provide()).put(DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DashboardViewModel_HiltModules.KeyModule.provide()).put(DiagnosticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DiagnosticsViewModel_HiltModules.KeyModule.provide()).put(DriveSimulatorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DriveSimulatorViewModel_HiltModules.KeyModule.provide()).put(DrivingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DrivingViewModel_HiltModules.KeyModule.provide()).put(GpsReplayViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, GpsReplayViewModel_HiltModules.KeyModule.provide()).put(LanguageAndMapsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LanguageAndMapsViewModel_HiltModules.KeyModule.provide()).put(NextLimitAppViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NextLimitAppViewModel_HiltModules.KeyModule.provide()).put(OfflineMapsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OfflineMapsViewModel_HiltModules.KeyModule.provide()).put(OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OnboardingViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Each call returns a separate builder, so view-model components created through it never
      // share cached objects with each other.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    private MainActivity injectMainActivity2(MainActivity instance) {
      // The controller comes from the singleton's DoubleCheck-wrapped provider. Every MainActivity
      // instance therefore gets the same DrivingSessionController that NextLimitCarAppService
      // receives in ServiceCImpl.
      MainActivity_MembersInjector.injectDrivingSessionController(instance, singletonCImpl.drivingSessionControllerProvider.get());
      return instance;
    }
  }

  // View-model component. It holds a provider for each of the eleven view models plus two
  // simulator helpers that are cached only within this component instance.
  private static final class ViewModelCImpl extends NextLimitApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * The eleven view-model providers are not wrapped in DoubleCheck, so each get() constructs a
     * brand new view model while still drawing its dependencies from shared providers.
     */
    Provider<AboutViewModel> aboutViewModelProvider;

    Provider<DashboardViewModel> dashboardViewModelProvider;

    Provider<DiagnosticsViewModel> diagnosticsViewModelProvider;

    Provider<DriveSimulatorViewModel> driveSimulatorViewModelProvider;

    /**
     * This field and the next are the only cached bindings in this component. DoubleCheck keeps
     * one runner and one simulator engine per ViewModelCImpl, not one per application.
     */
    Provider<DriveSimulationRunner> driveSimulationRunnerProvider;

    Provider<SpeedAnnouncementEngine> provideSimulatorAnnouncementEngineProvider;

    Provider<DrivingViewModel> drivingViewModelProvider;

    Provider<GpsReplayViewModel> gpsReplayViewModelProvider;

    Provider<LanguageAndMapsViewModel> languageAndMapsViewModelProvider;

    Provider<NextLimitAppViewModel> nextLimitAppViewModelProvider;

    Provider<OfflineMapsViewModel> offlineMapsViewModelProvider;

    Provider<OnboardingViewModel> onboardingViewModelProvider;

    Provider<SettingsViewModel> settingsViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // initialize runs before the constructor returns, so all thirteen provider fields are set
      // before any view model can be requested.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Creates a new runner on every call from singleton speech, audio-focus, session, preference
     * and clock objects. Only DriveSimulatorViewModel, case 3, calls it, so each simulator view
     * model gets its own runner.
     */
    SettingsVoiceTestRunner settingsVoiceTestRunner() {
      return new SettingsVoiceTestRunner(singletonCImpl.androidSpeechEngineProvider.get(), singletonCImpl.androidAudioFocusControllerProvider.get(), singletonCImpl.provideDriveSessionRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.provideClockProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 12 line up with the cases in this class's SwitchingProvider. A wrong id would
      // make a field build another type, which would surface as a ClassCastException wherever the
      // result is used.
      this.aboutViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.dashboardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.diagnosticsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.driveSimulatorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      // The first get() runs case 4 and caches the runner. Every later read from this component,
      // including any second DriveSimulatorViewModel built from the same component, returns that
      // same runner.
      this.driveSimulationRunnerProvider = DoubleCheck.provider(new SwitchingProvider<DriveSimulationRunner>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4));
      // Cached per component and separate from the singleton's
      // provideSpeedAnnouncementEngineProvider, singleton case 46. The simulator's engine is
      // therefore a different object from the one the driving announcement pipeline receives.
      this.provideSimulatorAnnouncementEngineProvider = DoubleCheck.provider(new SwitchingProvider<SpeedAnnouncementEngine>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5));
      this.drivingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.gpsReplayViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.languageAndMapsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.nextLimitAppViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.offlineMapsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.onboardingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Maps each view model's class name to its provider. The raw Provider casts erase the
      // concrete view-model types so every entry fits javax.inject.Provider<ViewModel>; no
      // conversion happens at run time, and each get() through the map still builds a new view
      // model.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(11).put(AboutViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) aboutViewModelProvider)).put(DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) dashboardViewModelProvider)).put(DiagnosticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) diagnosticsViewModelProvider)).put(DriveSimulatorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) driveSimulatorViewModelProvider)).put(DrivingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) drivingViewModelProvider)).put(GpsReplayViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) gpsReplayViewModelProvider)).put(LanguageAndMapsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) languageAndMapsViewModelProvider)).put(NextLimitAppViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) nextLimitAppViewModelProvider)).put(OfflineMapsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) offlineMapsViewModelProvider)).put(OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) onboardingViewModelProvider)).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) settingsViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty because none of these view models is created through an assisted factory; only the
      // plain provider map is used.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Builds view-model-scope objects by id. The three component references let each case read
     * either singleton bindings or this component's cached simulator helpers.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // An id with no case reaches the default branch and throws AssertionError, so every id
        // passed in initialize needs a matching case below.
        switch (id) {
          case 0: // com.galreto.nextlimit.feature.settings.AboutViewModel 
          // No constructor arguments, so building it touches nothing else in the graph.
          return (T) new AboutViewModel();

          case 1: // com.galreto.nextlimit.feature.dashboard.DashboardViewModel 
          // Example: two DashboardViewModel instances built here are distinct objects, but both
          // receive the same repository, permission manager, preferences repository, car monitor
          // and UI state aggregator, because each of those singleton providers is
          // DoubleCheck-wrapped.
          return (T) new DashboardViewModel(singletonCImpl.provideDriveSessionRepositoryProvider.get(), singletonCImpl.bindPermissionManagerProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.androidCarConnectionMonitorProvider.get(), singletonCImpl.drivingSessionUiStateAggregatorProvider.get());

          case 2: // com.galreto.nextlimit.feature.settings.DiagnosticsViewModel 
          // The diagnostic document writer comes from an unscoped helper, so each
          // DiagnosticsViewModel gets its own writer. The other six arguments are app-wide cached
          // instances, among them the offline driving assist service and the replayable location
          // source.
          return (T) new DiagnosticsViewModel(singletonCImpl.offlineDrivingAssistServiceProvider.get(), singletonCImpl.workManagerOfflineMapManagerProvider.get(), singletonCImpl.defaultDynamicRoadDataSynchronizerProvider.get(), singletonCImpl.androidNetworkStatusSourceProvider.get(), singletonCImpl.replayableLocationSourceProvider.get(), singletonCImpl.androidDiagnosticDocumentWriter(), singletonCImpl.provideClockProvider.get());

          case 3: // com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel 
          // Mixes three scopes: the runner is cached in this view-model component, the dispatcher
          // provider is app-wide, and the voice test runner is new for this view model only.
          return (T) new DriveSimulatorViewModel(viewModelCImpl.driveSimulationRunnerProvider.get(), singletonCImpl.bindDispatcherProvider.get(), viewModelCImpl.settingsVoiceTestRunner());

          case 4: // com.galreto.nextlimit.feature.settings.simulator.DriveSimulationRunner 
          // Reads the component-scoped engine, so the runner and any later read of
          // provideSimulatorAnnouncementEngineProvider in this component share one engine object.
          return (T) new DriveSimulationRunner(viewModelCImpl.provideSimulatorAnnouncementEngineProvider.get());

          case 5: // com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine 
          // A module method supplies the simulator engine and takes no inputs from the graph.
          return (T) DriveSimulatorDebugModule_ProvideSimulatorAnnouncementEngineFactory.provideSimulatorAnnouncementEngine();

          case 6: // com.galreto.nextlimit.feature.driving.DrivingViewModel 
          // Receives the same UI state aggregator and offline driving assist service that the
          // driving service side of the graph uses, so any state held in those objects is visible
          // both here and in DrivingSessionCoordinator.
          return (T) new DrivingViewModel(singletonCImpl.drivingSessionUiStateAggregatorProvider.get(), singletonCImpl.offlineDrivingAssistServiceProvider.get(), singletonCImpl.provideCommunityReportingServiceProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 7: // com.galreto.nextlimit.feature.settings.GpsReplayViewModel 
          // Receives the cached ReplayableLocationSource, the same instance given to
          // DrivingSessionCoordinator and to the UI inputs behind the aggregator. Any replay state
          // set through this view model is therefore seen by the driving session as well.
          return (T) new GpsReplayViewModel(singletonCImpl.replayableLocationSourceProvider.get(), singletonCImpl.workManagerOfflineMapManagerProvider.get(), singletonCImpl.drivingSessionUiStateAggregatorProvider.get(), singletonCImpl.androidSpeechEngineProvider.get(), singletonCImpl.androidAudioFocusControllerProvider.get(), singletonCImpl.provideDriveSessionRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.provideClockProvider.get());

          case 8: // com.galreto.nextlimit.feature.settings.LanguageAndMapsViewModel 
          // Needs only the shared preferences repository, which is backed by DataStore id 18.
          return (T) new LanguageAndMapsViewModel(singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 9: // com.galreto.nextlimit.NextLimitAppViewModel 
          // Shares the preferences repository and drive session repository with every other
          // consumer of those singletons.
          return (T) new NextLimitAppViewModel(singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.provideDriveSessionRepositoryProvider.get());

          case 10: // com.galreto.nextlimit.feature.settings.OfflineMapsViewModel 
          // Receives both WorkManager-backed schedulers, which in turn share the single cached
          // WorkManager from singleton case 15.
          return (T) new OfflineMapsViewModel(singletonCImpl.workManagerOfflineMapManagerProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.workManagerOfflineUpdateSchedulerProvider.get(), singletonCImpl.workManagerDynamicRoadDataSyncSchedulerProvider.get());

          case 11: // com.galreto.nextlimit.feature.onboarding.OnboardingViewModel 
          // Receives the same speech engine that the driving pipeline and the audio coordinator
          // use, together with the shared offline map manager.
          return (T) new OnboardingViewModel(singletonCImpl.bindPermissionManagerProvider.get(), singletonCImpl.androidSpeechEngineProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.workManagerOfflineMapManagerProvider.get(), singletonCImpl.provideClockProvider.get());

          case 12: // com.galreto.nextlimit.feature.settings.SettingsViewModel 
          // Takes the same five singleton arguments in the same order as
          // settingsVoiceTestRunner(), but builds the view model rather than a runner.
          return (T) new SettingsViewModel(singletonCImpl.androidSpeechEngineProvider.get(), singletonCImpl.androidAudioFocusControllerProvider.get(), singletonCImpl.provideDriveSessionRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.provideClockProvider.get());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Activity-retained component. It is the parent of activity and view-model components and owns
  // one ActivityRetainedLifecycle for its lifetime.
  private static final class ActivityRetainedCImpl extends NextLimitApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // The lifecycle provider is assigned before the constructor returns, so
      // getActivityRetainedLifecycle() can be called immediately after build().
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes getActivityRetainedLifecycle() return one lifecycle object for this
      // component, however many times it is called.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // New builder on each call. Every ActivityCImpl built from it shares this retained
      // component, and through it this singleton, as parents.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Defines only id 0; any other id throws AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service component. It exists to inject the car app service and the driving foreground service,
  // and reads only singleton bindings for both.
  private static final class ServiceCImpl extends NextLimitApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectNextLimitCarAppService(NextLimitCarAppService nextLimitCarAppService) {
      injectNextLimitCarAppService2(nextLimitCarAppService);
    }

    @Override
    public void injectDrivingForegroundService(DrivingForegroundService drivingForegroundService) {
      injectDrivingForegroundService2(drivingForegroundService);
    }

    private NextLimitCarAppService injectNextLimitCarAppService2(
        NextLimitCarAppService instance) {
      // The car app service gets the same cached controller as MainActivity and the same UI state
      // aggregator as the dashboard, driving and GPS replay view models.
      NextLimitCarAppService_MembersInjector.injectSessionController(instance, singletonCImpl.drivingSessionControllerProvider.get());
      NextLimitCarAppService_MembersInjector.injectSessionUiStateSource(instance, singletonCImpl.drivingSessionUiStateAggregatorProvider.get());
      return instance;
    }

    private DrivingForegroundService injectDrivingForegroundService2(
        DrivingForegroundService instance) {
      // The first read of the coordinator can build much of the graph: case 44 pulls the
      // announcement pipeline, case 45, which pulls engines 46 to 50 and the audio coordinator,
      // case 51, plus the location source, speed limit provider and UI aggregator. Later
      // injections, such as after the service is recreated, reuse those cached objects.
      DrivingForegroundService_MembersInjector.injectCoordinator(instance, singletonCImpl.drivingSessionCoordinatorProvider.get());
      DrivingForegroundService_MembersInjector.injectNotificationManager(instance, singletonCImpl.drivingNotificationManagerProvider.get());
      DrivingForegroundService_MembersInjector.injectRepository(instance, singletonCImpl.provideDriveSessionRepositoryProvider.get());
      DrivingForegroundService_MembersInjector.injectDispatcherProvider(instance, singletonCImpl.bindDispatcherProvider.get());
      // The terminal store injected here is the one instance also given to
      // DrivingSessionController, the announcement pipeline, the coordinator and the UI inputs.
      DrivingForegroundService_MembersInjector.injectTerminalStore(instance, singletonCImpl.drivingSessionTerminalStoreProvider.get());
      return instance;
    }
  }

  // Singleton component. It owns every app-wide binding as a provider field, assigns them across
  // three initialize steps, and builds objects lazily through its SwitchingProvider.
  private static final class SingletonCImpl extends NextLimitApplication_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    Provider<OfflineDataEndpoint> provideOfflineDataEndpointProvider;

    /**
     * Interfaces bound to an implementation use two fields: an unwrapped SwitchingProvider for the
     * implementation, here id 3, and a DoubleCheck-wrapped field for the interface. The
     * implementation field is read only when the wrapper is created, so every consumer gets the
     * one cached DefaultDispatcherProvider.
     */
    Provider<DefaultDispatcherProvider> defaultDispatcherProvider;

    Provider<DispatcherProvider> bindDispatcherProvider;

    Provider<HttpDatasetPackageSource> httpDatasetPackageSourceProvider;

    Provider<Clock> provideClockProvider;

    Provider<FileDynamicRoadDataRepository> fileDynamicRoadDataRepositoryProvider;

    Provider<PbfOfflineDatasetImporter> pbfOfflineDatasetImporterProvider;

    Provider<OfflineDatasetImporter> bindOfflineDatasetImporterProvider;

    Provider<AndroidRoadSegmentStore> androidRoadSegmentStoreProvider;

    Provider<DrivingAssistConfiguration> provideDrivingAssistConfigurationProvider;

    Provider<HorizonAnalyzer> provideHorizonAnalyzerProvider;

    Provider<DecelerationAdvisor> provideDecelerationAdvisorProvider;

    Provider<AndroidOsmDebugLogger> androidOsmDebugLoggerProvider;

    Provider<SpeedLimitDebugLogger> bindDebugLoggerProvider;

    Provider<OfflineDrivingAssistService> offlineDrivingAssistServiceProvider;

    Provider<OfflineDatasetInstaller> offlineDatasetInstallerProvider;

    Provider<OfflineMapStateStore> offlineMapStateStoreProvider;

    Provider<WorkManager> provideWorkManagerProvider;

    Provider<OfflineCatalogRepository> offlineCatalogRepositoryProvider;

    /**
     * Two DataStore<Preferences> bindings share one type and are told apart only by field and id:
     * 18 for user preferences and 37 for the driving session runtime store. Swapping them would
     * point one repository at the other's store.
     */
    Provider<DataStore<Preferences>> provideUserPreferencesDataStoreProvider;

    Provider<UserPreferencesRepository> provideUserPreferencesRepositoryProvider;

    Provider<RoadDataEndpoint> provideRoadDataEndpointProvider;

    Provider<WorkManagerDynamicRoadDataSyncScheduler> workManagerDynamicRoadDataSyncSchedulerProvider;

    Provider<WorkManagerOfflineMapManager> workManagerOfflineMapManagerProvider;

    Provider<CommunityInstallationIdStore> communityInstallationIdStoreProvider;

    Provider<HttpDynamicRoadDataRemoteSource> httpDynamicRoadDataRemoteSourceProvider;

    Provider<DynamicRoadDataRemoteSource> bindDynamicRemoteSourceProvider;

    Provider<DefaultDynamicRoadDataSynchronizer> defaultDynamicRoadDataSynchronizerProvider;

    Provider<HttpCommunityReportRemoteSource> httpCommunityReportRemoteSourceProvider;

    Provider<CommunityReportRemoteSource> bindCommunityReportRemoteSourceProvider;

    Provider<FileCommunityReportRepository> fileCommunityReportRepositoryProvider;

    Provider<DrivingSessionController> drivingSessionControllerProvider;

    Provider<AndroidPermissionManager> androidPermissionManagerProvider;

    Provider<PermissionManager> bindPermissionManagerProvider;

    Provider<DriveSessionRepository> provideDriveSessionRepositoryProvider;

    Provider<DrivingSessionTerminalStore> drivingSessionTerminalStoreProvider;

    Provider<AndroidCarConnectionGatewayFactory> androidCarConnectionGatewayFactoryProvider;

    Provider<CarConnectionGatewayFactory> bindGateway$data_debugProvider;

    Provider<AndroidCarConnectionMonitor> androidCarConnectionMonitorProvider;

    Provider<DrivingSessionUiStateAggregator> drivingSessionUiStateAggregatorProvider;

    Provider<ReplayableLocationSource> replayableLocationSourceProvider;

    Provider<OsmSpeedLimitProvider> osmSpeedLimitProvider;

    Provider<AndroidSpeechEngine> androidSpeechEngineProvider;

    Provider<DrivingSessionRuntimeStore> provideRuntimeStoreProvider;

    Provider<DataStore<Preferences>> provideDrivingSessionDataStoreProvider;

    /**
     * One CoroutineScope, id 38, is shared by the UI state aggregator, the announcement pipeline
     * and the session coordinator.
     */
    Provider<CoroutineScope> provideDrivingCoordinatorScopeProvider;

    Provider<AndroidNetworkStatusSource> androidNetworkStatusSourceProvider;

    Provider<AndroidAudioFocusGatewayFactory> androidAudioFocusGatewayFactoryProvider;

    Provider<AudioFocusGatewayFactory> bindFocusGateway$data_debugProvider;

    Provider<AndroidAudioFocusController> androidAudioFocusControllerProvider;

    Provider<CommunityReportingService> provideCommunityReportingServiceProvider;

    Provider<WorkManagerOfflineUpdateScheduler> workManagerOfflineUpdateSchedulerProvider;

    Provider<SpeedAnnouncementEngine> provideSpeedAnnouncementEngineProvider;

    Provider<CurrentSpeedLimitAnnouncementEngine> provideCurrentSpeedLimitAnnouncementEngineProvider;

    Provider<OverspeedAnnouncementEngine> provideOverspeedAnnouncementEngineProvider;

    Provider<SafetyZoneAnnouncementEngine> provideSafetyZoneAnnouncementEngineProvider;

    Provider<ReleaseAnnouncementEngine> provideReleaseAnnouncementEngineProvider;

    Provider<AudioAnnouncementCoordinator> audioAnnouncementCoordinatorProvider;

    Provider<DrivingAnnouncementPipeline> drivingAnnouncementPipelineProvider;

    Provider<DrivingSessionCoordinator> drivingSessionCoordinatorProvider;

    Provider<DrivingNotificationManager> drivingNotificationManagerProvider;

    /**
     * All three initialize steps finish before any provider can be read. Because they only assign
     * fields and never call get(), assignment order need not follow dependency order. For example,
     * drivingSessionControllerProvider is assigned before the permission, repository and
     * terminal-store providers its case 26 reads, which works because case 26 runs only on the
     * first get().
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);

    }

    /**
     * Returns a new resolver on every call, each with its own CountrySpeedRulesRegistry.
     * PbfOfflineDatasetImporter, case 4, and HorizonAnalyzer, case 9, therefore hold separate
     * resolvers, though both share the cached FileDynamicRoadDataRepository and Clock.
     */
    SpeedLimitResolver speedLimitResolver() {
      return new SpeedLimitResolver(new CountrySpeedRulesRegistry(), fileDynamicRoadDataRepositoryProvider.get(), provideClockProvider.get());
    }

    /**
     * Unscoped, but its only caller is case 7, whose result is cached, so only one matcher is
     * built per SingletonCImpl and it wraps the shared road segment store.
     */
    StatefulMapMatcher statefulMapMatcher() {
      return new StatefulMapMatcher(androidRoadSegmentStoreProvider.get());
    }

    /**
     * Only case 33 calls this helper and the trace reader helper, so the cached
     * ReplayableLocationSource owns the single live location source and the single trace reader.
     */
    AndroidLocationSource androidLocationSource() {
      return new AndroidLocationSource(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), provideClockProvider.get(), bindDispatcherProvider.get());
    }

    AndroidTraceDocumentReader androidTraceDocumentReader() {
      return new AndroidTraceDocumentReader(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), bindDispatcherProvider.get());
    }

    /**
     * Used only by case 35, whose AndroidSpeechEngine is cached, so one gateway factory is built
     * per singleton component.
     */
    AndroidTextToSpeechGatewayFactory androidTextToSpeechGatewayFactory() {
      return new AndroidTextToSpeechGatewayFactory(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Feeds case 36, which passes this store through the runtime module method. It reads the
     * driving-session DataStore, id 37, not the user-preferences one.
     */
    DataStoreDrivingSessionRuntimeStore dataStoreDrivingSessionRuntimeStore() {
      return new DataStoreDrivingSessionRuntimeStore(provideDrivingSessionDataStoreProvider.get());
    }

    /**
     * Bundles six app-wide instances for the UI aggregator. It is called only from case 32, so it
     * runs at most once per singleton component.
     */
    DrivingSessionUiInputs drivingSessionUiInputs() {
      return new DrivingSessionUiInputs(provideDriveSessionRepositoryProvider.get(), replayableLocationSourceProvider.get(), osmSpeedLimitProvider.get(), androidSpeechEngineProvider.get(), provideRuntimeStoreProvider.get(), drivingSessionTerminalStoreProvider.get());
    }

    /**
     * Hands the worker factory providers instead of instances, so dependencies are resolved only
     * when a worker is created, and the DoubleCheck wrappers still give workers the app-wide
     * objects. The raw casts change only the static generic type; nothing is converted at run
     * time. Each call builds a new factory.
     */
    NextLimitWorkerFactory nextLimitWorkerFactory() {
      return new NextLimitWorkerFactory(offlineDatasetInstallerProvider, offlineMapStateStoreProvider, (javax.inject.Provider) workManagerOfflineMapManagerProvider, provideUserPreferencesRepositoryProvider, (javax.inject.Provider) defaultDynamicRoadDataSynchronizerProvider, (javax.inject.Provider) workManagerDynamicRoadDataSyncSchedulerProvider, (javax.inject.Provider) fileDynamicRoadDataRepositoryProvider, fileCommunityReportRepositoryProvider);
    }

    /**
     * Unscoped: each DiagnosticsViewModel triggers one call and gets a new writer bound to the
     * application Context and the shared dispatcher provider.
     */
    AndroidDiagnosticDocumentWriter androidDiagnosticDocumentWriter() {
      return new AndroidDiagnosticDocumentWriter(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), bindDispatcherProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Ids are chosen independently of field order; id 2 here is the offline data endpoint. Each
      // id must match its case in SwitchingProvider.get(), or the field would build an unrelated
      // type.
      this.provideOfflineDataEndpointProvider = DoubleCheck.provider(new SwitchingProvider<OfflineDataEndpoint>(singletonCImpl, 2));
      this.defaultDispatcherProvider = new SwitchingProvider<>(singletonCImpl, 3);
      // The raw cast lets the provider typed to DefaultDispatcherProvider serve as a
      // Provider<DispatcherProvider>. The first get() builds case 3, and every later read returns
      // that object.
      this.bindDispatcherProvider = DoubleCheck.provider((Provider) defaultDispatcherProvider);
      this.httpDatasetPackageSourceProvider = DoubleCheck.provider(new SwitchingProvider<HttpDatasetPackageSource>(singletonCImpl, 1));
      this.provideClockProvider = DoubleCheck.provider(new SwitchingProvider<Clock>(singletonCImpl, 5));
      this.fileDynamicRoadDataRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FileDynamicRoadDataRepository>(singletonCImpl, 6));
      this.pbfOfflineDatasetImporterProvider = new SwitchingProvider<>(singletonCImpl, 4);
      // Same interface-over-implementation pattern: the importer is built from id 4 once and
      // served as OfflineDatasetImporter to the installer.
      this.bindOfflineDatasetImporterProvider = DoubleCheck.provider((Provider) pbfOfflineDatasetImporterProvider);
      this.androidRoadSegmentStoreProvider = DoubleCheck.provider(new SwitchingProvider<AndroidRoadSegmentStore>(singletonCImpl, 8));
      this.provideDrivingAssistConfigurationProvider = DoubleCheck.provider(new SwitchingProvider<DrivingAssistConfiguration>(singletonCImpl, 10));
      this.provideHorizonAnalyzerProvider = DoubleCheck.provider(new SwitchingProvider<HorizonAnalyzer>(singletonCImpl, 9));
      this.provideDecelerationAdvisorProvider = DoubleCheck.provider(new SwitchingProvider<DecelerationAdvisor>(singletonCImpl, 11));
      this.androidOsmDebugLoggerProvider = new SwitchingProvider<>(singletonCImpl, 12);
      // The debug logger is cached through its interface field; OfflineDrivingAssistService is its
      // only consumer here.
      this.bindDebugLoggerProvider = DoubleCheck.provider((Provider) androidOsmDebugLoggerProvider);
      this.offlineDrivingAssistServiceProvider = DoubleCheck.provider(new SwitchingProvider<OfflineDrivingAssistService>(singletonCImpl, 7));
      this.offlineDatasetInstallerProvider = DoubleCheck.provider(new SwitchingProvider<OfflineDatasetInstaller>(singletonCImpl, 0));
      this.offlineMapStateStoreProvider = DoubleCheck.provider(new SwitchingProvider<OfflineMapStateStore>(singletonCImpl, 13));
      // One WorkManager, id 15, is shared by the offline map manager, both schedulers and the
      // community report repository.
      this.provideWorkManagerProvider = DoubleCheck.provider(new SwitchingProvider<WorkManager>(singletonCImpl, 15));
      this.offlineCatalogRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<OfflineCatalogRepository>(singletonCImpl, 16));
      // Assigned before the repository provider on the next line, though that order is not
      // required, since neither provider is read during initialization.
      this.provideUserPreferencesDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 18));
      this.provideUserPreferencesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferencesRepository>(singletonCImpl, 17));
      this.provideRoadDataEndpointProvider = DoubleCheck.provider(new SwitchingProvider<RoadDataEndpoint>(singletonCImpl, 20));
      this.workManagerDynamicRoadDataSyncSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<WorkManagerDynamicRoadDataSyncScheduler>(singletonCImpl, 19));
      this.workManagerOfflineMapManagerProvider = DoubleCheck.provider(new SwitchingProvider<WorkManagerOfflineMapManager>(singletonCImpl, 14));
      this.communityInstallationIdStoreProvider = DoubleCheck.provider(new SwitchingProvider<CommunityInstallationIdStore>(singletonCImpl, 23));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.httpDynamicRoadDataRemoteSourceProvider = new SwitchingProvider<>(singletonCImpl, 22);
      // The HTTP remote source is cached through its interface field, so the synchronizer, case
      // 21, and any later reader share one remote source.
      this.bindDynamicRemoteSourceProvider = DoubleCheck.provider((Provider) httpDynamicRoadDataRemoteSourceProvider);
      this.defaultDynamicRoadDataSynchronizerProvider = DoubleCheck.provider(new SwitchingProvider<DefaultDynamicRoadDataSynchronizer>(singletonCImpl, 21));
      this.httpCommunityReportRemoteSourceProvider = new SwitchingProvider<>(singletonCImpl, 25);
      this.bindCommunityReportRemoteSourceProvider = DoubleCheck.provider((Provider) httpCommunityReportRemoteSourceProvider);
      this.fileCommunityReportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FileCommunityReportRepository>(singletonCImpl, 24));
      this.drivingSessionControllerProvider = DoubleCheck.provider(new SwitchingProvider<DrivingSessionController>(singletonCImpl, 26));
      this.androidPermissionManagerProvider = new SwitchingProvider<>(singletonCImpl, 27);
      this.bindPermissionManagerProvider = DoubleCheck.provider((Provider) androidPermissionManagerProvider);
      this.provideDriveSessionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DriveSessionRepository>(singletonCImpl, 28));
      this.drivingSessionTerminalStoreProvider = DoubleCheck.provider(new SwitchingProvider<DrivingSessionTerminalStore>(singletonCImpl, 29));
      this.androidCarConnectionGatewayFactoryProvider = new SwitchingProvider<>(singletonCImpl, 31);
      // The car gateway factory is exposed only through this cached interface field, which the car
      // connection monitor, case 30, reads.
      this.bindGateway$data_debugProvider = DoubleCheck.provider((Provider) androidCarConnectionGatewayFactoryProvider);
      this.androidCarConnectionMonitorProvider = DoubleCheck.provider(new SwitchingProvider<AndroidCarConnectionMonitor>(singletonCImpl, 30));
      this.replayableLocationSourceProvider = DoubleCheck.provider(new SwitchingProvider<ReplayableLocationSource>(singletonCImpl, 33));
      this.osmSpeedLimitProvider = DoubleCheck.provider(new SwitchingProvider<OsmSpeedLimitProvider>(singletonCImpl, 34));
      this.androidSpeechEngineProvider = DoubleCheck.provider(new SwitchingProvider<AndroidSpeechEngine>(singletonCImpl, 35));
      this.provideDrivingSessionDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 37));
      this.provideRuntimeStoreProvider = DoubleCheck.provider(new SwitchingProvider<DrivingSessionRuntimeStore>(singletonCImpl, 36));
      this.provideDrivingCoordinatorScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 38));
      this.drivingSessionUiStateAggregatorProvider = DoubleCheck.provider(new SwitchingProvider<DrivingSessionUiStateAggregator>(singletonCImpl, 32));
      this.androidNetworkStatusSourceProvider = DoubleCheck.provider(new SwitchingProvider<AndroidNetworkStatusSource>(singletonCImpl, 39));
      this.androidAudioFocusGatewayFactoryProvider = new SwitchingProvider<>(singletonCImpl, 41);
      // The audio focus gateway factory is cached through its interface field and read only by the
      // audio focus controller, case 40.
      this.bindFocusGateway$data_debugProvider = DoubleCheck.provider((Provider) androidAudioFocusGatewayFactoryProvider);
      this.androidAudioFocusControllerProvider = DoubleCheck.provider(new SwitchingProvider<AndroidAudioFocusController>(singletonCImpl, 40));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.provideCommunityReportingServiceProvider = DoubleCheck.provider(new SwitchingProvider<CommunityReportingService>(singletonCImpl, 42));
      this.workManagerOfflineUpdateSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<WorkManagerOfflineUpdateScheduler>(singletonCImpl, 43));
      this.provideSpeedAnnouncementEngineProvider = DoubleCheck.provider(new SwitchingProvider<SpeedAnnouncementEngine>(singletonCImpl, 46));
      this.provideCurrentSpeedLimitAnnouncementEngineProvider = DoubleCheck.provider(new SwitchingProvider<CurrentSpeedLimitAnnouncementEngine>(singletonCImpl, 47));
      this.provideOverspeedAnnouncementEngineProvider = DoubleCheck.provider(new SwitchingProvider<OverspeedAnnouncementEngine>(singletonCImpl, 48));
      this.provideSafetyZoneAnnouncementEngineProvider = DoubleCheck.provider(new SwitchingProvider<SafetyZoneAnnouncementEngine>(singletonCImpl, 49));
      this.provideReleaseAnnouncementEngineProvider = DoubleCheck.provider(new SwitchingProvider<ReleaseAnnouncementEngine>(singletonCImpl, 50));
      this.audioAnnouncementCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<AudioAnnouncementCoordinator>(singletonCImpl, 51));
      this.drivingAnnouncementPipelineProvider = DoubleCheck.provider(new SwitchingProvider<DrivingAnnouncementPipeline>(singletonCImpl, 45));
      // The coordinator field is assigned after the pipeline field, but either order works because
      // neither is built until DrivingForegroundService is injected.
      this.drivingSessionCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<DrivingSessionCoordinator>(singletonCImpl, 44));
      this.drivingNotificationManagerProvider = DoubleCheck.provider(new SwitchingProvider<DrivingNotificationManager>(singletonCImpl, 52));
    }

    @Override
    public void injectNextLimitApplication(NextLimitApplication nextLimitApplication) {
      injectNextLimitApplication2(nextLimitApplication);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so no binding in this graph contributes a value to this Hilt flag.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call makes a new builder, so every retained component gets its own lifecycle provider
      // while sharing this singleton.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Services get a new builder per call; their components read only this singleton's cached
      // providers.
      return new ServiceCBuilder(singletonCImpl);
    }

    private NextLimitApplication injectNextLimitApplication2(NextLimitApplication instance) {
      // The worker factory is built fresh on injection, while the sync scheduler is the cached
      // instance that the offline map manager and the worker factory's provider also return.
      NextLimitApplication_MembersInjector.injectWorkerFactory(instance, nextLimitWorkerFactory());
      NextLimitApplication_MembersInjector.injectDynamicRoadDataSyncScheduler(instance, workManagerDynamicRoadDataSyncSchedulerProvider.get());
      return instance;
    }

    /**
     * Builds app-wide objects by id, 0 through 52. Each id is paired with one field in the
     * initialize methods, usually inside DoubleCheck.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example: the first offlineDatasetInstallerProvider.get() runs case 0. That runs case 1,
        // which pulls endpoint 2 and dispatcher 3, then importer 4, which pulls clock 5 and a
        // resolver reading repository 6, then service 7, which pulls store 8, horizon 9,
        // configuration 10, advisor 11 and logger 12. Each result is cached by its DoubleCheck, so
        // a later case 13 reuses dispatcher 3 and clock 5.
        switch (id) {
          case 0: // com.galreto.nextlimit.core.data.offline.OfflineDatasetInstaller 
          // OfflineDatasetValidator is constructed inline, but the installer field is cached, so
          // only one validator exists, held by the single installer.
          return (T) new OfflineDatasetInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.httpDatasetPackageSourceProvider.get(), singletonCImpl.bindOfflineDatasetImporterProvider.get(), singletonCImpl.offlineDrivingAssistServiceProvider.get(), new OfflineDatasetValidator(), singletonCImpl.bindDispatcherProvider.get(), singletonCImpl.provideClockProvider.get());

          case 1: // com.galreto.nextlimit.core.data.offline.HttpDatasetPackageSource 
          return (T) new HttpDatasetPackageSource(singletonCImpl.provideOfflineDataEndpointProvider.get(), singletonCImpl.bindDispatcherProvider.get());

          case 2: // com.galreto.nextlimit.core.data.offline.OfflineDataEndpoint 
          return (T) CoreDataModule_ProvideOfflineDataEndpointFactory.provideOfflineDataEndpoint();

          case 3: // com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider 
          return (T) new DefaultDispatcherProvider();

          case 4: // com.galreto.nextlimit.provider.osm.storage.PbfOfflineDatasetImporter 
          // Receives its own speedLimitResolver() instance, separate from the one inside
          // HorizonAnalyzer.
          return (T) new PbfOfflineDatasetImporter(singletonCImpl.bindDispatcherProvider.get(), singletonCImpl.provideClockProvider.get(), singletonCImpl.speedLimitResolver());

          case 5: // com.galreto.nextlimit.core.domain.Clock 
          return (T) CoreDataModule_ProvideClockFactory.provideClock();

          case 6: // com.galreto.nextlimit.core.data.road.FileDynamicRoadDataRepository 
          return (T) new FileDynamicRoadDataRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindDispatcherProvider.get());

          case 7: // com.galreto.nextlimit.provider.osm.OfflineDrivingAssistService 
          // A widely shared object, reused by the installer, OsmSpeedLimitProvider, the community
          // reporting service and the diagnostics and driving view models. TravelTimeEstimator is
          // built inline and belongs to this one service.
          return (T) new OfflineDrivingAssistService(singletonCImpl.androidRoadSegmentStoreProvider.get(), singletonCImpl.statefulMapMatcher(), singletonCImpl.provideHorizonAnalyzerProvider.get(), new TravelTimeEstimator(), singletonCImpl.provideDecelerationAdvisorProvider.get(), singletonCImpl.provideDrivingAssistConfigurationProvider.get(), singletonCImpl.bindDispatcherProvider.get(), singletonCImpl.bindDebugLoggerProvider.get(), singletonCImpl.fileDynamicRoadDataRepositoryProvider.get());

          case 8: // com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore 
          return (T) new AndroidRoadSegmentStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // com.galreto.nextlimit.provider.osm.horizon.HorizonAnalyzer 
          // Built through a module method rather than a constructor. The
          // DrivingConfidenceCalculator is new for each call, but this case runs once because its
          // field is cached.
          return (T) OsmProviderModule_Companion_ProvideHorizonAnalyzerFactory.provideHorizonAnalyzer(singletonCImpl.androidRoadSegmentStoreProvider.get(), singletonCImpl.speedLimitResolver(), new DrivingConfidenceCalculator(), singletonCImpl.provideDrivingAssistConfigurationProvider.get(), singletonCImpl.fileDynamicRoadDataRepositoryProvider.get(), singletonCImpl.provideClockProvider.get());

          case 10: // com.galreto.nextlimit.core.model.DrivingAssistConfiguration 
          return (T) OsmProviderModule_Companion_ProvideDrivingAssistConfigurationFactory.provideDrivingAssistConfiguration();

          case 11: // com.galreto.nextlimit.core.domain.DecelerationAdvisor 
          return (T) OsmProviderModule_Companion_ProvideDecelerationAdvisorFactory.provideDecelerationAdvisor();

          case 12: // com.galreto.nextlimit.provider.osm.debug.AndroidOsmDebugLogger 
          return (T) new AndroidOsmDebugLogger();

          case 13: // com.galreto.nextlimit.core.data.offline.OfflineMapStateStore 
          return (T) new OfflineMapStateStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindDispatcherProvider.get(), singletonCImpl.provideClockProvider.get());

          case 14: // com.galreto.nextlimit.core.data.offline.WorkManagerOfflineMapManager 
          // Depends on the sync scheduler, case 19, the same instance injected into the
          // application and given to OfflineMapsViewModel.
          return (T) new WorkManagerOfflineMapManager(singletonCImpl.provideWorkManagerProvider.get(), singletonCImpl.offlineCatalogRepositoryProvider.get(), singletonCImpl.offlineMapStateStoreProvider.get(), singletonCImpl.offlineDatasetInstallerProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.workManagerDynamicRoadDataSyncSchedulerProvider.get());

          case 15: // androidx.work.WorkManager 
          return (T) OfflineMapModule_Companion_ProvideWorkManagerFactory.provideWorkManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 16: // com.galreto.nextlimit.core.data.offline.OfflineCatalogRepository 
          return (T) new OfflineCatalogRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOfflineDataEndpointProvider.get(), singletonCImpl.bindDispatcherProvider.get());

          case 17: // com.galreto.nextlimit.core.domain.UserPreferencesRepository 
          // Reads DataStore id 18; keep it distinct from id 37, which backs the driving runtime
          // store.
          return (T) UserPreferencesModule_ProvideUserPreferencesRepositoryFactory.provideUserPreferencesRepository(singletonCImpl.provideUserPreferencesDataStoreProvider.get());

          case 18: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          return (T) UserPreferencesModule_ProvideUserPreferencesDataStoreFactory.provideUserPreferencesDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // com.galreto.nextlimit.core.data.road.WorkManagerDynamicRoadDataSyncScheduler 
          return (T) new WorkManagerDynamicRoadDataSyncScheduler(singletonCImpl.provideWorkManagerProvider.get(), singletonCImpl.provideRoadDataEndpointProvider.get());

          case 20: // com.galreto.nextlimit.core.data.road.RoadDataEndpoint 
          return (T) CoreDataModule_ProvideRoadDataEndpointFactory.provideRoadDataEndpoint();

          case 21: // com.galreto.nextlimit.core.data.road.DefaultDynamicRoadDataSynchronizer 
          // Reads the remote source through its interface field, so the
          // HttpDynamicRoadDataRemoteSource is built once and cached through
          // bindDynamicRemoteSourceProvider.
          return (T) new DefaultDynamicRoadDataSynchronizer(singletonCImpl.bindDynamicRemoteSourceProvider.get(), singletonCImpl.fileDynamicRoadDataRepositoryProvider.get(), singletonCImpl.provideClockProvider.get());

          case 22: // com.galreto.nextlimit.core.data.road.HttpDynamicRoadDataRemoteSource 
          // Both HTTP sources, cases 22 and 25, read the same road data endpoint and installation
          // id store.
          return (T) new HttpDynamicRoadDataRemoteSource(singletonCImpl.provideRoadDataEndpointProvider.get(), singletonCImpl.communityInstallationIdStoreProvider.get(), singletonCImpl.bindDispatcherProvider.get());

          case 23: // com.galreto.nextlimit.core.data.road.CommunityInstallationIdStore 
          return (T) new CommunityInstallationIdStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 24: // com.galreto.nextlimit.core.data.road.FileCommunityReportRepository 
          // Takes the remote source through its interface field and the shared WorkManager; the
          // installation id store behind that remote source is the one the dynamic road source
          // also uses.
          return (T) new FileCommunityReportRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindDispatcherProvider.get(), singletonCImpl.bindCommunityReportRemoteSourceProvider.get(), singletonCImpl.provideWorkManagerProvider.get());

          case 25: // com.galreto.nextlimit.core.data.road.HttpCommunityReportRemoteSource 
          return (T) new HttpCommunityReportRemoteSource(singletonCImpl.provideRoadDataEndpointProvider.get(), singletonCImpl.communityInstallationIdStoreProvider.get(), singletonCImpl.bindDispatcherProvider.get());

          case 26: // com.galreto.nextlimit.service.driving.DrivingSessionController 
          // The controller shares the permission manager, session repository and terminal store
          // with the coordinator that DrivingForegroundService receives.
          return (T) new DrivingSessionController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindPermissionManagerProvider.get(), singletonCImpl.provideDriveSessionRepositoryProvider.get(), singletonCImpl.drivingSessionTerminalStoreProvider.get());

          case 27: // com.galreto.nextlimit.core.data.permission.AndroidPermissionManager 
          return (T) new AndroidPermissionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 28: // com.galreto.nextlimit.core.domain.DriveSessionRepository 
          // A module method with no inputs; its result is cached, so every consumer across
          // activities, services and view models shares one repository.
          return (T) CoreDataModule_ProvideDriveSessionRepositoryFactory.provideDriveSessionRepository();

          case 29: // com.galreto.nextlimit.service.driving.DrivingSessionTerminalStore 
          return (T) new DrivingSessionTerminalStore(singletonCImpl.provideClockProvider.get());

          case 30: // com.galreto.nextlimit.core.data.car.AndroidCarConnectionMonitor 
          return (T) new AndroidCarConnectionMonitor(singletonCImpl.bindGateway$data_debugProvider.get(), singletonCImpl.bindDispatcherProvider.get());

          case 31: // com.galreto.nextlimit.core.data.car.AndroidCarConnectionGatewayFactory 
          return (T) new AndroidCarConnectionGatewayFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // com.galreto.nextlimit.service.driving.DrivingSessionUiStateAggregator 
          // Case 32 calls drivingSessionUiInputs(), which builds location source 33, speed limit
          // provider 34, speech engine 35 and runtime store 36 if they are not already cached.
          return (T) new DrivingSessionUiStateAggregator(singletonCImpl.drivingSessionUiInputs(), singletonCImpl.provideClockProvider.get(), singletonCImpl.provideDrivingCoordinatorScopeProvider.get());

          case 33: // com.galreto.nextlimit.core.data.location.ReplayableLocationSource 
          return (T) new ReplayableLocationSource(singletonCImpl.androidLocationSource(), singletonCImpl.androidTraceDocumentReader(), singletonCImpl.provideClockProvider.get(), singletonCImpl.bindDispatcherProvider.get());

          case 34: // com.galreto.nextlimit.provider.osm.OsmSpeedLimitProvider 
          return (T) new OsmSpeedLimitProvider(singletonCImpl.offlineDrivingAssistServiceProvider.get());

          case 35: // com.galreto.nextlimit.core.data.speech.AndroidSpeechEngine 
          return (T) new AndroidSpeechEngine(singletonCImpl.androidTextToSpeechGatewayFactory(), singletonCImpl.bindDispatcherProvider.get());

          case 36: // com.galreto.nextlimit.service.driving.DrivingSessionRuntimeStore 
          // Passes a fresh DataStoreDrivingSessionRuntimeStore through the module method. Because
          // this case's field is cached, only one such wrapper is built.
          return (T) DrivingRuntimeModule_ProvideRuntimeStoreFactory.provideRuntimeStore(singletonCImpl.dataStoreDrivingSessionRuntimeStore());

          case 37: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          return (T) DrivingRuntimeModule_ProvideDrivingSessionDataStoreFactory.provideDrivingSessionDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 38: // kotlinx.coroutines.CoroutineScope 
          // The scope is built from the cached dispatcher provider and cached by its own field, so
          // all three consumers share it.
          return (T) DrivingRuntimeModule_ProvideDrivingCoordinatorScopeFactory.provideDrivingCoordinatorScope(singletonCImpl.bindDispatcherProvider.get());

          case 39: // com.galreto.nextlimit.core.data.diagnostics.AndroidNetworkStatusSource 
          return (T) new AndroidNetworkStatusSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 40: // com.galreto.nextlimit.core.data.audio.AndroidAudioFocusController 
          // Reads the cached audio focus gateway factory; the controller is then shared by the
          // audio coordinator and several settings view models.
          return (T) new AndroidAudioFocusController(singletonCImpl.bindFocusGateway$data_debugProvider.get());

          case 41: // com.galreto.nextlimit.core.data.audio.AndroidAudioFocusGatewayFactory 
          return (T) new AndroidAudioFocusGatewayFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 42: // com.galreto.nextlimit.core.domain.CommunityReportingService 
          // Combines the shared offline driving assist service with the file-backed report
          // repository, case 24.
          return (T) CoreDataModule_ProvideCommunityReportingServiceFactory.provideCommunityReportingService(singletonCImpl.offlineDrivingAssistServiceProvider.get(), singletonCImpl.fileCommunityReportRepositoryProvider.get());

          case 43: // com.galreto.nextlimit.core.data.offline.WorkManagerOfflineUpdateScheduler 
          return (T) new WorkManagerOfflineUpdateScheduler(singletonCImpl.provideWorkManagerProvider.get());

          case 44: // com.galreto.nextlimit.service.driving.DrivingSessionCoordinator 
          // Ten dependencies in constructor order. The pipeline argument, case 45, is the deepest
          // branch, pulling five announcement engines and the audio coordinator.
          return (T) new DrivingSessionCoordinator(singletonCImpl.provideDriveSessionRepositoryProvider.get(), singletonCImpl.replayableLocationSourceProvider.get(), singletonCImpl.osmSpeedLimitProvider.get(), singletonCImpl.bindPermissionManagerProvider.get(), singletonCImpl.provideRuntimeStoreProvider.get(), singletonCImpl.drivingAnnouncementPipelineProvider.get(), singletonCImpl.drivingSessionTerminalStoreProvider.get(), singletonCImpl.drivingSessionUiStateAggregatorProvider.get(), singletonCImpl.provideClockProvider.get(), singletonCImpl.provideDrivingCoordinatorScopeProvider.get());

          case 45: // com.galreto.nextlimit.service.driving.DrivingAnnouncementPipeline 
          // Thirteen arguments. The speech engine passed directly is the same cached object that
          // AudioAnnouncementCoordinator, case 51, receives.
          return (T) new DrivingAnnouncementPipeline(singletonCImpl.provideSpeedAnnouncementEngineProvider.get(), singletonCImpl.provideCurrentSpeedLimitAnnouncementEngineProvider.get(), singletonCImpl.provideOverspeedAnnouncementEngineProvider.get(), singletonCImpl.provideSafetyZoneAnnouncementEngineProvider.get(), singletonCImpl.provideReleaseAnnouncementEngineProvider.get(), singletonCImpl.audioAnnouncementCoordinatorProvider.get(), singletonCImpl.androidSpeechEngineProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.provideRuntimeStoreProvider.get(), singletonCImpl.provideDriveSessionRepositoryProvider.get(), singletonCImpl.drivingSessionTerminalStoreProvider.get(), singletonCImpl.provideClockProvider.get(), singletonCImpl.provideDrivingCoordinatorScopeProvider.get());

          case 46: // com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine 
          // Cases 46 to 50 each build one engine from a module method with no inputs; the driving
          // announcement pipeline is their only consumer here.
          return (T) DrivingRuntimeModule_ProvideSpeedAnnouncementEngineFactory.provideSpeedAnnouncementEngine();

          case 47: // com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine 
          return (T) DrivingRuntimeModule_ProvideCurrentSpeedLimitAnnouncementEngineFactory.provideCurrentSpeedLimitAnnouncementEngine();

          case 48: // com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine 
          return (T) DrivingRuntimeModule_ProvideOverspeedAnnouncementEngineFactory.provideOverspeedAnnouncementEngine();

          case 49: // com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine 
          return (T) DrivingRuntimeModule_ProvideSafetyZoneAnnouncementEngineFactory.provideSafetyZoneAnnouncementEngine();

          case 50: // com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine 
          return (T) DrivingRuntimeModule_ProvideReleaseAnnouncementEngineFactory.provideReleaseAnnouncementEngine();

          case 51: // com.galreto.nextlimit.service.driving.AudioAnnouncementCoordinator 
          // Shares the cached audio focus controller and speech engine with the settings, GPS
          // replay and simulator voice test paths.
          return (T) new AudioAnnouncementCoordinator(singletonCImpl.androidAudioFocusControllerProvider.get(), singletonCImpl.androidSpeechEngineProvider.get());

          case 52: // com.galreto.nextlimit.service.driving.DrivingNotificationManager 
          // Needs only the application Context; it is cached, so DrivingForegroundService receives
          // the same manager on each injection.
          return (T) new DrivingNotificationManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Any id outside 0 to 52 throws AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
