/*
 * Shows the devices managed by a proximity service binder in a RecyclerView, one row per device
 * with its name, address and a progress bar. Rows are read straight from the binder's
 * managed-device list, so the notify methods only tell the view which rows to redraw after the
 * service has changed that list. A row's disconnect button asks the service to drop that device
 * and then redraws the whole list.
 */
package om.example.hxjblinklibrary.device;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hxjblinklibrary.R;
import com.example.hxjblinklibrary.blinkble.mult.profile.proximity.ProximityService;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    /**
     * The list returned by the binder; the adapter itself never adds to it or removes from it.
     */
    public final List<BluetoothDevice> devices;


    public final ProximityService.ProximityBinder service;

    public DeviceAdapter(final ProximityService.ProximityBinder service) {
        this.service = service;
        this.devices = service.getManagedDevices();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_feature_proximity_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceViewHolder holder, final int position) {
        holder.showDevice(devices.get(position));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * A device not found in the list is reported as inserted at the last position; a device
     * already present is reported as changed at its index.
     */
    public void addOrUpdateDevice(final BluetoothDevice device) {
        final int index = devices.indexOf(device);
        if (index == -1) {
            notifyItemInserted(devices.size() - 1);
        } else {
            notifyItemChanged(index);
        }
    }

    /**
     * The device argument is ignored; every row is rebound.
     */
    public void refreshList(BluetoothDevice device){
        notifyDataSetChanged();
    }

    /**
     * A device that is not in the list is skipped, so no row is redrawn for it.
     */
    public void notifyDeviceChanged(final BluetoothDevice device) {
        final int index = devices.indexOf(device);
        if(index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Behaves the same as notifyDeviceChanged.
     */
    public void updateDevice(final BluetoothDevice device) {
        final int index = devices.indexOf(device);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView addressView;
        public ImageButton findButton;
        public ProgressBar progressBar;
        public DeviceViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            addressView = itemView.findViewById(R.id.address);
            TextView battery = itemView.findViewById(R.id.battery);
            findButton = itemView.findViewById(R.id.action_find_silent);
            progressBar = itemView.findViewById(R.id.progress);

            findButton.setOnClickListener(this::onFindClick);
            itemView.findViewById(R.id.action_disconnect).setOnClickListener(this::onDisconnectClick);
        }

        private void onFindClick(View v) {
            final int position = getAdapterPosition();
            BluetoothDevice bluetoothDevice = devices.get(position);
        }

        /**
         * Disconnects the device shown in this row, then redraws all rows so the list reflects the
         * service's state.
         */
        private void onDisconnectClick(View v) {
            final int position = getAdapterPosition();
            final BluetoothDevice bluetoothDevice = devices.get(position);
            service.disconnect(bluetoothDevice);
            refreshList(bluetoothDevice);
        }

        public final void showDevice(BluetoothDevice device){
            // The progress bar stays visible until the service reports the device as ready.
            boolean ready = service.isReady(device);
            nameView.setText(device.getName());
            addressView.setText(device.getAddress());
            Log.e("DeviceAdapter","ready: "+ready);
            progressBar.setVisibility(ready ? View.GONE : View.VISIBLE);

        }
    }
}
