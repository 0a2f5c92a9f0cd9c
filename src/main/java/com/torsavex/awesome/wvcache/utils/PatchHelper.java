package com.torsavex.awesome.wvcache.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Applies a bsdiff patch to the old file and writes the result to the new file.
 */
public final class PatchHelper {

    public static boolean applyPatch(String oldFilePath, String newFilePath, String patchFilePath) {
        try (OutputStream out = new FileOutputStream(newFilePath)) {
            Patch.patch(Files.readAllBytes(new File(oldFilePath).toPath()), Files.readAllBytes(new File(patchFilePath).toPath()), out);
            return true;
        } catch (Exception e) {
            WVCacheLogger.error("[PatchHelper] applyPatch failed: %s", String.valueOf(e));
            return false;
        }
    }
}
