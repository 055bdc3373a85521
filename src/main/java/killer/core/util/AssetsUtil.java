/*
 * Reads a whole file from the app's bundled assets as UTF-8 text using Commons IO. It returns null
 * instead of throwing when the file can't be opened or read.
 */
package killer.core.util;

import android.content.Context;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtil {

    /**
     * 读取 assets 中的文本文件，读取失败返回 null
     */
    public static String readFileString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
