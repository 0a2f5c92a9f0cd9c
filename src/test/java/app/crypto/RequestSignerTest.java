/*
 * Checks RequestSigner.signUrl against a signature the test computes from the expected canonical
 * parameter string. The query string, the extra parameters and the header parameters are merged,
 * sorted by key, encoded and joined with no separators.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private static String doubleMd5(String query, String suffix) {
        // The expected signature is md5 of (md5(query + suffix) + suffix), with the same suffix
        // used in both rounds.
        return Md5Util.md5(Md5Util.md5(query + suffix) + suffix);
    }

    @Test
    public void signsTheSortedMergeOfQueryAndExtraParams() {
        Map<String, String> extra = new HashMap<>();
        extra.put("b", "x y");
        Map<String, String> header = new HashMap<>();
        header.put("a", "1*");
        // Key a comes from the header map, b from the extras, and c and d from the URL. The query
        // part d has no value, so it becomes "d=".
        String sign = RequestSigner.signUrl("https://h.example/p?c=3&d", extra, header, "K");
        // values lose their blanks, are URL-encoded with * as %2A; pairs follow each other in key order
        assertEquals(doubleMd5("a=1%2Ab=xyc=3d=", "K"), sign);
    }

    @Test
    public void queryValueWithEqualsSignsIsSignedWhole() {
        String sign = RequestSigner.signUrl("https://h.example/p?t=YWI=&u=1", null, null, "K");
        // Only the first '=' splits the key from the value. The rest of the value is kept and
        // encoded as %3D.
        assertEquals(doubleMd5("t=YWI%3Du=1", "K"), sign);
    }

    @Test
    public void emptyParamsSignAsOneEqualsOne() {
        // With no parameters from any source, the string that is signed is "1=1".
        assertEquals(doubleMd5("1=1", "K"), RequestSigner.signUrl("https://h.example/p", null, null, "K"));
    }
}
