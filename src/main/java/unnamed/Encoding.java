/*
 * Character encodings available to the program, each mapped to its Charset.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public enum Encoding {
    UTF8(StandardCharsets.UTF_8);

    final Charset charset;

    Encoding(Charset charset) {
        this.charset = charset;
    }
}
