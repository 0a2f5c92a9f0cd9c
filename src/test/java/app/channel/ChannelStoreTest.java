/*
 * Tests how ChannelStore.ChannelManager finds the channel: from manifest meta-data when no other
 * channel is present, or from a stored channel after one has been activated. The in-memory channel
 * is reset around each test, so init() looks it up again.
 */
package app.channel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.cylavik.android.sellcar.base.model.ChannelModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.SellCarPrefs;

@RunWith(RobolectricTestRunner.class)
public class ChannelStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        SellCarPrefs.getInstance().init(context);
        // Without this reset, init() would keep a channel left over from an earlier test.
        ChannelStore.ChannelManager.setCurrentChannel(null);
    }

    /** The channel is kept for the process: the next test starts from the manifest's again. */
    @After
    public void tearDown() {
        ChannelStore.ChannelManager.setCurrentChannel(null);
    }

    @Test
    public void withoutAnApkChannelTheManifestChannelIsSplitIntoItsTwoParts() {
        // The expected values are "sellcar" and "android", split into two parts, with "meta-data"
        // as their recorded source.
        ChannelStore.ChannelManager.init(context);
        ChannelModel channel = ChannelStore.ChannelManager.getChannel();
        assertEquals("sellcar", channel.getCaS());
        assertEquals("android", channel.getCaN());
        assertEquals("meta-data", channel.getSource());
    }

    @Test
    public void anActivatedChannelIsRestoredOnTheNextStart() {
        ChannelStore.ChannelManager.init(context);
        ChannelModel model = new ChannelModel();
        model.setCaS("partner");
        model.setCaN("ios");
        // updateChannel is expected to store the channel so that it outlives the in-memory value.
        ChannelStore.ChannelManager.updateChannel(model);

        // Dropping the in-memory channel before init() proves that "partner" comes back from
        // storage and not from memory.
        ChannelStore.ChannelManager.setCurrentChannel(null);
        ChannelStore.ChannelManager.init(context);
        assertEquals("partner", ChannelStore.ChannelManager.getChannel().getCaS());
    }
}
