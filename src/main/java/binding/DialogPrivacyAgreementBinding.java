package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import com.cylavik.android.sellcar.R;
import databinding.StaticBinding;

/**
 * Binding of layout dialog_privacy_agreement: the privacy terms with agree and disagree.
 */
public class DialogPrivacyAgreementBinding extends StaticBinding {
    /** Views without a binding tag, found by id: id to slot (0 is the root). */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.privacy_agree, 1);
        sViewsWithIds.put(R.id.privacy_disagree, 2);
    }

    public final Button privacyAgree;
    public final Button privacyDisagree;

    public DialogPrivacyAgreementBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private DialogPrivacyAgreementBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.privacyAgree = (Button) bindings[1];
        this.privacyDisagree = (Button) bindings[2];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
