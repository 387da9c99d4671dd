// Part of the shop-server stand-in's start: the host keeps a program's preferences between starts,
// as a device does. Under the start they live in <data folder>/shared_prefs.
package shopserver;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StoredPreferences extends ShadowContextImpl {

    @Implementation
    protected File getSharedPreferencesPath(String name) {
        return new File(ShopServer.sharedData(), "shared_prefs/" + name + ".xml");
    }
}
