/*
 * Exposes the alpha of a ViewGroup's direct children as one animatable Float property. set stores
 * the value in a view tag and then copies it onto each current child, and get reads that tag back,
 * giving 1 when nothing has been set.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

/** Property setting alpha on all children of a ViewGroup. */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> childrenAlphaProperty =
            new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        Float alphaTag = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
        return alphaTag != null ? alphaTag : Float.valueOf(1F);
    }

    @Override
    public void set(ViewGroup object, Float value) {
        float alpha = value;
        object.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
        int childCount = object.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only children present at this moment are updated, so a child added later keeps its
            // own alpha until the next set.
            object.getChildAt(i).setAlpha(alpha);
        }
    }
}
