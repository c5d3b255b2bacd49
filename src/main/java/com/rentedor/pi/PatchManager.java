package com.rentedor.pi;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * bspatch: builds the new file from the old file and a bsdiff patch.
 */
public abstract class PatchManager {
    /**
     * @return 0 on success, -1 on failure
     */
    public static int patch(String oldPath, String newPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(FileIOUtils.readFile2BytesByStream(oldPath), FileIOUtils.readFile2BytesByStream(patchPath), out);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
