/*
 * Keeps one server-sent-event subscription to the team sharing notification endpoint and passes
 * each parsed event to the registered NotificationHandlers. start builds a Jetty-backed WebClient,
 * using proxy settings from AppSettings, and subscribes. A stream that ends by completion or error
 * without a requested stop schedules a restart with delays from a BackoffSchedule, while a cancel
 * only stops. stop tears the client down and tells handlers they are disconnected.
 */
package t3.h.notification;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpProxy;
import org.eclipse.jetty.client.ProxyConfiguration;
import org.eclipse.jetty.client.Socks4Proxy;
import org.eclipse.jetty.client.util.BasicAuthentication;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.JettyClientHttpConnector;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.core.Disposable;
import reactor.core.publisher.Flux;
import reactor.core.publisher.SignalType;

import t3.common.auth.AuthManager;
import t3.common.license.account.SharingPolicy;
import t3.common.license.client.NotLoggedInException;
import app.utils.FeatureFlags;
import app.utils.BackoffSchedule;
import app.utils.UriUtils;
import t3.utils.json.GsonFactory;
import t3.utils.crypto.passwords.Credentials2;

public enum NotificationService {
  INSTANCE;

  private final AuthManager accountManager = new AuthManager();

  /**
   * Handlers are called in the order they were added, and adding the same handler twice keeps one
   * entry.
   */
  private final Set<NotificationHandler> notificationHandlers = new LinkedHashSet<>();

  private Disposable streamSubscriber;
  private volatile UUID subscriberIdentifier;

  /**
   * Set by a CONNECTED event and cleared on stop; addEventHandler reads it to replay a connect to
   * handlers added later.
   */
  volatile boolean connectedEventReceived = false;
  /**
   * Set before teardown so the stream's finally hook does not treat the end as a failure; start
   * clears it.
   */
  private final AtomicBoolean stopRequested = new AtomicBoolean(false);
  private final AtomicBoolean applicationShuttingDown = new AtomicBoolean(false);

  private HttpClient httpClient;

  private final Timer restartTimer = new Timer("TSNotifierTimer", true);

  volatile TimerTask restartTask = null;

  /**
   * Advanced on each unexpected stream end and reset by a CONNECTED event, so delays grow across
   * failures in a row and start over after a connect.
   */
  private final BackoffSchedule restartTimeout =
      new BackoffSchedule(
          "TSNotifier",
          5L, 5L, 5L, 10L, 10L, 10L, 20L, 20L, 20L, 30L);

  /** Restarts the service when proxy settings change and schedules the periodic check task. */
  NotificationService() {
    app.utils.uuid.AppSettings.getInstance()
        .addSaveListener(
            keys -> {

              // Only saves that touch a proxy key restart the stream, at once.
              if (keys.contains("proxyEnabled")
                  || keys.contains("proxyProtocol")
                  || keys.contains("proxyHost")
                  || keys.contains("proxyPort")
                  || keys.contains("useDifferentProxyConfigForLicenseManager")
                  || keys.contains("proxyConfigForLicenseManager")) {

                restart(0);

              }
            });

    // Runs first 20 seconds after construction and then every 20 seconds, on the same daemon timer
    // as restarts.
    restartTimer.schedule(new WatchdogTask(this), 20 * 1000L, 20 * 1000L);
  }

  /**
   * Parses the JSON data into a ClientContext and drops blank data or a null parse. For CONNECTED
   * it marks the service connected and resets the backoff before handlers get onConnected.
   */
  public synchronized void handleEvent(ServerSentEvent<String> event) {
    Logger.debug("Received: {}", event);

    String data = event.data();

    if (StringUtils.isBlank(data)) {
      Logger.warn("Event data is empty.");
      return;
    }

    ClientContext context = GsonFactory.gson().fromJson(data, ClientContext.class);

    // Deserialization may result in `null`.
    if (context == null) {
      Logger.warn("Could not parse event");
      return;
    }

    switch (context.eventType) {
      case CHANGED -> Logger.info("Resource " + context.resourceId + " changed");
      case INVITATION -> Logger.info(context.message);
      case DELETED -> Logger.info("Resource " + context.resourceId + " deleted");
      case CONNECTED -> {
        Logger.info("Connection established");
        connectedEventReceived = true;
        restartTimeout.reset();
      }
      default -> {}
    }

    mapNotificationAndHandle(context);
  }

  /**
   * Routes by event type and then by resource type. CHANGED, DELETED and NEW go to the resource,
   * folder, quick share or invitation callback, ACCEPTED to the accepted callbacks, and EXPIRED
   * only for quick shares. Anything else is logged. Each handler gets its own event object.
   */
  public synchronized void mapNotificationAndHandle(ClientContext context) {
    switch (context.eventType) {
      case CHANGED:
      case DELETED:
      case NEW:
        {
          switch (context.resourceType) {
            case RESOURCE -> {
              notificationHandlers.forEach(notificationHandler -> notificationHandler.onResourceChanged(new ResourceEvent(context)));
              }
            case FOLDER -> {
              notificationHandlers.forEach(notificationHandler -> notificationHandler.onFolderChanged(new FolderEvent(context)));
              }
            case QUICKSHARE -> {
              notificationHandlers.forEach(notificationHandler -> notificationHandler.onQuickShare(new QuickShareEvent(context)));
              }
            case INVITATION -> {
              notificationHandlers.forEach(notificationHandler -> notificationHandler.onInvitation(new InvitationEvent(context)));
              }
            default -> Logger.warn("Unhandled notification: " + context);
          }
          break;
        }

      case CONNECTED:
        {
          notificationHandlers.forEach(notificationHandler -> notificationHandler.onConnected(new QuickShareHandle(context)));
          break;
        }
      case ACCEPTED:
        {
          switch (context.resourceType) {
            case QUICKSHARE -> {
              notificationHandlers.forEach(notificationHandler -> notificationHandler.onQuickShareAccepted(new QuickShareAcceptedEvent(context)));
              }
            case INVITATION -> {
              notificationHandlers.forEach(notificationHandler -> notificationHandler.onInvitationAccepted(new InvitationAcceptedEvent(context)));
              }
            default -> Logger.warn("Unhandled notification: " + context);
          }
          break;
        }

      case HEARTBEAT:
        {
          notificationHandlers.forEach(notificationHandler -> notificationHandler.onHeartbeat(new HeartbeatEvent(context)));
          break;
        }
      case EXPIRED:
        {
          switch (context.resourceType) {
            case QUICKSHARE:
              notificationHandlers.forEach(notificationHandler -> notificationHandler.onQuickShare(new QuickShareEvent(context)));
              break;
            default:
              Logger.warn("Unhandled notification: " + context);
          }
          break;
        }
      default:
        {
          Logger.warn("Unhandled notification: " + context);
        }
    }
  }

  /**
   * A handler added while connected gets an immediate onConnected built from a synthetic CONNECTED
   * context.
   */
  public synchronized void addEventHandler(NotificationHandler notificationHandler) {
    notificationHandlers.add(notificationHandler);
    if (connectedEventReceived) {
      notificationHandler.onConnected(new QuickShareHandle(new ClientContext(InvitationChange.CONNECTED)));
    }
  }

  public void removeNotificationHandler(NotificationHandler notificationHandler) {
    notificationHandlers.remove(notificationHandler);
  }

  /**
   * A missing or non-inet system proxy address gives null, and then no proxy is configured.
   */
  private static ProxySelector proxySelectorFromAppProperties(
      app.utils.uuid.AppSettings appProperties) {

    if (appProperties.isProxyEnabled()) {
      return appProperties.getProxyConfig().proxySelector();
    } else {
      SocketAddress address = appProperties.systemProxy().address();
      if (address instanceof InetSocketAddress) {
        return ProxySelector.of((InetSocketAddress) address);
      } else {
        return null;
      }
    }
  }

  /**
   * Does nothing after shutdown or while a live subscription exists.
   */
  public synchronized void start() {
    if (applicationShuttingDown.get()) {
      Logger.debug("Application is shutting down, not starting up again.");
      return;
    }
    if (streamSubscriber == null || streamSubscriber.isDisposed()) {
      stopRequested.set(false);
      waitForEvents();
    }
  }

  /**
   * Because stopHttpClient sets the stop flag first, the stream ending here does not schedule a
   * restart.
   */
  public synchronized void stop() {
    Logger.debug("Stopping notification service.");
    this.connectedEventReceived = false;
    stopHttpClient();
    notificationHandlers.forEach(notificationHandler -> notificationHandler.onDisconnected(new DisconnectedEvent(new ClientContext(InvitationChange.DISCONNECTED))));
  }

  /**
   * start returns early from now on, and handlers are not told of the disconnect.
   */
  public void onApplicationShutdown() {
    Logger.debug("Application is shutting down.");
    applicationShuttingDown.set(true);
    stopHttpClient();
  }

  private synchronized void stopHttpClient() {
    stopRequested.set(true);
    // Both steps can end the stream; its finally hook then sees the stop flag already set.
    if (httpClient != null && !httpClient.isStopped()) {
      try {
        httpClient.stop();
      } catch (Exception e) {
        Logger.error(e, "Could not stop HTTP client");
      }
    }
    if (streamSubscriber != null && !streamSubscriber.isDisposed()) {
      try {
        streamSubscriber.dispose();
      } catch (Exception e) {
        Logger.error(e, "Could not dispose of stream subscriber");
      }
    }
    httpClient = null;
    streamSubscriber = null;
    connectedEventReceived = false;
  }

  /**
   * Further calls are ignored while a restart task is pending.
   */
  public synchronized void restart(long delayInMs) {
    if (restartTask != null) {
      return;
    }
    Logger.debug("Restarting notification service.");
    stop();
    restartTask = new RestartTask(this);
    restartTimer.schedule(restartTask, delayInMs);
  }

  /**
   * Each failed check logs and returns with no subscription left, so start can run again later.
   */
  private void waitForEvents() {
    if (!FeatureFlags.TEAM_SHARING.isEnabled()) {
      Logger.debug(
          "Team Sharing is disabled or license edition does not have the Team Sharing feature, exiting");
      return;
    } else {
      SharingPolicy.load();
      if (!SharingPolicy.isAllowed()) {
        Logger.debug(
            "Team Sharing is disabled or license edition does not have the Team Sharing feature, exiting");
        return;
      }
    }

    Logger.debug("Setting up event listener.");

    if (System.getProperties().containsKey("3t.fakeTsNotificationTrouble")) {
      Logger.debug("Returning early, notification trouble was requested.");
      return;
    }

    String accessToken;
    try {
      accessToken = accountManager.getAccessToken();
    } catch (NotLoggedInException | IOException e) {
      Logger.info(e, "Could not retrieve the access token");
      return;
    }

    httpClient = new HttpClient();
    // Daemon threads, so open connections do not keep the JVM alive.
    QueuedThreadPool threadPool = new QueuedThreadPool();
    threadPool.setName(httpClient.getName());
    threadPool.setDaemon(true);
    httpClient.setExecutor(threadPool);

    ProxySelector proxySelector = proxySelectorFromAppProperties(app.utils.uuid.AppSettings.getInstance());
    if (proxySelector != null) {
      // Only the first proxy returned for the notification URL is used, and DIRECT means no proxy.
      URI uri = UriUtils.toUri(ApiConfig.INSTANCE.getTeamSharingNotificationUrl());
      List<Proxy> proxies = proxySelector.select(uri);
      Proxy proxy = proxies.get(0);
      if (proxy.type() != Proxy.Type.DIRECT) {
        InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
        // Credentials always come from the license manager proxy settings; they are applied only
        // to HTTP proxies with a non-blank user name, as basic authentication for any realm.
        String proxyUsername = app.utils.uuid.AppSettings.getInstance().getProxyConfigForLicenseManager().getUsername();
        Credentials2 proxyPassword =
            app.utils.uuid.AppSettings.getInstance().getProxyConfigForLicenseManager().getCredentials();

        ProxyConfiguration.Proxy jettyProxy;
        if (proxy.type() == Proxy.Type.HTTP) {
          jettyProxy = new HttpProxy(proxyAddress.getHostString(), proxyAddress.getPort());
          if (!StringUtils.isBlank(proxyUsername)) {
            BasicAuthentication authentication =
                new BasicAuthentication(
                    jettyProxy.getURI(),
                    BasicAuthentication.ANY_REALM,
                    proxyUsername,
                    proxyPassword.password());
            httpClient.getAuthenticationStore().addAuthentication(authentication);
          }
        } else {
          // Every other proxy type is set up as SOCKS4, without credentials.
          jettyProxy = new Socks4Proxy(proxyAddress.getHostString(), proxyAddress.getPort());
        }
        httpClient.getProxyConfiguration().addProxy(jettyProxy);
      }
    }

    WebClient client =
        WebClient.builder()
            .clientConnector(new JettyClientHttpConnector(httpClient))
            .baseUrl(ApiConfig.INSTANCE.getTeamSharingNotificationUrl())
            .build();

    // Decodes the body as ServerSentEvent<String>, so handleEvent receives each event's data as
    // raw text.
    ParameterizedTypeReference<ServerSentEvent<String>> ref =
        ParameterizedTypeReference.forType(
            ResolvableType.forClassWithGenerics(ServerSentEvent.class, String.class).getType());

    Flux<ServerSentEvent<String>> eventStream =
        client
            .get()
            .uri(ApiConfig.INSTANCE.getTeamSharingApiBasePath() + "/notifications")
            .accept(MediaType.TEXT_EVENT_STREAM)
            .header("Authorization", "Bearer " + accessToken)
            .retrieve()
            .bodyToFlux(ref);

    Flux<ServerSentEvent<String>> serviceMonitor =
        eventStream.doOnError(
            throwable -> {
              // A response exception with status 200 counts as a normal end; either way doFinally
              // runs next.
              if (throwable instanceof WebClientResponseException
                  && ((WebClientResponseException) throwable)
                      .getStatusCode()
                      .equals(HttpStatusCode.valueOf(200))) {
                Logger.debug(throwable, "Event stream ended");
              } else {
                Logger.error(throwable, "Error receiving event");
              }
            });

    serviceMonitor =
        serviceMonitor.doFinally(
            c -> {
              Logger.debug(new Exception(), "Service has stopped, signal type: " + c);
              // A cancel from elsewhere only stops and notifies handlers; completion or error
              // advances the backoff and restarts after its new delay.
              if (!stopRequested.get()) {
                if (c == SignalType.CANCEL) {
                  stop();
                } else {
                  restartTimeout.advance();
                  restart(restartTimeout.getCurrentDelay().toMillis());
                }
              }
            });

    // The subscribe lambda captures this local copy.
    UUID subscriberIdentifier = UUID.randomUUID();
    this.subscriberIdentifier = subscriberIdentifier;

    streamSubscriber =
        serviceMonitor.subscribe(
            event -> {
              try {
                // Events of a subscription that has since been replaced are dropped.
                if (!subscriberIdentifier.equals(this.subscriberIdentifier)) {
                  Logger.error("Received event but new subscriber exists already, ignoring.");
                  return;
                }
                handleEvent(event);
              } catch (Throwable t) {
                Logger.error(t, "Error handling event");
              }
            });
  }
}
