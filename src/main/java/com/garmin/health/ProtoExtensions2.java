package com.garmin.health;

import com.garmin.proto.generated.GDICore;
import com.garmin.proto.generated.GDIGarminHealth;
import com.garmin.proto.generated.GDISaMD;
import com.garmin.proto.generated.GDISmartProto;
import com.garmin.proto.generated.GeneratedExtensions;
import com.garmin.proto.generated.SaMDEcg;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;

/**
 * Utility class to help work with proto extensions and reduce some boilerplate code
 */
public class ProtoExtensions2 {

    /**
     * Don't let anyone call it
     */
    private ProtoExtensions2() {

    }

    /**
     * Register all proto extensions at once.
     *
     * @param registry extension registry
     */
    public static void registerExtensions(ExtensionRegistryLite registry) {
        // Register both on the registry used for parsing. Without this, protobuf leaves these
        // extensions as unknown fields and hasExtension() returns false.
        GeneratedExtensions.registerAllExtensions(registry);
        GDISaMD.registerAllExtensions(registry);
    }

    /**
     * Function to get an unwrapped GDISaMD.Service from its
     * GDISmartProto.Smart wrapper.
     *
     * @param wrapper the container
     * @return           the unwrapped GDISaMD.Service message
     */
    public static GDISaMD.Service getServiceExtension(GDISmartProto.Smart wrapper) {
        // A null wrapper or a missing extension gives null.
        if (wrapper != null
            && wrapper.hasExtension(GeneratedExtensions.serviceExtension)) {
            return wrapper.getExtension(GeneratedExtensions.serviceExtension);
        }
        return null;
    }

    /**
     * Places the service in the Smart message's serviceExtension.
     */
    private static GDISmartProto.Smart wrapService(GDISaMD.Service obj) {
        return GDISmartProto.Smart.newBuilder()
            .setExtension(GeneratedExtensions.serviceExtension, obj)
            .build();
    }

    public static GDISmartProto.Smart fromEcgService(SaMDEcg.Service.Builder obj) {
        // The builder is built when this is called, and the ECG service is stored as serialized
        // bytes inside GDISaMD.Service.
        return wrapService(
            GDISaMD.Service.newBuilder()
            .setEcgService(obj.build().toByteString())
            .build()
        );
    }

    public static GDISmartProto.Smart fromGarminHealthService(GDIGarminHealth.Service.Builder obj) {
        // Same as fromEcgService, but in the Garmin Health field.
        return wrapService(
            GDISaMD.Service.newBuilder()
            .setGarminHealthService(obj.build().toByteString())
            .build()
        );
    }

    /**
     * Sets the SaMD capabilities extension of GDICore's FeatureCapabilitiesRequest.
     *
     * @param reqBuilder The request being built, into which the capabilities will be set.
     * @param svcCaps    The capabilities, already serialized into a ByteString
     */
    public static void setFeatureCapabilitiesExtension(GDICore.FeatureCapabilitiesRequest.Builder reqBuilder, ByteString svcCaps) {
        // Replaces any value already set on the builder.
        reqBuilder.setExtension(GDISaMD.featureCapabilitiesRequestExtension, svcCaps);
    }

    /**
     * Gets the SaMD capabilities extension of a FeatureCapabilitiesResponse.
     * @param response   extended response to parse.
     * @return           ByteString representing the object, or null if missing or empty.
     */
    public static ByteString getFeatureCapabilitiesExtension(GDICore.FeatureCapabilitiesResponse response) {
        // Returns null both when the extension is absent and when it holds an empty ByteString.
        return response.hasExtension(GDISaMD.featureCapabilitiesResponseExtension) ?
                response.getExtension(GDISaMD.featureCapabilitiesResponseExtension).isEmpty() ? null
                        : response.getExtension(GDISaMD.featureCapabilitiesResponseExtension) : null;
    }
}
