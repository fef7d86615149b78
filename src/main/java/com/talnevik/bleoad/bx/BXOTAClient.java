/*
 * Uploads a firmware image to a BLE peripheral over one GATT service that has a control
 * characteristic and a data characteristic, driven by GATT callbacks routed through the base
 * callback class. connect opens GATT, and bindGattBXOTAService finds the service and enables
 * indications on the control characteristic. onDescriptorWrite then sends the start request
 * carrying the segment size, and the START_RSP indication sets the block bitmap size and marks the
 * client ready. startOTATransfer splits the image into blocks; per block a new-block command is
 * sent, segments are written without response, and a read of the data characteristic returns a
 * bitmap of received segments. Gaps are resent until the bitmap is full, then the next block
 * starts, and after the last block a finish command leads to onComplete.
 */
package com.talnevik.bleoad.bx;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BXOTAClient extends BleGattBxotaClientCallback {
    public static final String BXOTA_SERVICE_UUID_STR = "00002600-0000-1000-8000-00805f9b34fb";
    public static final UUID BXOTA_SERVICE_UUID = UUID.fromString(BXOTA_SERVICE_UUID_STR);


    /**
     * Data bytes per segment; 19 matches the default 23-byte ATT MTU minus the 3-byte write header
     * and the 1-byte block header. setMaxTransferSize can raise it, and startOtaRequest announces
     * whatever value it holds at that moment.
     */
    private short maxSegmentDataSize = 19;
    /**
     * Bytes placed before the image data in each segment payload; segment offsets and lengths are
     * computed around it.
     */
    private final short blockHeaderSize = 1;
    public static final String TAG = "BXOTAClient";
    //指示描述
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String BLE_UUID_BASE = "-0000-1000-8000-00805f9b34fb";
    public static final String BLE_UUID_HEADER = "0000";
    /**
     * Characteristic UUIDs are built as the "0000" header plus this hex value plus the base, so
     * the control characteristic is 0x7000 and the data characteristic is 0x7001.
     */
    public static final int BXOTA_CHAR_BASE = 0x7000;
    public static final int BXOTA_CHAR_CTRL_INDEX = 0;
    public static final int BXOTA_CHAR_DATA_INDEX = 1;
    /**
     * 控制特征
     */
    public static final UUID BXOTA_CHAR_CTRL_UUID = UUID.fromString(BLE_UUID_HEADER + Integer.toHexString(BXOTA_CHAR_BASE + 0) + BLE_UUID_BASE);
    /**
     * 数据特征
     */
    public static final UUID BXOTA_CHAR_DATA_UUID = UUID.fromString(BLE_UUID_HEADER + Integer.toHexString(BXOTA_CHAR_BASE + 1) + BLE_UUID_BASE);


    /**
     * Event codes carried in byte 0 of control packets, both sent by ctrlPktTX and received in
     * ctrlPktIndicationRX.
     */
    public static final int BXOTA_CTRL_PKT_START_REQ = 0;
    public static final int BXOTA_CTRL_PKT_START_RSP = 1;
    public static final int BXOTA_CTRL_PKT_NEW_BLOCK_CMD = 2;
    public static final int BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD = 3;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mBXOTAService;
    private List<BluetoothGattCharacteristic> mCharsList;
    private BluetoothGattCharacteristic ctrlChar;
    private BluetoothGattCharacteristic dataChar;
    /**
     * Set only when a START_RSP indication reports ready; startOTATransfer refuses to run until
     * then.
     */
    boolean boolotaReady;
    BluetoothDevice mDecvice;
    /**
     * Set once the indication descriptor write succeeds; startOtaRequest does nothing until then.
     */
    boolean isBound;

    /**
     * Resolves the device from a 12-hex-digit address without separators, and stores the listener
     * only when a BluetoothManager is available.
     */
    public BXOTAClient(IBxotaListener listener, Context context, String blemac) {
        BluetoothManager bluetoothmanager =
                (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
        if (bluetoothmanager != null) {
            BluetoothAdapter adapter = bluetoothmanager.getAdapter();
            StringBuilder sb = new StringBuilder(blemac.toUpperCase());
            // Colons are inserted from the right end first so earlier insertions do not shift
            // later indexes, e.g. "aabbccddeeff" becomes "AA:BB:CC:DD:EE:FF".
            sb.insert(10, ":");
            sb.insert(8, ":");
            sb.insert(6, ":");
            sb.insert(4, ":");
            sb.insert(2, ":");
            mDecvice = adapter.getRemoteDevice(sb.toString());
            mIbxotaListener = listener;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // The match is made only on the descriptor UUID, so the start request is sent after the
        // first successful CCCD write reported here.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattDescriptor des = ctrlChar.getDescriptor(CCCD);
            if (descriptor.getUuid().compareTo(des.getUuid()) == 0) {
                isBound = true;
                startOtaRequest();
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    void bindGattBXOTAService(BluetoothGatt gatt) {
        Log.d(TAG, "bindGattBXOTAService: ");
        List<BluetoothGattService> servicelist = gatt.getServices();
        for (int i = 0; i < servicelist.size(); i++) {
            mIbxotaListener.logPrint("BluetoothGattService: " + servicelist.get(i).getUuid().toString());
        }
        if (gatt != null) {
            mBXOTAService = gatt.getService(BXOTA_SERVICE_UUID);
            if (mBXOTAService != null) {
                mBluetoothGatt = gatt;
                mCharsList = mBXOTAService.getCharacteristics();
                // Characteristics are taken by their position in the service's list (control at 0,
                // data at 1), not looked up by UUID.
                ctrlChar = mCharsList.get(BXOTA_CHAR_CTRL_INDEX);
                ctrlChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                mBluetoothGatt.setCharacteristicNotification(ctrlChar, true);
                dataChar = mCharsList.get(BXOTA_CHAR_DATA_INDEX);
                // Data segments go without response for throughput; delivery is checked afterwards
                // through the ack bitmap read in readAck.
                dataChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mBluetoothGatt.setCharacteristicNotification(dataChar, true);
                // enable indications on the control characteristic
                BluetoothGattDescriptor descriptor = ctrlChar.getDescriptor(CCCD);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                // The descriptor write completes asynchronously in onDescriptorWrite, which sets
                // isBound and sends the start request; the listener below is told before that
                // completion arrives.
                mBluetoothGatt.writeDescriptor(descriptor);
                mIbxotaListener.onbindGattBXOTAService();
            } else {
                mIbxotaListener.logPrint("getService from UUID null " + BXOTA_SERVICE_UUID.toString());
            }
        } else {
            mIbxotaListener.logPrint("bindGattBXOTAService gatt=null");
        }
    }

    public boolean isOtaReady() {
        return boolotaReady;
    }

    @Override
    public void setMaxTransferSize(BluetoothGatt gatt, int maxPDUSize) {
        if (gatt == mBluetoothGatt) {
            //maxPDUSize value included gatt write header size(3byte)
            maxSegmentDataSize = (short) (maxPDUSize - 3 - blockHeaderSize);
        }
    }

    @SuppressLint("MissingPermission")
    private void segmentTX() {
        //payload=1byte ack num +19byte data
        int currentSegmentDataLength = getSegmentLength(currentBlock, currentSegment);
        byte[] payload = new byte[blockHeaderSize + currentSegmentDataLength];
        payload[0] = (byte) currentSegment;
        payload[1] = (byte) (currentSegment >> 8);
        // Offset counts whole segments before this one at the fixed segment size, e.g. block 2,
        // segment 5 with 32 segments of 19 bytes per block starts at (2*32+5)*19 = 1311.
        System.arraycopy(OTAData, (currentBlock * maxSegmentNumInBlock + currentSegment) * (maxSegmentDataSize), payload, blockHeaderSize, currentSegmentDataLength);
        dataChar.setValue(payload);
        mBluetoothGatt.writeCharacteristic(dataChar);
        Log.d(TAG, "segmentTX() write dataChar" + Utils.bytesToHex(payload, true));
    }


    private int getSegmentLength(int currentBlock, int currentSegment) {
        // Only the final segment of the final block may be short and gets the remainder, e.g. 1000
        // bytes at 19 bytes and 32 segments per block gives 2 blocks, 21 segments in the last, and
        // a final length of 1000 - 19*(32+20) = 12.
        if (currentBlock == blockNum - 1 && currentSegment == lastBlockSegmentNum - 1) {
            return OTAData.length - maxSegmentDataSize * ((blockNum - 1) * maxSegmentNumInBlock + (lastBlockSegmentNum - 1));
        } else {
            return maxSegmentDataSize;
        }
    }

    @SuppressLint("MissingPermission")
    void readAck() {
        // Reading the data characteristic fetches the peripheral's per-segment receive bitmap,
        // which onAckRead decodes.
        mBluetoothGatt.readCharacteristic(dataChar);
    }

    /**
     * @param isFirst restart from the first segment of the current block
     */
    @Override
    void OTATransferContinue(boolean isFirst) {
        // Sends at most one segment per call, skipping segments already acknowledged, so after a
        // failed bitmap check only the gaps are resent. When no unsent segment remains, it reads
        // the ack bitmap instead.
        int segmentNumOfCurrentBlock = getSegmentNumOfCurrentBlock();
        if (isFirst) {
            currentSegment = 0;
        } else {
            currentSegment++;
        }
        while (currentSegment < segmentNumOfCurrentBlock && currentAck[currentSegment]) {
            Log.d(TAG, "OTATransferContinue while currentSegment--->" + currentSegment);
            currentSegment++;
        }
        if (currentSegment == segmentNumOfCurrentBlock) {
            Log.d(TAG, "OTATransferContinue while currentSegment write complete ---> do readAck()");
            readAck();// when something transport failed check and retransport!
        } else {
            segmentTX();
        }
    }


    /**
     * Builds a control packet as the event code followed by the optional value bytes and writes it
     * to the control characteristic with response.
     */
    private void ctrlPktTX(int ctrlEventCode, byte[] value) {
        //payload=1byte event code eg:BXOTA_CTRL_PKT_START_REQ 0
        int datalength;
        if (value != null) {
            datalength = value.length + 1; //length=1byte value+valuelength
        } else {
            datalength = 1;
        }
        byte[] payload = new byte[datalength];
        if (value != null) {
            System.arraycopy(value, 0, payload, 1, value.length);
        }
        payload[0] = (byte) ctrlEventCode;
        ctrlChar.setValue(payload);
        Log.d(TAG, "ctrlPktTX: " + Utils.bytesToHex(payload, false));
        if (ctrlEventCode == BXOTA_CTRL_PKT_START_REQ) {
            mIbxotaListener.logPrint("send->BXOTA_CTRL_PKT_START_REQ: " + Utils.bytesToHex(payload, false));
        } else if (ctrlEventCode == BXOTA_CTRL_PKT_NEW_BLOCK_CMD) {
            mIbxotaListener.logPrint("send->BXOTA_CTRL_PKT_NEW_BLOCK_CMD: " + Utils.bytesToHex(payload, false));
        } else if (ctrlEventCode == BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD) {
            mIbxotaListener.logPrint("send->BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD: " + Utils.bytesToHex(payload, false));
        }
        mBluetoothGatt.writeCharacteristic(ctrlChar);
        Log.d(TAG, "ctrlPktTX() write ctrlChar" + Utils.bytesToHex(payload, true));
    }

    private void newBlockCmd() {
        // Block index is sent little-endian in two bytes, e.g. block 300 becomes 0x2C 0x01.
        byte block[] = new byte[2];
        block[0] = (byte) currentBlock;
        block[1] = (byte) (currentBlock >> 8);
        Log.d(TAG, "newBlockCmd: " + Utils.bytesToHex(block, false));
        mIbxotaListener.logPrint("newBlockCmd: " + Utils.bytesToHex(block, false));
        ctrlPktTX(BXOTA_CTRL_PKT_NEW_BLOCK_CMD, block);
    }

    private void imageTXFinishCmd() {
        ctrlPktTX(BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD, null);
    }


    @Override
    void ctrlPktSent(byte[] value) {
        // Reacts once a control packet has been written. A start request only logs, because
        // readiness comes later by indication. A new-block command clears the ack flags and starts
        // at segment 0. The finish command ends the upload.
        switch (value[0]) {
            case BXOTA_CTRL_PKT_START_REQ:
                Log.d(TAG, "ota ready: ");
                break;
            case BXOTA_CTRL_PKT_NEW_BLOCK_CMD:
                Arrays.fill(currentAck, false);
                OTATransferContinue(true);
                break;
            case BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD:
                Log.d(TAG, "ota  complete....: ");
                mIbxotaListener.onComplete();
                break;
        }
    }

    public void startOtaRequest() {
        if (isBound) {
            byte block[] = new byte[2];
            // The segment size is sent little-endian, e.g. 19 becomes 0x13 0x00.
            block[0] = (byte) maxSegmentDataSize;
            block[1] = (byte) (maxSegmentDataSize >> 8);
            ctrlPktTX(BXOTA_CTRL_PKT_START_REQ, block);
        } else {
            Log.w(TAG, "startOtaRequest:  service not bound please bound first");
        }
    }

    @Override
    void ctrlPktIndicationRX(byte[] value) {
        // check start_rsp result
        if (value == null || value.length < 3) {
            Log.w(TAG, "ctrlPktIndicationRX: indication too short");
            return;
        }
        if (value[0] == BXOTA_CTRL_PKT_START_RSP) {
            boolean isReady = value[1] == 0;
            // Bitmap length in bytes, so segments per block equal eight times it, e.g. 4 gives 32.
            // Being a signed Java byte, 128 to 255 read as negative and are rejected by the check
            // below.
            int bitmapBytes = value[2];
            if (bitmapBytes <= 0) {
                Log.w(TAG, "ctrlPktIndicationRX: invalid block size " + bitmapBytes);
                return;
            }
            maxSegmentNumInBlock = bitmapBytes * 8;
            // The ack array is sized before the ready check, so a not-ready response still
            // replaces the block size.
            currentAck = new boolean[maxSegmentNumInBlock];  //if value[2]=4  total segment=32;
            if (isReady) {
                mIbxotaListener.logPrint("<-ota ready :" + isReady);
                boolotaReady = true;
                mIbxotaListener.onOtaRequeSuccess();
            }
        }
    }

    /**
     * Per-segment receive flags for the current block, indexed by segment number and refilled from
     * every bitmap read.
     */
    private boolean[] currentAck;

    private byte[] OTAData;
    private int blockNum;
    private int lastBlockSegmentNum;
    private short currentBlock;

    /**
     * Segments per block, set only by the START_RSP indication; the block size in bytes is this
     * times maxSegmentDataSize.
     */
    private int maxSegmentNumInBlock;//block has max segment num。eg: in firware showed is "4", it's 4 bytes, 32 bytes


    private short currentSegment;

    public void startOTATransfer(byte[] data) {
        if (isOtaReady()) {
            OTAData = data;
            //need add code check OTAData.length and image struct
            blockNum = (int) Math.ceil(data.length / ((double) maxSegmentDataSize * maxSegmentNumInBlock));
            int imageTrailing = OTAData.length % (maxSegmentDataSize * maxSegmentNumInBlock);
            lastBlockSegmentNum = (int) Math.ceil((double) imageTrailing / maxSegmentDataSize);
            // A zero remainder, e.g. exactly 1216 bytes, means the last block is full and keeps
            // all 32 segments.
            if (lastBlockSegmentNum == 0) {
                // image fills the last block completely
                lastBlockSegmentNum = maxSegmentNumInBlock;
            }
            currentBlock = 0;
            newBlockCmd();
        } else {
            Log.w(TAG, "startOTATransfer:  ota is not  ready");
        }
    }

    private int getSegmentNumOfCurrentBlock() {
        // Only the last block can hold fewer segments than maxSegmentNumInBlock.
        if (currentBlock == blockNum - 1) {
            return lastBlockSegmentNum;
        } else {
            return maxSegmentNumInBlock;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    void readChar(BluetoothGatt gatt) {
        readAck();
    }

    @Override
    void onAckRead(byte[] payload) {
        boolean isBlockTxSuccess = true;
        int segmentNumOfCurrentBlock = getSegmentNumOfCurrentBlock();
        // Segment s maps to bit s%8 of byte s/8, least significant bit first, e.g. a first byte of
        // 0x05 acknowledges segments 0 and 2. A null or short payload counts the uncovered
        // segments as missing.
        for (int s = 0; s < segmentNumOfCurrentBlock; s++) {
            if (payload != null && s / 8 < payload.length && (payload[s / 8] & (1 << (s % 8))) != 0) {
                currentAck[s] = true;
            } else {
                currentAck[s] = false;
                isBlockTxSuccess = false;
            }
        }
        if (isBlockTxSuccess) {
            //TODO  当前块传完、所有镜像传完、还有镜像但当前块未传完
            double progesss = (currentBlock + 1) / (double) blockNum;
            mIbxotaListener.onUpdataProgress((float) (progesss * 100));
            currentBlock++;
            if (currentBlock == blockNum) {
                Log.d(TAG, "all image trans success");
                imageTXFinishCmd();
            } else {
                Log.d(TAG, "begining transport next block");
                newBlockCmd();
            }
        } else {
            Log.d(TAG, "some segment transport failed trying retransport ");
            // Restarts the scan at segment 0, and the scan skips segments already flagged, so only
            // unacknowledged segments are resent.
            OTATransferContinue(true);
        }
    }

    @Override
     void onConnected() {
        mIbxotaListener.onConnected();
    }

    @Override
    void onDisconnect() {
        mIbxotaListener.onDisconnect();
    }

    public void connect(Context context) {
        if (mDecvice != null) {
            // Uses the base class's connection flag; autoConnect is false and this object receives
            // the GATT callbacks.
            if (!mIsConnected) {
                mIbxotaListener.logPrint("connecting :" + mDecvice.getAddress());
                mDecvice.connectGatt(context, false, this);
            } else {
                mIbxotaListener.logPrint("device:" + mDecvice.getAddress() + " connected ");
            }
        }
    }

    public void disconnect() {
        // Does nothing until a service bind has stored the GATT object.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

}
