/*
 * Combines the platform's default X509 trust managers with those built from an optional extra key
 * store, and accepts a chain when any one of them accepts it. The constructor fills the managers
 * list once, system managers first and extra-store managers second. The check methods then walk
 * that list in order and stop at the first success. getAcceptedIssuers merges every manager's
 * issuers.
 */
package com.welbefen.kit.internal.common.assist;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a certificate chain that the system trusts or that the given trust store holds.
 */
public class DefaultX509TrustManager implements X509TrustManager {
    /**
     * Filled only during construction; its order is the order in which check tries the managers.
     */
    private final List<X509TrustManager> managers = new ArrayList<X509TrustManager>();

    /** Trusts what the system trusts. */
    public DefaultX509TrustManager() throws Exception {
        this(null);
    }

    public DefaultX509TrustManager(KeyStore trustStore) throws Exception {
        // A null key store makes the factory use the platform's default trust store, so chains the
        // system trusts pass even when an extra store is given.
        addManagers(null);
        // An empty store adds nothing and is skipped. size() on a store that was never loaded
        // throws KeyStoreException, which propagates out of the constructor.
        if (trustStore != null && trustStore.size() > 0) {
            addManagers(trustStore);
        }
    }

    private void addManagers(KeyStore keyStore) throws Exception {
        // A fresh factory is made on each call, so the default store and the extra store each get
        // their own managers.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                managers.add((X509TrustManager) manager);
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, true);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, false);
    }

    private void check(X509Certificate[] chain, String authType, boolean client) throws CertificateException {
        // Thrown as is when the list is empty. Otherwise each failure replaces it, so the caller
        // sees the last manager's reason; when both the system and the extra store reject a chain,
        // that is the extra store's.
        CertificateException last = new CertificateException("No trust manager");
        for (X509TrustManager manager : managers) {
            try {
                if (client) {
                    manager.checkClientTrusted(chain, authType);
                } else {
                    manager.checkServerTrusted(chain, authType);
                }
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<X509Certificate>();
        for (X509TrustManager manager : managers) {
            // Issuers are concatenated without removing duplicates, so a CA held by both stores
            // appears twice.
            for (X509Certificate issuer : manager.getAcceptedIssuers()) {
                issuers.add(issuer);
            }
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
