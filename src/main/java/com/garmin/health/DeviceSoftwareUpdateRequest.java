/*
 * Holds a request body of device XML plus a delta flag, with Gson mapping each field to the JSON
 * key named in its @SerializedName. Values can be set through plain setters or through the with*
 * methods, which return this so calls can be chained. equals, hashCode and toString all cover both
 * fields.
 */
package com.garmin.health;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DeviceSoftwareUpdateRequest {

    @SerializedName("garminDeviceXml")
    private String garminDeviceXml = null;

    /**
     * Defaults to true, so a request built only with withGarminDeviceXml still asks for deltas;
     * garminDeviceXml starts as null.
     */
    @SerializedName("enableDeltas")
    private Boolean enableDeltas = true;

    public DeviceSoftwareUpdateRequest withGarminDeviceXml(String garminDeviceXml) {
        this.garminDeviceXml = garminDeviceXml;
        return this;
    }

    public String getGarminDeviceXml() {
        return garminDeviceXml;
    }

    public void setGarminDeviceXml(String garminDeviceXml) {
        this.garminDeviceXml = garminDeviceXml;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // request even when the fields are identical.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceSoftwareUpdateRequest that = (DeviceSoftwareUpdateRequest)o;

        // Objects.equals treats two null fields as equal.
        return Objects.equals(this.garminDeviceXml, that.garminDeviceXml) &&
            Objects.equals(this.enableDeltas, that.enableDeltas);
    }

    @Override
    public int hashCode() {
        return Objects.hash(garminDeviceXml, enableDeltas);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class DeviceSoftwareUpdateRequest {\n");
        sb.append("    garminDeviceXml: ").append(toIndentedString(garminDeviceXml)).append("\n");
        sb.append("    enableDeltas: ").append(toIndentedString(enableDeltas)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    public Boolean getEnableDeltas() {
        return enableDeltas;
    }

    public DeviceSoftwareUpdateRequest withEnableDeltas(Boolean enableDeltas) {
        this.enableDeltas = enableDeltas;
        return this;
    }

    public void setEnableDeltas(Boolean enableDeltas) {
        this.enableDeltas = enableDeltas;
    }


    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
