/*
 * Wires the SDK's components together from one process-wide instance that holds the application
 * context. Components fall into three groups: those kept in Lazy holders and obtained through
 * their factory callbacks, those rebuilt on every call by the create methods and several get
 * methods, and those delegated to other classes' getInstance(context). The static xOf accessors
 * let the anonymous factories reach private members and fields. Construction registers all
 * factories and only then calls initialize, so the first getInstance call also runs AppInitializer
 * and prepares the image loader.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Service Locator
 */
public class ServiceLocator {

    /**
     * volatile and read once into a local in getInstance, so the double-checked lock publishes a
     * fully built locator.
     */
    private static volatile ServiceLocator instance;

    private final Context context;
    /**
     * The event bus and timer are created with the locator and shared by everyone who asks for
     * them.
     */
    private final EventBus eventBus = new EventBus();
    private final AdTimer timer = new AdTimer();
    private final Lazy httpStack;
    private final Lazy adService;
    private final Lazy imageLoader;
    private final Lazy cache;
    private final Lazy requestFactory;
    private final Lazy adNetwork;
    private final Lazy adLoader;
    private final Lazy mediaController;
    private final Lazy adFactory;

    /**
     * Get Ad Cache.
     */
    public AdCache getAdFactory() {
        // The adFactory holder yields an AdCache, which its factory builds around a new AdBuilder.
        return (AdCache) adFactory.get();
    }

    /**
     * Get Request Builder.
     */
    public RequestBuilder createRequestBuilder() {
        // Unlike the Lazy-backed getters, every call returns a new RequestBuilder.
        return new RequestBuilder();
    }

    /**
     * Context Of.
     */
    public static Context contextOf(ServiceLocator mixer) {
        return mixer.context;
    }

    /**
     * Request Builder Factory Of
     */
    public static RequestBuilderFactory requestBuilderOf(ServiceLocator mixer) {
        // Routes to the private factory method; each call yields a new RequestBuilderFactory with
        // its own EventSink.
        return mixer.createRequestFactory();
    }

    /**
     * Event Tracker Of
     */
    public static LocalizedGetRequestFactory trackerOf(ServiceLocator mixer) {
        return mixer.createEventTracker();
    }

    /**
     * Timer Of
     */
    public static AdTimer timerOf(ServiceLocator mixer) {
        return mixer.timer;
    }

    /**
     * Store Of
     */
    public static ConsentStore storeOf(ServiceLocator mixer) {
        return mixer.getConsentStore();
    }

    /**
     * Ad Network Of
     */
    public static AdNetwork adNetworkOf(ServiceLocator mixer) {
        return mixer.createAdNetwork();
    }

    /**
     * Builder Of
     */
    public static AdBuilder builderOf(ServiceLocator mixer) {
        return mixer.createAdBuilder();
    }

    /**
     * Ad Cache Of
     */
    public static AdCacheStore cacheFactoryOf(ServiceLocator mixer) {
        return mixer.createAdCache();
    }

    /**
     * Request Handler Of
     */
    public static AdRequestHandler requestHandlerOf(ServiceLocator mixer) {
        return mixer.createAdRequestHandler();
    }

    /**
     * Gets the shared instance, created with the application context.
     * @param context Context to take the application context from.
     * @return Shared instance.
     */
    public static ServiceLocator getInstance(Context context) {
        ServiceLocator result = instance;
        if (result == null) {
            synchronized (ServiceLocator.class) {
                result = instance;
                if (result == null) {
                    // Only the first caller's context matters, reduced to its application context;
                    // later contexts are ignored.
                    instance = new ServiceLocator(context.getApplicationContext());
                }
            }
        }
        // Reads the field again rather than result; after the locked block the field is set, so
        // this returns the shared instance.
        return instance;
    }

    /**
     * Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Device Info Factory Instance
     */
    public DeviceInfoFactory getDeviceInfoFactory() {
        // These helpers delegate to the classes' own getInstance methods with the stored context.
        return DeviceInfoFactory.getInstance(context);
    }

    /**
     * App Info Factory Instance
     */
    public AppInfoFactory getAppInfoFactory() {
        return AppInfoFactory.getInstance(context);
    }

    /**
     * Device Provider Factory Instance.
     */
    public DeviceProviderFactory getDeviceProvider() {
        return DeviceProviderFactory.getInstance(context);
    }

    /**
     * Service Locator.
     * @param context The Android App context.
     */
    public ServiceLocator(Context context) {
        this.context = context;
        // Each factory body looks up its dependencies through getters or the static xOf accessors
        // at the time create runs, not when the holder is built.
        this.httpStack = new Lazy(new Lazy.Factory() {
            @Override
            public NetworkStack create() {
                return new NetworkRequestHandler(contextOf(ServiceLocator.this));
            }
        });
        this.cache = new Lazy(new Lazy.Factory() {
            @Override
            public EventDispatcher create() {
                return new DefaultEventDispatcher(getHttpStack());
            }
        });
        this.adService = new Lazy(new Lazy.Factory() {
            @Override
            public AdRequester create() {
                // The requester gets the shared HTTP stack and timer, but a freshly built media
                // manager, request builder factory, event tracker, settings builder and report
                // sender.
                return new DefaultAdRequester(
                        getHttpStack(), getMediaManager(),
                        requestBuilderOf(ServiceLocator.this),
                        trackerOf(ServiceLocator.this),
                        getSettingsBuilder(),
                        createReportSender(),
                        timerOf(ServiceLocator.this));
            }
        });
        this.adLoader = new Lazy(new Lazy.Factory() {
            @Override
            public AdLoader create() {
                // Depends on the adNetwork holder, so building the loader also goes through
                // getAdNetwork.
                return new AdLoader(getAdNetwork(), storeOf(ServiceLocator.this));
            }
        });
        this.adNetwork = new Lazy(new Lazy.Factory() {
            @Override
            public AdNetwork create() {
                // Delegates to createAdNetwork, which assembles an InstallReferrerManager from new
                // helpers.
                return adNetworkOf(ServiceLocator.this);
            }
        });
        this.adFactory = new Lazy(new Lazy.Factory() {
            @Override
            public AdCache create() {
                return new AdCache(builderOf(ServiceLocator.this));
            }
        });
        this.imageLoader = new Lazy(new Lazy.Factory() {
            @Override
            public ImageLoader create() {
                return new ImageLoader(contextOf(ServiceLocator.this));
            }
        });
        this.mediaController = new Lazy(new Lazy.Factory() {
            @Override
            public MediaController create() {
                // The stored context is already an application context when created by
                // getInstance; calling getApplicationContext again also covers a locator built
                // directly with another context.
                return new MediaController(
                        contextOf(ServiceLocator.this).getApplicationContext(),
                        cacheFactoryOf(ServiceLocator.this),
                        requestHandlerOf(ServiceLocator.this)
                );
            }
        });
        this.requestFactory = new Lazy(new Lazy.Factory() {
            @Override
            public RequestFactory create() {
                return new RequestFactory(contextOf(ServiceLocator.this));
            }
        });

        // Must stay after every holder assignment: initialize calls getImageLoader, which would
        // hit a null imageLoader field if run earlier.
        initialize();
    }

    private EventSink createEventSink() {
        return new EventSink(getImageLoader());
    }

    /**
     * Creates the ad network.
     */
    private AdNetwork createAdNetwork() {
        ReferrerHelper refDetector = new ReferrerHelper();
        // Both getPreferences calls below name the same preferences file.
        ReferrerProvider refInfoFactory = new ReferrerProvider(context, getPreferences());
        TokenGenerator idFactory = new TokenGenerator();
        ResponseDecoder responseFactory = new ResponseDecoder(context, getStorageProvider(), new CipherProvider());
        return new InstallReferrerManager(
                context, refDetector, refInfoFactory, getPreferences(),
                responseFactory, new ResultValidator(),
                createAdBuilder(), idFactory
        );
    }

    /**
     * Ad Builder
     */
    private AdBuilder createAdBuilder() {
        return new AdBuilder();
    }

    /**
     * Ad Mediator
     */
    private Mediator createMediator() {
        return new Mediator(getAdService(), createRequestBuilder());
    }

    /**
     * Creates the Ad Cache store.
     * @return Ad Cache store.
     */
    private AdCacheStore createAdCache() {
        return new AdCacheStore(context, getRequestFactory());
    }

    /**
     * Gets Media controller.
     * @return Media controller.
     */
    public MediaController getMediaController() {
        return (MediaController) mediaController.get();
    }

    /**
     * Request Handler.
     * @return Request handler instance.
     */
    private AdRequestHandler createAdRequestHandler() {
        // Combines a new Mediator and RetryPolicy with the shared EventDispatcher from getCache.
        return new AdRequestHandler(
                createMediator(),
                createRetryPolicy(),
                getCache()
        );
    }

    /**
     * Gets Ad Loader.
     * @return Ad Loader instance.
     */
    private AdLoader getAdLoader() {
        return (AdLoader) adLoader.get();
    }

    /**
     * Re-try Policy
     */
    private RetryPolicy createRetryPolicy() {
        return new RetryPolicy();
    }

    /**
     * App Initializer.
     */
    private void initialize() {
        AppInitializer initializer = new AppInitializer(context);
        // Runs synchronously inside the constructor, so the first getInstance call bears the cost
        // of app initialization.
        initializer.run();

        // Prepare the image loader instance.
        getImageLoader().init();
    }

    /**
     * Creates an event tracker instance.
     * @return Event tracker instance.
     */
    private LocalizedGetRequestFactory createEventTracker() {
        return new LocalizedGetRequestFactory(createEventSink());
    }

    public EventDispatcher getCache() {
        // The holder named cache produces the DefaultEventDispatcher built on the HTTP stack.
        return (EventDispatcher) cache.get();
    }

    /**
     * Event Bus
     */
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Request Builder Factory
     */
    private RequestBuilderFactory createRequestFactory() {
        return new RequestBuilderFactory(createEventSink());
    }

    /**
     * Gets the request Factory
     * @return Request factory.
     */
    public RequestFactory getRequestFactory() {
        return (RequestFactory) requestFactory.get();
    }

    /**
     * Ad Service
     */
    public AdRequester getAdService() {
        return (AdRequester) adService.get();
    }

    /**
     * Media Manager Builder
     */
    public MediaManagerBuilder getMediaManager() {
        // A new builder on every call, each with its own EventSink; the other inputs come from the
        // getInstance-based helpers.
        return new MediaManagerBuilder(
                createEventSink(),
                getDeviceProvider(),
                getStorageProvider(),
                getDeviceInfoFactory(),
                getConnectionInfoProvider(),
                getIntentHandler(),
                getDisplayInfoProvider(),
                getAppInfoFactory()
        );
    }

    /**
     * Ad Tracker
     */
    public AdActionController createAdTracker() {
        return new AdActionController(getCache());
    }

    /**
     * Gets Image Loader Instance
     */
    public ImageLoader getImageLoader() {
        return (ImageLoader) imageLoader.get();
    }

    /**
     * Link Opener
     */
    public LinkOpener createLinkOpener() {
        return new LinkOpener();
    }

    /**
     * Ad Engine.
     */
    public AdEngine createAdEngine() {
        // Each engine is new but shares the ad service, media controller and ad loader held by
        // this locator.
        return new DefaultAdEngine(
                getAdService(),
                getMediaController(),
                createRequestBuilder(),
                getAdLoader()
        );
    }

    /**
     * Ad Network.
     */
    public AdNetwork getAdNetwork() {
        return (AdNetwork) adNetwork.get();
    }

    /**
     * Storage Info
     */
    public StorageProvider getStorageProvider() {
        return StorageProvider.getInstance(context);
    }

    /**
     * Shared Preferences
     */
    public SharedPreferences getPreferences() {
        // Always the private preferences file named tappx; Android returns the same
        // SharedPreferences object for the same name within a process.
        return context.getSharedPreferences("tappx", Context.MODE_PRIVATE);
    }

    /**
     * Report Sender
     */
    public ReportSender createReportSender() {
        return new ReportSender(createEventSink());
    }

    /**
     * Settings Builder
     */
    public SettingsBuilder getSettingsBuilder() {
        // Rebuilt per call with a new EndpointStore over the tappx preferences.
        return new SettingsBuilder(
                getStorageProvider(),
                new EndpointStore(getPreferences()),
                getDisplayInfoProvider(),
                getDeviceInfoFactory()
        );
    }

    /**
     * Display Info Provider
     */
    public DisplayInfoProvider getDisplayInfoProvider() {
        return DisplayInfoProvider.getInstance(context);
    }

    /**
     * Ad Response Parser
     */
    public ResponseParser createResponseParser() {
        return new ResponseParser(getPreferences());
    }

    /**
     * HTTP Stack
     */
    public NetworkStack getHttpStack() {
        return (NetworkStack) httpStack.get();
    }

    /**
     * Connection Monitor
     */
    public ConnectionMonitor createConnectionMonitor() {
        return new ConnectionMonitor(context);
    }

    /**
     * Consent Store Instance
     */
    private ConsentStore getConsentStore() {
        // Resolved through the ConsentStoreProvider singleton on each call; storeOf exposes it to
        // the ad loader factory.
        return ConsentStoreProvider.getInstance(getContext()).getConsentStore();
    }

    /**
     * Intent Handler
     */
    public IntentHandler getIntentHandler() {
        return IntentHandler.getInstance(context);
    }

    /**
     * Connection Info
     */
    public ConnectionInfo.ConnectionInfoProvider getConnectionInfoProvider() {
        // The same provider that collects network and telephony details for the media manager.
        return ConnectionInfo.ConnectionInfoProvider.getInstance(context);
    }
}
