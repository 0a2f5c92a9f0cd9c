package testsupport;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingUtil;

import java.lang.reflect.Method;

/**
 * Adds the uc module's binding mapper to DataBindingUtil's mappers. The app's mapper, which
 * collects it as a dependency, is not in the build yet.
 */
public final class UcBindings {
    private UcBindings() {
    }

    public static void register() throws Exception {
        Method add = DataBindingUtil.class.getDeclaredMethod("addMapper", DataBinderMapper.class);
        add.setAccessible(true);
        add.invoke(null, new com.torsavex.awesome.uc.ui.cylavik.DataBinderMapperImpl());
    }
}
