/*
 * Holds the named QueryProxy instances for the process in a lazily created singleton. On creation
 * it registers a proxy under the key default. The XML loader adds more proxies through putProxy.
 * Lookups go through synchronized methods on the single instance.
 */
package com.galvarix.commons.sql.proxy;

import java.io.InputStream;
import java.util.HashMap;

/** Representa a classe fornecedora de objetos QueryProxy */
public class QueryProxySupplier {

    HashMap<String, QueryProxy> proxies = new HashMap<String, QueryProxy>();

    private static QueryProxySupplier instance = null;

    private QueryProxySupplier() {
        /* Representa o proxy padrão */
        CacheAnalyser analyser = new MinorExecutionTimeAnalyser();
        // The default proxy uses a cache length of 20 and a MinorExecutionTimeAnalyser, with all
        // other settings at the QueryProxy defaults. A loaded proxy whose id is default replaces
        // it.
        QueryProxy proxy = new QueryProxy(20, QueryProxy.DEFAULT_MAX_TIME_IN_CACHE, QueryProxy.DEFAULT_MIN_EXECUTION_TIME_FOR_CACHING, analyser, null,
                QueryProxy.DEFAULT_THREAD_POOL_SIZE, QueryProxy.DEFAULT_MAX_WAIT_TIME_FOR_READ, QueryProxy.DEFAULT_LOG_LENGTHY_REQUEST_TIME);
        putProxy("default", proxy);
    }

    public static synchronized QueryProxySupplier getInstance() throws Exception {
        if (instance == null) {
            instance = new QueryProxySupplier();
        }

        return instance;
    }

    public synchronized QueryProxy getDefaultProxy() {
        return proxies.get("default");
    }

    public synchronized void putProxy(String key, QueryProxy proxy) {
        proxies.put(key, proxy);
    }

    /**
     * Unknown keys fall back to the default proxy rather than returning null. Use exists to tell
     * the two cases apart.
     */
    public synchronized QueryProxy getProxy(String key) {
        QueryProxy proxy = proxies.get(key);
        if (proxy == null) {
            return proxies.get("default");
        } else {
            return proxy;
        }
    }

    public synchronized boolean exists(String key) {
        return proxies.containsKey(key);
    }

    /**
     * The loader registers proxies back into this same instance through getInstance and putProxy
     * while this lock is held. That works because Java monitors are reentrant.
     */
    public synchronized void createProxiesFrom(InputStream stream) throws Exception {
        QueryProxyLoader loader = new QueryProxyLoader();
        loader.load(stream);
    }

}
