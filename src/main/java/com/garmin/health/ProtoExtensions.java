/*
 * Static helpers for protobuf extensions. registerExtensions adds two generated extension sets to
 * a registry; parsing can only recognize those extension fields through a registry that has them.
 * getService and getServerCapabilities read extension fields and return null when they are absent.
 * buildSmart and attachCapabilities set those fields.
 */
package com.garmin.health;

import com.garmin.proto.generated.GDICore;
import com.garmin.proto.generated.GDIGarminConnect;
import com.garmin.proto.generated.GDISmartProto;
import com.garmin.proto.generated.GarminConnectSmartExtension;
import com.google.protobuf.ExtensionRegistryLite;

public class ProtoExtensions {
  /**
   * Private constructor, because the class holds only static helpers.
   */
  private ProtoExtensions() {}

  public static void registerExtensions(ExtensionRegistryLite registry) {
    GarminConnectSmartExtension.registerAllExtensions(registry);
    GDIGarminConnect.registerAllExtensions(registry);
  }

  public static GDIGarminConnect.Service getService(GDISmartProto.Smart proto) {
    // A null proto also yields null.
    if (proto != null && proto.hasExtension(GarminConnectSmartExtension.garminConnectService)) {
      return proto.getExtension(GarminConnectSmartExtension.garminConnectService);
    }
    return null;
  }

  public static GDISmartProto.Smart buildSmart(GDIGarminConnect.Service.Builder service) {
    return GDISmartProto.Smart.newBuilder()
        .setExtension(GarminConnectSmartExtension.garminConnectService, service.build())
        .build();
  }

  public static void attachCapabilities(
      GDICore.FeatureCapabilitiesRequest.Builder req,
      GDIGarminConnect.ClientFeatureCapabilities.Builder capabilities) {
    req.setExtension(GDIGarminConnect.clientFeatureCapabilities, capabilities.build());
  }

  public static GDIGarminConnect.ServerFeatureCapabilities getServerCapabilities(
      GDICore.FeatureCapabilitiesResponse response) {
    if (response.hasExtension(GDIGarminConnect.serverFeatureCapabilities)) {
      return response.getExtension(GDIGarminConnect.serverFeatureCapabilities);
    }
    return null;
  }
}
