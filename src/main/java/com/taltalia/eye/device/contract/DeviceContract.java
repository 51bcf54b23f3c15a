/*
 * Groups empty model, view and presenter interfaces for devices, each only extending its framework
 * base type.
 */
package com.taltalia.eye.device.contract;

import com.qing.mvpart.base.Model;
import com.qing.mvpart.base.Presenter;
import com.qing.mvpart.base.View;

public interface DeviceContract {

    interface DeviceModel extends Model {

    }

    interface DeviceView extends View{

    }

    interface DevicePresenter extends Presenter{

    }

}
