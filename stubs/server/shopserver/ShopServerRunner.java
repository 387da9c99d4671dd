// Part of the shop-server stand-in: the Robolectric runner of the tests and the start. It serves the
// shop server of this JVM to the program (ShopServer stays outside Robolectric's class loader, so
// tests and the runner share it) and points the program's own setting Constant.BASE_HOST at it
// before the manifest's Application starts. As Android does, its toasts take a null text at
// makeText (the programs set the text after).
package shopserver;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowToast;

public class ShopServerRunner extends RobolectricTestRunner {

    /** The programs' settings objects: com.syrazo.nestle (app) and com.belravex.store (business). */
    private static final String[] CONSTANTS = {"com.syrazo.nestle.Constant", "com.belravex.store.Constant"};

    public ShopServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] shadows = super.getExtraShadows(method);
        shadows = Arrays.copyOf(shadows, shadows.length + 1);
        shadows[shadows.length - 1] = NullTextToast.class;
        return shadows;
    }

    /** Toast.makeText(context, null, duration) then setText(text), as Android takes it. */
    @Implements(android.widget.Toast.class)
    public static class NullTextToast extends ShadowToast {
        @Implementation
        protected static android.widget.Toast makeText(android.content.Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("shopserver.ShopServer").doNotAcquireClass("shopserver.ShopServer$Request")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        String data = System.getProperty("shop.data", "");
        if (!data.isEmpty() && !ShopServer.shared().data().equals(new File(data))) {
            ShopServer.shared().use(new File(data));
        }
        String url = ShopServer.shared().url();
        for (String name : CONSTANTS) {
            Class<?> constant;
            try {
                constant = sandbox.getRobolectricClassLoader().loadClass(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            constant.getMethod("setBASE_HOST", String.class).invoke(constant.getField("INSTANCE").get(null), url);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
