/*
 * Builds and holds the app's object graph, and sets view models on activities, views and view
 * holders. The Builder takes a required AppModule and an optional NetworkModule, and the private
 * constructor runs initialize, which wires providers in dependency order. Providers wrapped in
 * DoubleCheck build their object on the first get and then return that same object, so one HTTP
 * client, Retrofit, API, preference helper, pair of repositories and resource provider serve every
 * injection. Most view models are built fresh on each injection. plusUserComponent makes a child
 * component that reuses these providers and adds its own cached PVR repository and PVR grid view
 * model.
 */
package com.norrenex.atoptv.di;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrenex.atoptv.app.ResourceProvider;
import com.norrenex.atoptv.app.ResourceProvider_Factory;
import com.norrenex.atoptv.data.AtopRepository;
import com.norrenex.atoptv.data.AtopRepository_Factory;
import com.norrenex.atoptv.data.EPGRepository;
import com.norrenex.atoptv.data.EPGRepository_Factory;
import com.norrenex.atoptv.data.PVRRepository;
import com.norrenex.atoptv.data.SettingsRepository;
import com.norrenex.atoptv.data.SharedPrefHelper;
import com.norrenex.atoptv.data.SharedPrefHelper_Factory;
import com.norrenex.atoptv.service.AtopApi;
import com.norrenex.atoptv.ui.base.BaseActivity;
import com.norrenex.atoptv.ui.base.BaseActivity_MembersInjector;
import com.norrenex.atoptv.ui.base.BaseViewModel;
import com.norrenex.atoptv.ui.epg.EPGActivity;
import com.norrenex.atoptv.ui.epg.EPGActivity_MembersInjector;
import com.norrenex.atoptv.ui.epg.EPGViewModel;
import com.norrenex.atoptv.ui.epg.epgchanneldesc.EPGAiringDescViewModel;
import com.norrenex.atoptv.ui.epg.epgchanneldesc.EPGAiringDescriptionView;
import com.norrenex.atoptv.ui.epg.epgchanneldesc.EPGAiringDescriptionView_MembersInjector;
import com.norrenex.atoptv.ui.epg.epggrid.AiringViewHolder;
import com.norrenex.atoptv.ui.epg.epggrid.AiringViewHolder_MembersInjector;
import com.norrenex.atoptv.ui.epg.epggrid.ChannelViewHolder;
import com.norrenex.atoptv.ui.epg.epggrid.ChannelViewHolder_MembersInjector;
import com.norrenex.atoptv.ui.epg.epggrid.EPGGridViewModel;
import com.norrenex.atoptv.ui.epg.epgplayer.EPGPlayerView;
import com.norrenex.atoptv.ui.epg.epgplayer.EPGPlayerViewModel;
import com.norrenex.atoptv.ui.epg.epgplayer.EPGPlayerView_MembersInjector;
import com.norrenex.atoptv.ui.epg.epgvideodesc.EPGVideoDescriptionView;
import com.norrenex.atoptv.ui.epg.epgvideodesc.EPGVideoDescriptionViewModel;
import com.norrenex.atoptv.ui.epg.epgvideodesc.EPGVideoDescriptionView_MembersInjector;
import com.norrenex.atoptv.ui.login.LoginActivity;
import com.norrenex.atoptv.ui.login.LoginActivity_MembersInjector;
import com.norrenex.atoptv.ui.login.LoginViewModel;
import com.norrenex.atoptv.ui.main.MainActivity;
import com.norrenex.atoptv.ui.main.MainActivity_MembersInjector;
import com.norrenex.atoptv.ui.main.MainViewModel;
import com.norrenex.atoptv.ui.packages.PackageActivity;
import com.norrenex.atoptv.ui.packages.PackageActivity_MembersInjector;
import com.norrenex.atoptv.ui.packages.PackageViewModel;
import com.norrenex.atoptv.ui.pvr.PVRActivity;
import com.norrenex.atoptv.ui.pvr.PVRActivity_MembersInjector;
import com.norrenex.atoptv.ui.pvr.PVRViewModel;
import com.norrenex.atoptv.ui.pvr.pvrgrid.EpisodeAdapter;
import com.norrenex.atoptv.ui.pvr.pvrgrid.EpisodeAdapter_EpisodeHolder_MembersInjector;
import com.norrenex.atoptv.ui.pvr.pvrgrid.PVRGridViewModel;
import com.norrenex.atoptv.ui.pvr.pvrgrid.RecordingAdapter;
import com.norrenex.atoptv.ui.pvr.pvrgrid.RecordingAdapter_RecordingViewHolder_MembersInjector;
import com.norrenex.atoptv.ui.pvr.pvrgrid.ScheduledRecordingAdapter;
import com.norrenex.atoptv.ui.pvr.pvrgrid.ScheduledRecordingAdapter_ScheduledRecordingViewHolder_MembersInjector;
import com.norrenex.atoptv.ui.settings.SettingsActivity;
import com.norrenex.atoptv.ui.settings.SettingsActivity_MembersInjector;
import com.norrenex.atoptv.ui.settings.SettingsViewModel;
import com.norrenex.atoptv.ui.settingsoption.SettingsOptionActivity;
import com.norrenex.atoptv.ui.settingsoption.SettingsOptionActivity_MembersInjector;
import com.norrenex.atoptv.ui.settingsoption.SettingsOptionViewModel;
import com.norrenex.atoptv.ui.signup.SignUpActivity;
import com.norrenex.atoptv.ui.signup.SignUpActivity_MembersInjector;
import com.norrenex.atoptv.ui.signup.SignUpViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> provideContextProvider;

  private Provider<ObjectMapper> provideObjectMapperProvider;

  private Provider<Converter.Factory> provideJacksonConverterProvider;

  /**
   * Unlike the other providers, this one is not wrapped in DoubleCheck, so each get calls the
   * module method again.
   */
  private Provider<String> provideBaseUrlStringProvider;

  private Provider<OkHttpClient> provideHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<AtopApi> provideAtopApiProvider;

  private Provider<SharedPrefHelper> sharedPrefHelperProvider;

  private Provider<AtopRepository> atopRepositoryProvider;

  private Provider<EPGRepository> ePGRepositoryProvider;

  private Provider<ResourceProvider> resourceProviderProvider;

  /**
   * Private, so Builder.build is the only way to get an instance, and it has already checked or
   * defaulted both modules.
   */
  private DaggerAppComponent(AppModule appModuleParam, NetworkModule networkModuleParam) {
    initialize(appModuleParam, networkModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call builds a new view model, but the repositories come from cached providers, so every
   * view model shares the same AtopRepository and EPGRepository objects.
   */
  private MainViewModel getMainViewModel() {
    return new MainViewModel(atopRepositoryProvider.get(), ePGRepositoryProvider.get());
  }

  private LoginViewModel getLoginViewModel() {
    return new LoginViewModel(
        atopRepositoryProvider.get(), ePGRepositoryProvider.get(), resourceProviderProvider.get());
  }

  private BaseViewModel getBaseViewModel() {
    return new BaseViewModel(atopRepositoryProvider.get());
  }

  /**
   * Not cached: each call wraps the shared SharedPrefHelper in a new SettingsRepository, so
   * SettingsViewModel and SettingsOptionViewModel each get their own repository object.
   */
  private SettingsRepository getSettingsRepository() {
    return new SettingsRepository(sharedPrefHelperProvider.get());
  }

  private SettingsViewModel getSettingsViewModel() {
    return new SettingsViewModel(atopRepositoryProvider.get(), getSettingsRepository());
  }

  private SettingsOptionViewModel getSettingsOptionViewModel() {
    return new SettingsOptionViewModel(getSettingsRepository());
  }

  private SignUpViewModel getSignUpViewModel() {
    return new SignUpViewModel(
        atopRepositoryProvider.get(), ePGRepositoryProvider.get(), resourceProviderProvider.get());
  }

  private PackageViewModel getPackageViewModel() {
    return new PackageViewModel(atopRepositoryProvider.get());
  }

  private EPGAiringDescViewModel getEPGAiringDescViewModel() {
    return new EPGAiringDescViewModel(ePGRepositoryProvider.get());
  }

  private EPGVideoDescriptionViewModel getEPGVideoDescriptionViewModel() {
    return new EPGVideoDescriptionViewModel(ePGRepositoryProvider.get());
  }

  private EPGPlayerViewModel getEPGPlayerViewModel() {
    return new EPGPlayerViewModel(ePGRepositoryProvider.get());
  }

  /**
   * Each create call receives the current value of a provider field, so a field must be assigned
   * before any factory that takes it. For example, provideContextProvider is set before the HTTP
   * client, preference helper and resource provider providers that use it; putting one of those
   * first would pass them null. No object is built here, because DoubleCheck waits until the first
   * get.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final NetworkModule networkModuleParam) {

    // The cached ObjectMapper is shared by the Jackson converter and by the PVR repository in the
    // user component.
    this.provideObjectMapperProvider =
        DoubleCheck.provider(NetworkModule_ProvideObjectMapperFactory.create(networkModuleParam));

    this.provideJacksonConverterProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideJacksonConverterFactory.create(
                networkModuleParam, provideObjectMapperProvider));

    this.provideBaseUrlStringProvider =
        NetworkModule_ProvideBaseUrlStringFactory.create(networkModuleParam);

    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));

    this.provideHttpClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideHttpClientFactory.create(networkModuleParam, provideContextProvider));

    // The first get on the API provider runs through this chain: it builds Retrofit, which asks
    // for the converter (and so the ObjectMapper), the base URL, and the HTTP client (and so the
    // Context).
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideRetrofitFactory.create(
                networkModuleParam,
                provideJacksonConverterProvider,
                provideBaseUrlStringProvider,
                provideHttpClientProvider));

    this.provideAtopApiProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideAtopApiFactory.create(networkModuleParam, provideRetrofitProvider));

    this.sharedPrefHelperProvider =
        DoubleCheck.provider(SharedPrefHelper_Factory.create(provideContextProvider));

    // Both repositories get the same cached AtopApi and SharedPrefHelper instances, so they share
    // one network client and one preference store.
    this.atopRepositoryProvider =
        DoubleCheck.provider(
            AtopRepository_Factory.create(provideAtopApiProvider, sharedPrefHelperProvider));

    this.ePGRepositoryProvider =
        DoubleCheck.provider(
            EPGRepository_Factory.create(provideAtopApiProvider, sharedPrefHelperProvider));

    this.resourceProviderProvider =
        DoubleCheck.provider(ResourceProvider_Factory.create(provideContextProvider));
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    injectSettingsActivity(settingsActivity);
  }

  @Override
  public void inject(SettingsOptionActivity settingsOptionActivity) {
    injectSettingsOptionActivity(settingsOptionActivity);
  }

  @Override
  public void inject(SignUpActivity signUpActivity) {
    injectSignUpActivity(signUpActivity);
  }

  @Override
  public void inject(PackageActivity packageActivity) {
    injectPackageActivity(packageActivity);
  }

  @Override
  public void inject(EPGAiringDescriptionView epgAiringDescriptionView) {
    injectEPGAiringDescriptionView(epgAiringDescriptionView);
  }

  @Override
  public void inject(EPGVideoDescriptionView epgVideoDescriptionView) {
    injectEPGVideoDescriptionView(epgVideoDescriptionView);
  }

  @Override
  public void inject(EPGPlayerView epgPlayerView) {
    injectEPGPlayerView(epgPlayerView);
  }

  /**
   * Java picks the overload from the argument's declared type. A subclass passed as BaseActivity
   * therefore gets only its base view model, and none of its own fields.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  /**
   * Each call returns a new child component with its own cached PVR providers, so those objects
   * are shared within one user component but not across calls. A null module throws a
   * NullPointerException.
   */
  @Override
  public UserComponent plusUserComponent(UserModule userModule) {
    Preconditions.checkNotNull(userModule);
    return new UserComponentImpl(userModule);
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectMainViewModel(instance, getMainViewModel());
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivity_MembersInjector.injectViewModel(instance, getLoginViewModel());
    return instance;
  }

  /**
   * The base-class field is set first, then the subclass field. Each call builds a new
   * BaseViewModel, so this activity does not share one with other activities.
   */
  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    BaseActivity_MembersInjector.injectBaseViewModel(instance, getBaseViewModel());
    SettingsActivity_MembersInjector.injectSettingsViewModel(instance, getSettingsViewModel());
    return instance;
  }

  private SettingsOptionActivity injectSettingsOptionActivity(SettingsOptionActivity instance) {
    BaseActivity_MembersInjector.injectBaseViewModel(instance, getBaseViewModel());
    SettingsOptionActivity_MembersInjector.injectSettingsOptionViewModel(
        instance, getSettingsOptionViewModel());
    return instance;
  }

  private SignUpActivity injectSignUpActivity(SignUpActivity instance) {
    SignUpActivity_MembersInjector.injectSignUpViewModel(instance, getSignUpViewModel());
    return instance;
  }

  private PackageActivity injectPackageActivity(PackageActivity instance) {
    PackageActivity_MembersInjector.injectPackageViewModel(instance, getPackageViewModel());
    return instance;
  }

  private EPGAiringDescriptionView injectEPGAiringDescriptionView(
      EPGAiringDescriptionView instance) {
    EPGAiringDescriptionView_MembersInjector.injectEpgAiringDescViewModel(
        instance, getEPGAiringDescViewModel());
    return instance;
  }

  private EPGVideoDescriptionView injectEPGVideoDescriptionView(EPGVideoDescriptionView instance) {
    EPGVideoDescriptionView_MembersInjector.injectEpgVideoDescriptionViewModel(
        instance, getEPGVideoDescriptionViewModel());
    return instance;
  }

  private EPGPlayerView injectEPGPlayerView(EPGPlayerView instance) {
    EPGPlayerView_MembersInjector.injectEpgPlayerViewModel(instance, getEPGPlayerViewModel());
    return instance;
  }

  /**
   * Sets only the field declared on BaseActivity.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectBaseViewModel(instance, getBaseViewModel());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private Builder() {}

    /**
     * checkBuilderRequirement throws if appModule was never set. A missing NetworkModule is
     * replaced with a default one and stored on the builder, so a second build call reuses that
     * same module instance.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(appModule, networkModule);
    }

    /**
     * A null module throws a NullPointerException at once, rather than failing later in build.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }

  /**
   * An inner (non-static) class, so its methods read the enclosing component's provider fields
   * directly. The user-scoped and app-scoped graphs therefore share the same repositories, API and
   * preference helper.
   */
  private final class UserComponentImpl implements UserComponent {
    private Provider<PVRRepository> providePVRRepositoryProvider;

    /**
     * Cached per user component, so all scheduled-recording, recording and episode holders
     * injected through one component share a single PVRGridViewModel.
     */
    private Provider<PVRGridViewModel> providePVRGridViewModelProvider;

    private UserComponentImpl(UserModule userModuleParam) {

      initialize(userModuleParam);
    }

    /**
     * Combines two app-scoped singletons, the EPG repository and the resource provider, with the
     * user-scoped PVR repository.
     */
    private EPGViewModel getEPGViewModel() {
      return new EPGViewModel(
          ePGRepositoryProvider.get(),
          providePVRRepositoryProvider.get(),
          resourceProviderProvider.get());
    }

    private EPGGridViewModel getEPGGridViewModel() {
      return new EPGGridViewModel(ePGRepositoryProvider.get());
    }

    private PVRViewModel getPVRViewModel() {
      return new PVRViewModel(
          ePGRepositoryProvider.get(),
          providePVRRepositoryProvider.get(),
          resourceProviderProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final UserModule userModuleParam) {

      // Must be assigned before providePVRGridViewModelProvider, which receives this field. Its
      // inputs come from the enclosing component's cached providers.
      this.providePVRRepositoryProvider =
          DoubleCheck.provider(
              UserModule_ProvidePVRRepositoryFactory.create(
                  userModuleParam,
                  provideAtopApiProvider,
                  sharedPrefHelperProvider,
                  provideObjectMapperProvider));

      this.providePVRGridViewModelProvider =
          DoubleCheck.provider(
              UserModule_ProvidePVRGridViewModelFactory.create(
                  userModuleParam, providePVRRepositoryProvider));
    }

    @Override
    public void inject(EPGActivity epgActivity) {
      injectEPGActivity(epgActivity);
    }

    @Override
    public void inject(ChannelViewHolder channelViewHolder) {
      injectChannelViewHolder(channelViewHolder);
    }

    @Override
    public void inject(AiringViewHolder airingViewHolder) {
      injectAiringViewHolder(airingViewHolder);
    }

    @Override
    public void inject(PVRActivity pvrActivity) {
      injectPVRActivity(pvrActivity);
    }

    @Override
    public void inject(ScheduledRecordingAdapter.ScheduledRecordingViewHolder scheduledRecordingViewHolder) {
      injectScheduledRecordingViewHolder(scheduledRecordingViewHolder);
    }

    @Override
    public void inject(RecordingAdapter.RecordingViewHolder recordingViewHolder) {
      injectRecordingViewHolder(recordingViewHolder);
    }

    @Override
    public void inject(EpisodeAdapter.EpisodeHolder episodeHolder) {
      injectEpisodeHolder(episodeHolder);
    }

    private EPGActivity injectEPGActivity(EPGActivity instance) {
      // The DaggerAppComponent.this qualifier calls the outer component's method, so the EPG
      // activity gets a new BaseViewModel built from the app-scoped AtopRepository.
      BaseActivity_MembersInjector.injectBaseViewModel(instance, DaggerAppComponent.this.getBaseViewModel());
      EPGActivity_MembersInjector.injectEpgViewModel(instance, getEPGViewModel());
      return instance;
    }

    private ChannelViewHolder injectChannelViewHolder(ChannelViewHolder instance) {
      // Each channel and airing holder gets its own EPGGridViewModel, all backed by the one shared
      // EPGRepository. This differs from the PVR holders below, which share one cached view model.
      ChannelViewHolder_MembersInjector.injectEpgGridViewModel(instance, getEPGGridViewModel());
      return instance;
    }

    private AiringViewHolder injectAiringViewHolder(AiringViewHolder instance) {
      AiringViewHolder_MembersInjector.injectEpgGridViewModel(instance, getEPGGridViewModel());
      return instance;
    }

    private PVRActivity injectPVRActivity(PVRActivity instance) {
      BaseActivity_MembersInjector.injectBaseViewModel(instance, DaggerAppComponent.this.getBaseViewModel());
      PVRActivity_MembersInjector.injectPvrViewModel(instance, getPVRViewModel());
      return instance;
    }

    private ScheduledRecordingAdapter.ScheduledRecordingViewHolder injectScheduledRecordingViewHolder(
        ScheduledRecordingAdapter.ScheduledRecordingViewHolder instance) {
      // The first holder's get builds the grid view model, and every later holder gets that same
      // instance.
      ScheduledRecordingAdapter_ScheduledRecordingViewHolder_MembersInjector
          .injectPvrGridViewModel(instance, providePVRGridViewModelProvider.get());
      return instance;
    }

    private RecordingAdapter.RecordingViewHolder injectRecordingViewHolder(
        RecordingAdapter.RecordingViewHolder instance) {
      RecordingAdapter_RecordingViewHolder_MembersInjector
          .injectPvrGridViewModel(instance, providePVRGridViewModelProvider.get());
      return instance;
    }

    private EpisodeAdapter.EpisodeHolder injectEpisodeHolder(EpisodeAdapter.EpisodeHolder instance) {
      EpisodeAdapter_EpisodeHolder_MembersInjector
          .injectPvrGridViewModel(instance, providePVRGridViewModelProvider.get());
      return instance;
    }
  }
}
