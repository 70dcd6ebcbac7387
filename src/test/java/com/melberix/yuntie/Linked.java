package com.melberix.yuntie;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.ui.index.IndexFragment;
import com.melberix.yuntie.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** The main screen linked as the app links it: the home tab connected to a patch, the socket service running. */
public final class Linked {

    private Linked() {
    }

    /** The home tab once it has found and connected the powered patch and shows its first report. */
    public static IndexFragment home(Patch patch) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        patch.powerOn();
        IndexFragment index = Tab.open(R.id.rb_main_state, IndexFragment.class);
        TextView battery = (TextView) index.getView().findViewById(R.id.tv_battery);
        Async.until(() -> SPUtil.getBoolean(app, "is_connect", false) && (patch.battery + "%").equals(battery.getText().toString()), 15000);
        return index;
    }

    /** Runs the socket service the main screen started, once it is linked to the socket stand-in. */
    public static ServiceController<MinaService> socket(Backend backend) {
        ServiceController<MinaService> mina = Robolectric.buildService(MinaService.class, started(MinaService.class)).create();
        Async.until(() -> !backend.socket.online.isEmpty());
        return mina;
    }

    /** The next start of this service the app asked for, once it has asked. */
    public static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        Async.until(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
