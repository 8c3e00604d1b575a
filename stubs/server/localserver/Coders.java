// Part of the local chat-service replacement: the RC4 coders of one socket, keyed by the key frame
// the server sent (one per direction, as the app's workers do).
package localserver;

import java.nio.charset.StandardCharsets;

public class Coders {
    private final Rc4 income;
    private final Rc4 send;

    public Coders(byte[] key) {
        income = new Rc4(key);
        send = new Rc4(key);
    }

    public String decode(byte[] data) {
        income.process(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    public byte[] encode(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        send.process(data);
        return data;
    }

    static class Rc4 {
        private final int[] s = new int[256];
        private int x;
        private int y;

        Rc4(byte[] key) {
            for (int i = 0; i < 256; i++) s[i] = i;
            for (int i = 0, j = 0; i < 256; i++) {
                j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
            }
        }

        void process(byte[] data) {
            for (int k = 0; k < data.length; k++) {
                x = (x + 1) & 0xff;
                y = (y + s[x]) & 0xff;
                int t = s[x];
                s[x] = s[y];
                s[y] = t;
                data[k] ^= s[(s[x] + s[y]) & 0xff];
            }
        }
    }
}
