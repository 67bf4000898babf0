// Stand-in for the device's Google Play services location (the fused location provider), which the
// Android host here (Robolectric) lacks: the client it hands out answers getLastLocation with the
// device's last known location from its LocationManager (GPS first, then network). The tests
// install it through robolectric.properties, as the device would have Play services.
package stubdevice;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return getFusedLocationProviderClient((Context) activity);
    }

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager locations = context.getSystemService(LocationManager.class);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getLastLocation") && method.getParameterCount() == 0) {
                        Location last = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        return Tasks.forResult(last != null ? last : locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
