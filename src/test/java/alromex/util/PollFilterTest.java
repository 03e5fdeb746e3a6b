package alromex.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PollFilterTest {

    /** The -waitfiles loop of Loader reads lines until read throws: it must end at the end of input. */
    @Test(timeout = 5000)
    public void stdinLoopEndsAtEndOfInput() throws Exception {
        InputStreamReader in = new InputStreamReader(new PollFilter(
                new ByteArrayInputStream("-open\ngame.sgf\n".getBytes(StandardCharsets.UTF_8))));
        StringBuilder lines = new StringBuilder();
        try {
            // The loop has no end test, so only an IOException ends it. If read returned -1 at end
            // of input instead, the loop would run until the timeout.
            for (;;) {
                int ch = in.read();
                lines.append((char) ch);
            }
        } catch (IOException e) {
            assertEquals("-open\ngame.sgf\n", lines.toString());
            return;
        }
    }
}
