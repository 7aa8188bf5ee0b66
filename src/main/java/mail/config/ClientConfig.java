/*
 * Immutable holder that bundles an executor, an account cache, an authenticator, a cache store and
 * a clock as a ConfigProvider. It only stores them and leaves their use to other code. LOG is a
 * shared logger named after CoreComponent rather than this class.
 */
package mail.config;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import accounts.MailAccountCache;

import auth.BiometricAuthenticator;

import core.CoreComponent;

import storage.CacheStore;

import timing.ClockSource;

public final class ClientConfig implements ConfigProvider {
    public static final Logger LOG = Logger.getLogger(CoreComponent.class.getName());
    public final Executor executor;
    public final MailAccountCache store;
    public final CacheStore cache;
    public final ClockSource clock;
    public final BiometricAuthenticator client;

    public ClientConfig(Executor executor, MailAccountCache mailAccountCache, BiometricAuthenticator client, CacheStore cacheStore, ClockSource clockSource) {
        this.executor = executor;
        this.store = mailAccountCache;
        this.client = client;
        this.cache = cacheStore;
        this.clock = clockSource;
    }
}
