/*
 * Fixed identifiers used to look up GATT attributes on the patch. There are two standard Device
 * Information characteristics and the client configuration descriptor that switches notifications
 * on. There is also the SPOTA service with its characteristics, which UpgradeManager looks up
 * inside that service and writes step by step.
 */
package com.melberix.yuntie.constant;

import java.util.UUID;

/**
 * GATT identifiers of the patch: Device Information and the firmware update (SPOTA) service.
 */
public class ConstantValue {
    /**
     * Standard Device Information characteristics; their values are strings.
     */
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration: written to turn notifications on. */
    public static final UUID SPOTA_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * UpgradeManager finds every SPOTA characteristic inside this service, so a GATT without it
     * reports that the update is not supported.
     */
    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
}
