/*
 * Stand-in for the maker's video compressor SDK, a device-bound closed SDK: the output qualities.
 */
package com.torsavex.awesome.file.compress.video;

public enum Quality {
    LOW, MEDIUM, HIGH
}
