/*
 * Keeps one static, ordered list of providers shared by all callers, and builds key pair
 * generator, digest and signature objects from it. A request turns a prefix such as "Signature."
 * plus an algorithm into a property key, first following any "Alg.Alias." entry in the same
 * provider. It then loads the class named by the first provider that answers. Positions in the
 * list are 1-based, and providers are told apart by name alone.
 */
package com.normerio.hsjpki.crypto;

import java.util.Vector;

/**
 * Security 클래스는 각 제공자들에 대한 목록 관리, 암호화 알고리즘별 객체 인스턴스에 대한 팩토리 역활 기능을 수행한다.
 */
public final class Security {
    private static final String keyPairGeneratorPrefix = "KeyPairGenerator.";
    private static final String signaturePrefix = "Signature.";
    private static final String messageDigestPrefix = "MessageDigest.";
    private static final String aliasPrefix = "Alg.Alias.";

    /**
     * Order matters, because lookups without a provider name take the first match in this order.
     */
    private static Vector providers = new Vector(4);

    private Security() {
    }

    public static int insertProviderAt(ProviderInfo provider, int position) {
        // A provider whose name is already listed is rejected with -1, even if it is a different
        // object.
        if (isInstalled(provider)) return -1;

        int size = providers.size();
        // Positions outside 1..size are appended: with 3 providers, position 0 or 4 both go to the
        // end and return 4, while position 2 inserts at index 1 and returns 2.
        if (position < 1 || position > size)
            return addProvider(provider);

        providers.insertElementAt(provider, position - 1);
        return getProviderIndex(provider.getName());
    }

    public static String getAlias(String alias) {
        return null;
    }

    private static String lookupAlias(String prefix, String algorithm,
                                      ProviderInfo provider) {
        // Only one alias step is taken: the alias value is used as the algorithm name without
        // being looked up again.
        String alias = provider.getProperty(aliasPrefix + prefix + algorithm);
        return (alias == null) ? algorithm : alias;
    }

    private static String findProperty(String prefix, String algorithm,
                                       String providerName)
            throws CertificateException {
        String property = null;
        // With no provider name, the first installed provider that has the property wins, and null
        // means none has it. A named provider that is not installed throws CertificateException
        // instead.
        if (providerName == null) {
            for (int i = 0; i < providers.size(); i++) {
                property = getProviderProperty(prefix, algorithm,
                        (ProviderInfo) providers.elementAt(i));
                if (property != null)
                    return property;
            }
            return null;
        }
        ProviderInfo provider = getProvider(providerName);
        if (provider == null)
            throw new CertificateException("Provider not installed: "
                    + providerName);

        property = getProviderProperty(prefix, algorithm, provider);

        return property;
    }

    public static void setProperty(String key, String value) {
    }

    static boolean isInstalled(ProviderInfo provider) {
        return (getProviderIndex(provider.getName()) != -1);
    }

    // 제공자의 목록을 반환한다.
    public static ProviderInfo[] getProviders() {
        ProviderInfo[] theProviders = new ProviderInfo[providers.size()];
        // A new array is returned on each call, so changing it does not change the installed list.
        providers.copyInto(theProviders);
        return theProviders;
    }

    // 이름이 일치하는 제공자의 1부터 시작하는 위치를 반환하며, 없으면 -1을 반환한다.
    static int getProviderIndex(String name) {
        int size = providers.size();
        int provIndex = -1;
        for (int i = 0; i < size; i++) {
            ProviderInfo prov = (ProviderInfo) providers.elementAt(i);
            // The first provider with an equal name wins; a null name matches none and yields -1.
            if (prov.getName().equals(name)) {
                provIndex = i + 1;
                break;
            }
        }
        return provIndex;
    }

    public static String getProperty(String key, String defval) {
        return null;
    }

    public static ProviderInfo getProvider(String name) {
        int prvIndex = getProviderIndex(name);
        if (prvIndex == -1) return null;

        return (ProviderInfo) providers.elementAt(prvIndex - 1);
    }

    static KeyPairGenerator getKeyPairGenerator(String algorithm, String provider)
            throws CertificateException, AlgorithmException {
        String generatorType = findProperty(keyPairGeneratorPrefix,
                algorithm, provider);
        if (generatorType == null) {
            throw new AlgorithmException("KeyPairGenerator " + algorithm +
                    " not installed" + ((provider == null) ? "!" : " in provider " + provider + "!"));
        }
        try {
            // The class is loaded with Class.forName from the name found and built with its
            // no-argument constructor. Any Throwable, including a missing class or a failed cast,
            // becomes an AlgorithmException without the cause.
            return (KeyPairGenerator) Class.forName(generatorType).newInstance();
        } catch (Throwable e) {
            throw new AlgorithmException("Could not create instance of " +
                    generatorType + ", provider error.");
        }
    }

    public static int addProvider(ProviderInfo provider) {
        if (isInstalled(provider)) return -1;
        providers.addElement(provider);
        // The new size is also the 1-based position of the provider just appended.
        return providers.size();
    }

    static MessageDigest2 getMessageDigest(String algorithm, String provider)
            throws CertificateException, AlgorithmException {
        String digestType = findProperty(messageDigestPrefix, algorithm,
                provider);
        if (digestType == null)
            throw new AlgorithmException("MessageDigest algorithm " + algorithm +
                    " not installed" + ((provider == null) ? "!" : " in provider " + provider + "!"));
        try {
            return (MessageDigest2) Class.forName(digestType).newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
            throw new AlgorithmException("Could not create instance of " +
                    digestType + ", provider error.");
        }
    }

    private static String getProviderProperty(String prefix, String algorithm,
                                              ProviderInfo provider) {
        // For example, with the prefix "MessageDigest." and the algorithm "SHA1", an entry
        // "Alg.Alias.MessageDigest.SHA1" = "SHA-1" makes the lookup key "MessageDigest.SHA-1".
        return provider.getProperty(prefix + lookupAlias(prefix, algorithm, provider));
    }

    public static void removeProvider(String name) {
        int prvIndex = getProviderIndex(name);
        // An unknown name is ignored, and a removal moves every later provider up one position.
        if (prvIndex != -1)
            providers.removeElementAt(prvIndex - 1);
    }

    static SignatureEngine getSignature(String algorithm, String provider)
            throws CertificateException, AlgorithmException {
        String signType = findProperty(signaturePrefix, algorithm, provider);
        if (signType == null) {
            throw new AlgorithmException("Signature algorithm " + algorithm +
                    " not installed" + ((provider == null) ? "!" : " in provider " + provider + "!"));
        }
        try {
            return (SignatureEngine) Class.forName(signType).newInstance();
        } catch (Throwable e) {
            throw new AlgorithmException("Could not create instance of " +
                    signType + ", provider error.");
        }
    }
}
