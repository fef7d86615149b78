package om.example.hxjblinklibrary.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hxjblinklibrary.R;
import com.example.hxjblinklibrary.blinkble.mult.profile.proximity.ProximityService;
import com.example.hxjblinklibrary.stub.lock.LockProtocol;
import com.example.hxjblinklibrary.stub.lock.StandInLock;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import no.nordicsemi.android.ble.BleServerManager;
import no.nordicsemi.android.ble.observer.ServerObserver;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Host activity for the list and dialog tests; it applies an AppCompat theme before
     * super.onCreate because AppCompatActivity refuses to build its window decor under a
     * non-AppCompat theme.
     */
    public static class ThemedActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void serverOffersTheLockService() throws Exception {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlinkyServerManager manager = new BlinkyServerManager(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous observer set a flag the test reads afterward,
        // since a local boolean cannot be assigned from inside it.
        boolean[] ready = {false};
        manager.setServerObserver(new ServerObserver() {
            @Override
            public void onServerReady() {
                ready[0] = true;
            }

            @Override
            public void onDeviceConnectedToServer(android.bluetooth.BluetoothDevice device) {
            }

            @Override
            public void onDeviceDisconnectedFromServer(android.bluetooth.BluetoothDevice device) {
            }
        });
        assertTrue(manager.open());
        // The library keeps the opened server in a private field named server, and reflection
        // reaches it so the test can drive the server's callback by hand.
        Field field = BleServerManager.class.getDeclaredField("server");
        field.setAccessible(true);
        BluetoothGattServer server = (BluetoothGattServer) field.get(manager);
        // The Bluetooth stack confirms the service, as the host's would.
        BluetoothGattServerCallback stack = shadowOf(server).getGattServerCallback();
        // Status 0 is GATT_SUCCESS. The ready flag is read only after this call, so onServerReady
        // is checked as following the confirmation of the single service.
        stack.onServiceAdded(0, server.getServices().get(0));
        assertTrue(ready[0]);
        assertEquals(1, server.getServices().size());
        // Looked up by its UUID, as BlinkyManager does: fff1 takes writes, fff2 notifies.
        BluetoothGattService service = server.getService(BlinkyManager.SERVICE_UUID);
        assertTrue((service.getCharacteristic(BlinkyManager.WRITE_CHARACTERISTIC_UUID).getProperties()
                & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0);
        BluetoothGattCharacteristic notify = service.getCharacteristic(BlinkyManager.NOTIFY_CHARACTERISTIC_UUID);
        assertTrue((notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0);
        // Without the 2902 client configuration descriptor a central has no way to switch the
        // notifications on.
        assertTrue(notify.getDescriptor(StandInLock.CCCD) != null);
    }

    @Test
    public void deviceListShowsManagedLocksAndDisconnectsOne() {
        LockProtocol first = LockProtocol.install("AA:BB:CC:DD:EE:31");
        LockProtocol second = LockProtocol.install("AA:BB:CC:DD:EE:32");
        // onBind is called directly on the created service to get the binder without binding
        // through a context.
        ProximityService.ProximityBinder binder = (ProximityService.ProximityBinder)
                Robolectric.buildService(ProximityService.class).create().get().onBind(null);
        binder.connect(first.lock.device);
        binder.connect(second.lock.device);
        assertTrue(StandInLock.runUntil(() -> binder.isReady(first.lock.device) && binder.isReady(second.lock.device), 10000));

        AppCompatActivity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new DeviceAdapter(binder));
        activity.setContentView(list);
        // Runs the main looper's pending work so the RecyclerView lays out its rows before they
        // are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        // Row 1 holds the second lock, so the rows follow the connect order.
        View row = list.getChildAt(1);
        assertEquals("AA:BB:CC:DD:EE:32", ((TextView) row.findViewById(R.id.address)).getText().toString());
        assertEquals(second.lock.device.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        // A lock that is already ready shows no progress indicator.
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());

        // Disconnecting from row 0 must close only the first lock's link. The second lock keeps
        // its one link and the list drops to a single row.
        list.getChildAt(0).findViewById(R.id.action_disconnect).performClick();
        assertTrue(StandInLock.runUntil(() -> first.lock.links.isEmpty(), 5000));
        assertEquals(1, list.getChildCount());
        assertEquals(1, second.lock.links.size());
    }

    @Test
    public void nameDialogShowsOnlyWithItsArgument() {
        AppCompatActivity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        // newInstance puts the name into the fragment's arguments, which is what lets the dialog
        // show.
        NameDialogFragment dialog = NameDialogFragment.newInstance("Front door");
        dialog.show(activity.getSupportFragmentManager(), "name");
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());

        // Built without newInstance, the fragment has no arguments. show only schedules a
        // transaction, so executePendingTransactions sits inside the lambda to make the
        // IllegalStateException surface there.
        NameDialogFragment bare = new NameDialogFragment();
        assertThrows(IllegalStateException.class, () -> {
            bare.show(activity.getSupportFragmentManager(), "bare");
            activity.getSupportFragmentManager().executePendingTransactions();
        });
    }
}
