/*
 * Groups the model, view and presenter interfaces for channel types; only the model adds a method,
 * which returns the channel types as records.
 */
package com.taltalia.eye.device.contract;

import com.qing.mvpart.base.Model;
import com.qing.mvpart.base.Presenter;
import com.qing.mvpart.base.View;
import com.taltalia.eye.publico.model.TimedRecord;

import java.util.ArrayList;

public interface ChannelContract {

    interface ChannelModel extends Model {
        ArrayList<TimedRecord> getChannelTypes();
    }

    interface ChannelView extends View {

    }

    interface ChannelPresenter extends Presenter {

    }
}
