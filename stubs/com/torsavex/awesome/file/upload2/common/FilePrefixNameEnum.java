/*
 * Stand-in for the maker's upload SDK, which no registry serves: the kinds of file key, told by the
 * key's prefix, which decide how a key becomes an address.
 */
package com.torsavex.awesome.file.upload2.common;

public enum FilePrefixNameEnum {
    /** Kept on the upload server's own file host; the address is built on the device. */
    LOCAL("local/"),
    /** Kept on Bos; built on the device. */
    BOS("bos/"),
    /** Moved to the new file host; built on the device. */
    MIGRATED("migrated/"),
    /** Kept elsewhere; the server gives the address. */
    REMOTE("remote/"),
    /** Private; only the server gives an (expiring) address. */
    PRIVATE("private/"),
    /** Signed by the server per request. */
    SIGNED("signed/"),
    /** Resolved by the server. */
    RESOLVED("resolved/");

    public final String prefix;

    FilePrefixNameEnum(String prefix) {
        this.prefix = prefix;
    }

    public boolean matches(String key) {
        return key != null && key.startsWith(prefix);
    }

    /** The name of the key's kind, "" for a key of no known kind. */
    public static String checkPrefixName(String key) {
        for (FilePrefixNameEnum kind : values()) {
            if (kind.matches(key)) {
                return kind.name();
            }
        }
        return "";
    }
}
