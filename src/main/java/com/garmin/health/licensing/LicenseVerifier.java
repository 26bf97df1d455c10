/*
 * Checks a base64-encoded, protobuf-serialized license against an embedded X.509 certificate, and
 * records which general, real-time and logging features it grants. verifyLicense decodes and
 * parses the license and rejects it if it has expired. It then rebuilds the signed text from the
 * app id and the license's fields and checks an RSA SHA-256 signature over that text with the
 * certificate's public key. Only when every step passes are the three feature lists stored in the
 * shared instance, where the query methods read them. Each outcome is returned as an integer code.
 */
package com.garmin.health.licensing;

import android.util.Base64;

import com.garmin.health.Logger2;
import com.garmin.health.licensing.LicenseProto.Feature;
import com.garmin.health.licensing.LicenseProto.License;
import com.garmin.health.licensing.LicenseProto.LoggingFeature;
import com.garmin.health.licensing.LicenseProto.RealTimeFeature;
import com.google.common.base.Throwables;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.List;
import java.util.Locale;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class LicenseVerifier {

  private static final Logger2 logger = Logger2.getLogger(LicenseVerifier.class);

  /**
   * Base64 form of the certificate whose public key checks license signatures; it is decoded and
   * parsed again on every verifyLicense call.
   */
  private static final String CERTIFICATE_BASE64 = "MIID6jCCAtKgAwIBAgIEdnMTaTANBgkqhkiG9w0BAQsFADCBhjELMAkGA1UEBhMC\n"
      + "VVMxDzANBgNVBAcMBk9sYXRoZTEPMA0GA1UECAwGS2Fuc2FzMQ8wDQYDVQQKDAZH\n"
      + "QVJNSU4xCzAJBgNVBAsMAklUMTcwNQYDVQQDDC5DT05TVU1FUkIyQldFTExORVNT\n"
      + "X01PQklMRUNMSUVOVFNES19QUk9EVUNUSU9OMB4XDTE2MTAxODEzMjczMFoXDTQx\n"
      + "MTAxODEzMjczMFowgYYxCzAJBgNVBAYTAlVTMQ8wDQYDVQQHDAZPbGF0aGUxDzAN\n"
      + "BgNVBAgMBkthbnNhczEPMA0GA1UECgwGR0FSTUlOMQswCQYDVQQLDAJJVDE3MDUG\n"
      + "A1UEAwwuQ09OU1VNRVJCMkJXRUxMTkVTU19NT0JJTEVDTElFTlRTREtfUFJPRFVD\n"
      + "VElPTjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAK6e5nR+xSBa2GuX\n"
      + "+8MKKfaMBB+MhqAi5j96px4fogZVsDQagGN0M3a48aIdlwR6lvP7UJLDvRrH6Kl4\n"
      + "Tj49QR42BTJJqjolriMKeVpfTLFxAz0DYEWxthsjxAXXNTxs0mNSHKw0MeiwdMc0\n"
      + "xWP1G559n/O8Hy9ovh9j9uYafN7O4k2/LTjvnyLz3RmAqALdPjveNyw9XSfpHQAu\n"
      + "TLsV91hDvhsgFEDOunvzflB3jIx2AccXk3gDi2UjDvs1Bzf+QwJe/SH7WXiKjNme\n"
      + "IxbNKaYRALhvS98UCZEkGv8Bu0XX6fk+zeq3mgs6CCvG1OvCJyXAYnOk6Ll8VR0Y\n"
      + "xuGoG3ECAwEAAaNeMFwwHQYDVR0OBBYEFKrJG9av1ITwWuCBw5gsqDF1sxouMA8G\n"
      + "A1UdEwEB/wQFMAMBAf8wCwYDVR0PBAQDAgGCMB0GA1UdJQQWMBQGCCsGAQUFBwMD\n"
      + "BggrBgEFBQcDCDANBgkqhkiG9w0BAQsFAAOCAQEAF3PeDUJz9mve5pCvUmg4nWJy\n"
      + "zYg0hf8T+vTqdxiRxVvQ4pYHbYLBrM9gsBPSrfyR21OYk3qQNwKHpwBk7c9qFq++\n"
      + "/DuZDTDKQ+HKY/3FV/Niwsn81g1vXMWWgaytdba2P6Pr4XQCwq9gcKmUCENdTSWp\n"
      + "H1lgs/QILOlOTQbibB+Rc5QQufAMFVwHSx5Jwnjy9GmMtur/ci6BSMw/IXVKjA8R\n"
      + "xmaJuc2Ls6c9Cu1w2Ao72o763Kbnxcp9w++aqyEWodnDuE/xaoe56W4D8/QGtw4K\n"
      + "4WQI6kfvIf8jOHJwqUFawnJ5yne3bhSuOg3ojmmlHIaTrnkIOETBQcGKLgOUsA==";

  /**
   * Single lazily created instance, so feature lists stored by one successful verification are
   * visible to every caller of getInstance.
   */
  private static LicenseVerifier sInstance = null;
  private List<Feature> enabledFeatures;
  private List<RealTimeFeature> enabledRealTimeFeatures;
  private List<LoggingFeature> enabledLoggingFeatures;

  /**
   * Private so that instances come only from getInstance.
   */
  private LicenseVerifier() {

  }

  /**
   * Synchronized so that concurrent first calls cannot create two instances.
   */
  public static synchronized LicenseVerifier getInstance() {
    if (sInstance == null) {
      sInstance = new LicenseVerifier();
    }
    return sInstance;
  }

  /**
   * Looks the feature up in the general list stored by the last successful verifyLicense call.
   */
  public boolean isFeatureEnabled(Feature f) {
    return enabledFeatures.contains(f);
  }

  public List<LoggingFeature> getEnabledLoggingFeatures() {
    return enabledLoggingFeatures;
  }

  public List<RealTimeFeature> getEnabledRealTimeFeatures() {
    return enabledRealTimeFeatures;
  }

  /**
   * Returns false while no license has been verified yet, because the list is still null then.
   */
  public boolean hasLoggingFeatures() {
    return enabledLoggingFeatures != null && !enabledLoggingFeatures.isEmpty();
  }

  public boolean hasRealTimeFeatures() {
    return !enabledRealTimeFeatures.isEmpty();
  }

  public boolean hasFeatures() {
    return !enabledFeatures.isEmpty();
  }

  public boolean isRealTimeFeatureEnabled(RealTimeFeature feature) {
    return enabledRealTimeFeatures.contains(feature);
  }

  /**
   * Like hasLoggingFeatures, answers false before any successful verification instead of reading a
   * null list.
   */
  public boolean isLoggingFeatureEnabled(LoggingFeature feature) {
    return enabledLoggingFeatures != null && enabledLoggingFeatures.contains(feature);
  }

  public List<Feature> getEnabledFeatures() {
    return enabledFeatures;
  }

  // Result values
  public static final int RESULT_SUCCESS = 0;
  /**
   * Public codes returned by verifyLicense.
   */
  public static final int ERROR_MALFORMED = 1;
  public static final int ERROR_INVALID_SIGNATURE = 2;
  public static final int ERROR_EXPIRED = 5;

  // Exception values
  private static final int ERROR_CERTIFICATE = -1;
  /**
   * Negative codes for exceptions thrown by the certificate and signature APIs.
   */
  private static final int ERROR_ALGORITHM = -2;
  private static final int ERROR_INTERNAL = -3;
  private static final int ERROR_SIGNATURE = -4;
  private static final int ERROR_INVALID_KEY = -5;

  /**
   * Runs the steps in order (parse, load certificate, expiry, signature), and the first failing
   * step decides the code. Any failure leaves the previously stored feature lists unchanged.
   */
  public int verifyLicense(String licenseBase64, String appID) {
    License l;
    try {
      // Invalid base64 raises IllegalArgumentException and bytes that are not a License raise
      // InvalidProtocolBufferException; both become ERROR_MALFORMED.
      l = License.parseFrom(Base64.decode(licenseBase64, Base64.DEFAULT));
    } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
      logger.error(Throwables.getStackTraceAsString(e));
      return ERROR_MALFORMED;
    }

    X509Certificate key;
    try {
      key = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(Base64.decode(CERTIFICATE_BASE64, Base64.DEFAULT)));
    } catch (CertificateException e) {
      return ERROR_CERTIFICATE;
    }

    // An expiration of 0 means the license never expires; otherwise it is compared with epoch
    // milliseconds. Because this check runs before the signature check, an expired license reports
    // ERROR_EXPIRED even when its signature is bad.
    if (l.getExpiration() != 0 && System.currentTimeMillis() > l.getExpiration()) {
      return ERROR_EXPIRED;
    }

    // Signed payload: app id, then '+'-joined normalized feature names and expiration
    StringBuilder builder = new StringBuilder(appID);

    // Example: for app id "app", features FOO_BAR and BAZ, expiration 1000 and no other features,
    // the signed text is "app+foobar+baz+1000". The order of the fields must match the order the
    // signer used, or verification fails.
    List<Feature> enabledFeatures = l.getEnabledFeaturesList();
    for (Feature f : enabledFeatures) {
      builder.append('+').append(normalizeFeatureName(f.name()));
    }

    // The expiration is added only when it is nonzero, and it sits between the general and the
    // real-time features.
    if (l.getExpiration() != 0) {
      builder.append('+').append(l.getExpiration());
    }

    List<RealTimeFeature> realTimeFeatures = l.getEnabledRealTimeFeaturesList();
    for (RealTimeFeature f : realTimeFeatures) {
      builder.append('+').append(normalizeFeatureName(f.name()));
    }

    List<LoggingFeature> loggingFeatures = l.getEnabledLoggingFeaturesList();
    for (LoggingFeature f : loggingFeatures) {
      builder.append('+').append(normalizeFeatureName(f.name()));
    }

    try {
      Signature publicSignature = Signature.getInstance("SHA256withRSA");
      publicSignature.initVerify(key.getPublicKey());
      // The signature covers the UTF-8 bytes of the rebuilt text, not the raw license bytes.
      publicSignature.update(builder.toString().getBytes(StandardCharsets.UTF_8));

      byte[] signature = l.getSignature().toByteArray();

      boolean verify = publicSignature.verify(signature);
      if (!verify) {
        return ERROR_INVALID_SIGNATURE;
      }
    } catch (NoSuchAlgorithmException e) {
      return ERROR_ALGORITHM;
    } catch (SignatureException e) {
      return ERROR_SIGNATURE;
    } catch (InvalidKeyException e) {
      return ERROR_INVALID_KEY;
    }

    // Reached only after the signature verifies, so the stored lists always come from a license
    // that passed every check.
    this.enabledFeatures = enabledFeatures;
    this.enabledRealTimeFeatures = realTimeFeatures;
    this.enabledLoggingFeatures = loggingFeatures;

    return RESULT_SUCCESS;
  }

  /**
   * Removes underscores and lowercases the name, so "REAL_TIME" becomes "realtime". Locale.ENGLISH
   * keeps the lowercasing independent of the device locale, for example the Turkish dotless i.
   */
  private String normalizeFeatureName(String name) {
    return name.replaceAll("_", "").toLowerCase(Locale.ENGLISH);
  }

  private static final String TAG = LicenseVerifier.class.getSimpleName();

}
