package com.normerio.hsjpki.crypto;

/**
 * 이 클래스는 제공자에서 서비스 구현 클래스를 찾아 그 인스턴스를 생성한다.
 */
class ProviderService {
    /**
     * Set by findClassName to the provider that supplied the class name. Stays null until a match
     * is found.
     */
    ProviderInfo provider;  // 이 객체에 대한 제공자
    String algorithm;   // 알고리즘의 종류
    String serviceType; // 서비스 명칭(Mac, KeyFactory 등)
    String providerName;    // 제공자의 명칭

    /**
     * 이 클래스의 생성자
     *
     * @param algorithm 암호화 기법 명칭
     * @param type      서비스 종류
     * @param name      제공자 명칭
     */
    public ProviderService(String algorithm, String type, String name) {
        this.algorithm = algorithm;
        serviceType = type;
        providerName = name;
    }

    // 클래스 이름을 찾아 반환한다.
    private String findClassName() throws CertificateException,
            AlgorithmException {
        ProviderInfo[] providers;
        if (providerName == null) {
            providers = Security.getProviders();
        } else {
            providers = new ProviderInfo[]{Security.getProvider(providerName)}
            ;
            if (providers[0] == null) {
                throw new CertificateException("\"" + providerName +
                        "\" 제공자를 찾을 수 없습니다.");
            }
        }

        for (int i = 0; i < providers.length; i++) {
            String name = resolveAlgorithm(providers[i]);
            String className = providers[i].getProperty(serviceType + "." + name);
            if (className != null) {
                provider = providers[i];
                return className;
            }
        }
        throw new AlgorithmException(algorithm + " 알고리즘이 구현되어 있지 않습니다.");
    }

    // 제공자에 등록된 별칭이 있으면 실제 알고리즘 이름으로 바꾼다.
    private String resolveAlgorithm(ProviderInfo provider) {
        // For service "Mac" and algorithm "HmacSHA1", the key is "Alg.Alias.Mac.HmacSHA1".
        String attr = "Alg.Alias." + serviceType + "." + algorithm;
        String theAlgorithm = provider.getProperty(attr);
        return (theAlgorithm == null) ? algorithm : theAlgorithm;
    }

    public ProviderInfo getProvider() {
        return provider;
    }

    public Object newInstance() throws AlgorithmException, CertificateException {
        String className = findClassName();
        try {
            // The class is loaded through the provider's own class loader so classes visible only
            // to it are found. A null loader means the bootstrap loader, so Class.forName is used
            // instead.
            ClassLoader classLoader = provider.getClass().getClassLoader();
            Class c;
            if (classLoader == null) {
                c = Class.forName(className);
            } else {
                c = classLoader.loadClass(className);
            }

            return c.newInstance();
        } catch (ClassNotFoundException ce) {
            throw new AlgorithmException("클래스를 찾을 수 없습니다.\n" + ce.toString());
        } catch (InstantiationException ce) {
            throw new AlgorithmException("클래스를 초기화할 수 없습니다.\n" + ce.toString());
        } catch (IllegalAccessException ce) {
            throw new AlgorithmException("클래스에 접근할 수 없습니다.\n" + ce.toString());
        }
    }
}
