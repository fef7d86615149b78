package om.example.hxjblinklibrary.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction;
import com.example.hxjblinklibrary.blinkble.profile.data.CommandData;
import com.example.hxjblinklibrary.blinkble.profile.data.FormattedData;
import com.example.hxjblinklibrary.blinkble.profile.data.HXMutableData;
import com.example.hxjblinklibrary.blinkble.utils.ByteUtil;

import java.util.Arrays;
import java.util.UUID;

import no.nordicsemi.android.ble.callback.BeforeCallback;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.InvalidRequestCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataMerger;
import no.nordicsemi.android.ble.data.DataStream;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

import om.example.hxjblinklibrary.base.BaseBleManager;
import om.example.hxjblinklibrary.blinky.BlinkyCallbacks;
import om.example.hxjblinklibrary.callback.RawNotifyDataCallback;

/**
 * Opens an encrypted session with the lock. The device first sends a session id. For key index 1 or 2
 * a dynamic key request follows, then the returned session key encrypts the auth request. After a
 * successful control reply the pending command is sent.
 */
public class BlinkyManager extends BaseBleManager<BlinkyCallbacks> {
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");


	public BluetoothGattCharacteristic notifyCharacteristic;
	public BluetoothGattCharacteristic writeCharacteristic;

	public boolean sessionOpened;
	public boolean authorized;

	public String defaultKey = "mQ3cJOATdERLW1a5";
	public String sessionKey = "";

	public BlinkyAuthAction authAction;
	public long sessionId;
	public boolean servicesSupported;

	public BlinkyManager(@NonNull final Context context) {
		super(context);
	}

	@Override
	public BleManagerGattCallback getGattCallback() {
		return new BleManagerGattCallback() {
			// Registers the merger and callback for incoming notifications and enables them.
			@Override
			public void initialize() {

				setNotificationCallback(notifyCharacteristic)
						.merge(new HsjDataMerger())
						.with(dataReceivedCallback);
				enableNotifications(notifyCharacteristic).enqueue();
			}

			// This method will be called for every device and could be used to verify services.
			@Override
			public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
				final BluetoothGattService service = gatt.getService(SERVICE_UUID);
				if (service != null) {
					writeCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
					notifyCharacteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
				}

				// Zero when the characteristic is missing, so the property test below fails.
				int rxProperties = writeCharacteristic != null ? writeCharacteristic.getProperties() : 0;
				boolean writeWithoutResponse = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;

				servicesSupported = notifyCharacteristic != null
						&& writeCharacteristic != null
						&& writeWithoutResponse;
				return servicesSupported;
			}

			// This method will be called when the device gets disconnected. You
			// should release or reset all the resources used, eg. stop timers, clear fields, etc.
			@Override
			public void onDeviceDisconnected() {
				// Clears per-connection state, so a new connection must repeat the whole
				// handshake.
				notifyCharacteristic = null;
				writeCharacteristic = null;
				authorized = false;
				sessionOpened = false;
			}

			@Override
			protected void onServicesInvalidated() {
				notifyCharacteristic = null;
				writeCharacteristic = null;
			}
		};
	}

	public LogSession logSession;

	@Override
	public void log(final int priority, @NonNull final String message) {
		// The priority is a Log.X constant, while the Logger accepts it's log levels.
		Logger.log(logSession, LogContract.Log.Level.fromPriority(priority), message);
	}

	// The service cache is cleared on disconnection only when the required services were not found.
	@Override
	public boolean shouldClearCacheWhenDisconnected() {
		return !servicesSupported;
	}

	public DataReceivedCallback dataReceivedCallback = new RawNotifyDataCallback() {

		// Picks the key used for the given key index.
		@Override
		public String resolveString(BluetoothDevice device, Integer keyIndex) {
			// Index 3 uses the session key and 2 and 7 the DNA key; authAction must be set
			// before those arrive, or this throws.
			if (keyIndex == 3) {
				return sessionKey;
			} else if(keyIndex == 2 || keyIndex == 7) {
				return authAction.getDnaKey();
			}else{
				return defaultKey;
			}
		}

		@Override
		public void onResponse(@NonNull final BluetoothDevice device,
		                @NonNull final Response response) {
			if (mCallbacks != null) {
				mCallbacks.onResponse(device, response);
			}
			// Any failed response ends the open session.
			if (!response.isSuccessful()) {
				sessionOpened = false;
			}
		}

		@Override
		public void onFormattedData(@NonNull final BluetoothDevice device,
		                            @NonNull final FormattedData responseData) {
			if (mCallbacks != null) {
				mCallbacks.onDataReceived(device, responseData);
			}
			this.onResponse(device, toResponse(responseData));
		}

		@Override
		public void onAesKeyPackage(@NonNull final BluetoothDevice device,
		                            @NonNull final FormattedData responseData,
		                            final Integer keyIndex) {
			BlinkyManager.this.log(Log.INFO, "F1 ---> :aes fun rev device = [" + device + "]");
			// Only a status of 1 with a non-empty key continues to the auth request; anything else
			// reports an error with code 240.
			if (responseData.getStatus() == 1) {
				sessionKey = responseData.getBody().getStringValue(0);
				if (!TextUtils.isEmpty(sessionKey)) {
					writeData(CommandData.requestAuthorData(authAction.getAuthCode(), responseData.getIsHxjLi()).encyptFun03(sessionKey, sessionId, authAction.getKeyGroupId()));
				} else {
					this.onResponse(device, Response.error(CommandData.CMD_SESSION_ID, 65282));
				}
			} else {
				this.onResponse(device, Response.error(CommandData.CMD_SESSION_ID, responseData.getStatus()));
			}
		}

		@Override
		public void onProtocolData(@NonNull final BluetoothDevice device,
		                           @NonNull final FormattedData responseData) {
			if (mCallbacks != null) {
				mCallbacks.onProtocolData(device, responseData);
			}
		}

		@Override
		public void handleSessionPackage(BluetoothDevice device, FormattedData responseData, Integer keyIndex) {
			BlinkyManager.this.log(Log.INFO, "F0 ---> :session rev device = [" + device.getAddress() + "], sessionId = [" + responseData
					+ "], protocolFlags = [" + keyIndex + "]");
			int errorCode;
			if (responseData.getStatus() == 1) {
				sessionId = responseData.getSessionId();
				// A session id of zero is treated as a failure. Key index 1 encrypts with the default
				// key and 2 with the DNA key. Any other index ends without a request or
				// error.
				if (sessionId != 0) {
					switch (keyIndex) {
						case 1:
							writeData(CommandData.requestDynamicKeyData().encyptInit01(defaultKey, sessionId));
							return;
						case 2:
							if (!TextUtils.isEmpty(authAction.getDnaKey())) {
								writeData(CommandData.requestDynamicKeyData().encyptDna02(authAction.getDnaKey(), sessionId));
								return;
							} else {
								errorCode = 65280;
							}
							break;
						default:
							return;
					}
				} else {
					errorCode = 65281;
				}
			} else {
				errorCode = responseData.getStatus();
			}
			onResponse(device, Response.error(CommandData.CMD_SESSION_ID, errorCode));
		}

		@Override
		public void onControl(@NonNull final BluetoothDevice device,
		                      @NonNull final FormattedData responseData) {
			// Authorization succeeded, so the pending command is sent straight away under the
			// session key.
			if (responseData.getStatus() == 1) {
				sessionOpened = false;
				authorized = true;
				sendCommandData();
			} else {
				authorized = false;
				this.onResponse(device, Response.error(
						CommandData.CMD_AUTHOR,
						responseData.getStatus()));
			}
		}
	};

	/**
	 * Sets the command to send and the action it runs under. On an authorized link the command
	 * is sent at once; otherwise it goes out when the lock authorizes the link (onControl).
	 */
	public void authenticate(DataProvider provider, BlinkyAuthAction action) {
		dataProvider = provider;
		authAction = action;
		if (authorized) {
			sendCommandData();
		}
	}

	/**
	 * addDevice's path: authenticates, then reads the lock's DNA. A link that the lock has not
	 * authorized within timeout ms ends in error 65284.
	 */
	public void startAuth(BlinkyAuthAction action, int timeout) {
		final BlinkyAction dnaAction = new BlinkyAction();
		dnaAction.setBaseAuthAction(action);
		final DataProvider readDna = () -> CommandData.dataGetDna(dnaAction);
		authenticate(readDna, action);
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			// Only while no later command has taken the link over.
			if (!authorized && dataProvider == readDna && mCallbacks != null) {
				mCallbacks.onResponse(getBluetoothDevice(), Response.error(CommandData.CMD_GET_DNA, 65284));
			}
		}, timeout);
	}

	/**
	 * dataProvider and authAction must be set before this runs. A null packet means nothing is
	 * queued and nothing is written.
	 */
	public final void sendCommandData() {
		HXMutableData hxDataPacket = dataProvider.provideData();
		if (hxDataPacket == null) {
			Log.w("BlinkyManager","sendCmdData fun ,这里没有数据需要发送");
			return;
		}
		writeData(hxDataPacket.encyptFun03(sessionKey, sessionId, authAction.getKeyGroupId()));
	}

	public final void writeData(Data data) {
		// Writes before service discovery or after disconnection are dropped silently.
		if (writeCharacteristic == null) {
			Log.e("BlinkyManager", "mWriteCharacteristic == null");
			return;
		}
		writeCharacteristic(writeCharacteristic, data).with(new DataSentCallback() {
			@Override
			public void onDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {
			}
		}).before(new BeforeCallback() {
			@Override
			public void onRequestStarted(@NonNull BluetoothDevice device) {
			}
		}).done(new SuccessCallback() {
			@Override
			public void onRequestCompleted(@NonNull BluetoothDevice device) {
			}
		}).fail(new FailCallback() {
			@Override
			public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
			}
		}).invalid(new InvalidRequestCallback() {
			@Override
			public void onInvalidRequest() {

			}
		}).split().enqueue();
	}

	public DataProvider dataProvider = null;

	public interface DataProvider {

		HXMutableData provideData();
	}

	// Packets starting with the "HSJ" header carry the total frame length at offset 3;
	// following packets are appended until that length is reached.
	public static class HsjDataMerger implements DataMerger {
		/**
		 * Keeps its value until the next header packet, so packets without a header are measured
		 * against the last frame's length.
		 */
		public int expectedLength = 0;

		@Override
		public boolean merge(@NonNull DataStream output, @Nullable byte[] lastPacket, int index) {
			// Packets shorter than 7 bytes are never checked for the header.
			if (lastPacket == null || lastPacket.length < 7) {
				output.write(lastPacket);
				return expectedLength <= output.size();
			}

			byte[] preHead = new byte[3];
			System.arraycopy(lastPacket, 0, preHead, 0, 3);
			if (Arrays.equals("HSJ".getBytes(), preHead)) {
				output.write(lastPacket);
				// Example: a header packet giving 45 with 20-byte packets completes after 20 + 20
				// + 5 bytes.
				expectedLength = ByteUtil.twoBytesToInt(lastPacket, 3);
				return expectedLength <= output.size();
			} else {
				output.write(lastPacket);
				return expectedLength <= output.size();
			}
		}
	}
}
