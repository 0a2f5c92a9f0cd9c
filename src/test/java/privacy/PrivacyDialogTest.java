/*
 * Tests PrivacyDialog shown as a fragment. show() builds the dialog with a listener that appends
 * "agree" or "disagree" to answers and shows it under the tag "privacy". The test checks that the
 * dialog cannot be cancelled and that agree removes it. It then checks that disagree on a second
 * dialog adds its answer after the first.
 */
package privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.cylavik.android.sellcar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    private final List<String> answers = new ArrayList<>();

    private PrivacyDialog show(FragmentActivity activity) {
        PrivacyDialog dialog = new PrivacyDialog(activity, true, new PrivacyDialogListener() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onDisagree() {
                answers.add("disagree");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "privacy");
        // Idling commits the fragment transaction and creates the view, which requireView needs.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void eachButtonClosesTheDialogAndGivesItsAnswer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrivacyDialog dialog = show(activity);
        assertFalse(dialog.isCancelable());
        dialog.requireView().findViewById(R.id.privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the click and an idle, no fragment remains under the tag, so agree has closed the
        // dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("privacy"));

        show(activity).requireView().findViewById(R.id.privacy_disagree).performClick();
        // The list keeps the order of the clicks: agree from the first dialog, then disagree from
        // the second.
        assertEquals(List.of("agree", "disagree"), answers);
    }
}
