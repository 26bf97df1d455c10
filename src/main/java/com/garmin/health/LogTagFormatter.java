package com.garmin.health;

/**
 * Log tags that tell the SDK's parts and their instances apart.
 */
public final class LogTagFormatter {
    private LogTagFormatter() {
    }

    /**
     * @return e.g. "GDI#SystemEventCompat@1b2c3d[C0:FF:EE:00:00:01]"
     */
    public static String format(String prefix, String name, Object owner, String... details) {
        StringBuilder tag = new StringBuilder(prefix).append(name).append('@')
                .append(Integer.toHexString(System.identityHashCode(owner)));
        for (String detail : details) tag.append('[').append(detail).append(']');
        return tag.toString();
    }
}
