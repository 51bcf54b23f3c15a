/*
 * Empty device model that only inherits BaseModel behaviour for the device contract.
 */
package com.taltalia.eye.device.model;

import com.qing.mvpart.base.BaseModel;
import com.taltalia.eye.device.contract.DeviceContract;

public class DeviceModelImpl extends BaseModel implements DeviceContract.DeviceModel {

}
